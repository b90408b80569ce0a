/*
 * Serializable ping body carrying client info and an optional checkRequestId.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable
data class PingRequest(
    val clientInfo: ClientInfo,
    val checkRequestId: String? = null,
)
