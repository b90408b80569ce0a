/*
 * A response holding an optional job id, which defaults to null, and required debug info.
 */
package dto

import kotlinx.serialization.Serializable

@Serializable(with = ForceCheckInitResponseSerializer::class)
data class ForceCheckInitResponse(
    val jobId: String? = null,
    val debugInfo: DebugInfo,
)
