package dto

import kotlinx.serialization.Serializable

/**
 * When timestamp is omitted, it takes the epoch-millisecond clock at construction or decoding.
 */
@Serializable
data class MetricItem(
    val metric: MetricType,
    val value: Long,
    val timestamp: Long = System.currentTimeMillis()
)
