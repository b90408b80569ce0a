/*
 * Failure report: clientInfo, clientTimestamp and errorCode are required; the other fields take
 * their defaults when absent.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable
data class MissingRequest(
    val failureReason: String = "Undefined",
    val nextCheckInterval: Int = 0,
    val clientInfo: ClientInfo,
    val clientTimestamp: Long,
    val errorCode: Int,
    val exception: String? = null
)
