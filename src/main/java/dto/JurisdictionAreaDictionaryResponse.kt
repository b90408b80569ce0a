/*
 * A response listing jurisdiction areas with debug info, serialized by
 * JurisdictionAreaDictionaryResponseSerializer.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(with = JurisdictionAreaDictionaryResponseSerializer::class)
data class JurisdictionAreaDictionaryResponse(
    val jurisdictionAreas: List<JurisdictionArea>,
    val debugInfo: DebugInfo,
) {
    companion object {
        /**
         * There is a single lazy slot, at index 0, for the jurisdictionAreas list; debugInfo has
         * none.
         */
        val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { ListSerializer(JurisdictionArea.serializer()) })
    }
}
