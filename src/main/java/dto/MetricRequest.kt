/*
 * Request pairing a checkRequestId and ClientInfo with MetricItem entries, encoded by
 * MetricRequestSerializer.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = MetricRequestSerializer::class)
data class MetricRequest(
    val checkRequestId: String,
    val clientInfo: ClientInfo,
    val metrics: List<MetricItem>
) {
    companion object {
        /**
         * Per-element serializers by index, each built on first use; index 2 wraps MetricItem's
         * serializer in a list.
         */
        val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { String.serializer() }, lazy { ClientInfo.serializer() }, lazy { ListSerializer(MetricItem.serializer()) })
    }
}
