package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * No field has a default, so every key must be present.
 */
@Serializable(with = AuxMetricsRequestSerializer::class)
data class AuxMetricsRequest(
    val types: List<String>,
    val values: List<String>,
    val timestamps: List<Long>,
    val clientInfo: ClientInfo,
) {
    companion object {
        val lazySerializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(String.serializer()) }, lazy { ListSerializer(String.serializer()) }, lazy { ListSerializer(Long.serializer()) })
    }
}
