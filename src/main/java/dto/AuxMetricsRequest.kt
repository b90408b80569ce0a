package dto

import kotlinx.serialization.Serializable

/**
 * No field has a default, so every key must be present.
 */
@Serializable
data class AuxMetricsRequest(
    val types: List<String>,
    val values: List<String>,
    val timestamps: List<Long>,
    val clientInfo: ClientInfo,
)
