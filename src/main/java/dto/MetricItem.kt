/*
 * Holds one metric sample: its type, a Long value and a timestamp that defaults to
 * System.currentTimeMillis() when the item is built.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = MetricItemSerializer::class)
data class MetricItem(
    val metric: MetricType,
    val value: Long,
    val timestamp: Long = System.currentTimeMillis()
) {
    companion object {
        /**
         * A lazily built serializer for element 0, the metric type.
         */
        val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { MetricType.serializer() })
    }
}
