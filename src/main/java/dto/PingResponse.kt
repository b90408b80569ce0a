package dto

import kotlinx.serialization.Serializable
import tech.solnovia.dto.CheckRequestType

/**
 * Every field defaults to null, so an empty JSON object decodes.
 */
@Serializable
data class PingResponse(
    val code: CheckRequestType? = null,
    val debugInfo: DebugInfo? = null,
    val serverTime: Long? = null
)
