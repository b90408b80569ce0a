package dto

import kotlinx.serialization.Serializable

/**
 * All three fields are required; none has a default value.
 */
@Serializable
data class MetricRequest(
    val checkRequestId: String,
    val clientInfo: ClientInfo,
    val metrics: List<Metric>
)
