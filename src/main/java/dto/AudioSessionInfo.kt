package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Data transfer object for AudioSessionInfo
 */
@Serializable(with = AudioSessionInfoSerializer::class)
data class AudioSessionInfo(
    val mode: String?,
    val category: String?,
    val inputs: List<String> = emptyList(),
    val outputs: List<String> = emptyList()
) {
    companion object {
        val lazyChildSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { String.serializer() }, lazy { String.serializer() }, lazy { ListSerializer(String.serializer()) }, lazy { ListSerializer(String.serializer()) })
    }
}
