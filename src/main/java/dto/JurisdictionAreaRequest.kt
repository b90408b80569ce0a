/*
 * Pairs client info with a list of GPS items, and is serialized by
 * JurisdictionAreaRequestSerializer.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/** Asks which area the newest GPS items lie in. */
@Serializable(with = JurisdictionAreaRequestSerializer::class)
data class JurisdictionAreaRequest(
    val clientInfo: ClientInfo,
    val gpsItems: List<GpsItem>,
) {
    companion object {
        /**
         * Index 0 matches clientInfo and index 1 matches gpsItems, and each serializer is built on
         * first use.
         */
        val serializers: Array<Lazy<KSerializer<*>>> =
            arrayOf(lazy { ClientInfoSerializer }, lazy { ListSerializer(GpsItem.serializer()) })
    }
}
