/*
 * Response for a forced status check. debugInfo, jobId and jobStatus are required, and every other
 * field defaults to null, so encoded input may leave them out.
 */
package dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tech.solnovia.dto.ForceCheckStatusResponse")
data class ForceCheckStatusResponse(
    val debugInfo: DebugInfo,
    val jobId: String,
    val jobStatus: JobStatus,
    val data: CheckStatus? = null,
    val jwt: String? = null,
    val jurisdictionArea: JurisdictionArea? = null,
    val userId: String? = null,
    val clientId: String? = null,
    val country: String? = null,
    val state: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)
