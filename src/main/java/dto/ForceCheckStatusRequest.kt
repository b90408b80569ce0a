/*
 * Asks about a job by its required id, sent with the client info.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable(with = ForceCheckStatusRequestSerializer::class)
data class ForceCheckStatusRequest(
    val jobId: String,
    val clientInfo: ClientInfo,
)
