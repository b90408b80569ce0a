package dto

import kotlinx.serialization.Serializable

/**
 * Only adId, bssid, isConnected, ssid, lastSeen and timestamp are required; other fields have
 * defaults, so payloads missing them still decode.
 */
@Serializable(with = WiFiItemSerializer::class)
data class WiFiItem(
    val adId: String,
    val bssid: String,
    val isConnected: Boolean,
    val ssid: String,
    val level: Int? = null,
    val frequency: Int? = null,
    val channelWidth: Int? = null,
    val centerFreq0: Int? = null,
    val centerFreq1: Int? = null,
    val capabilities: String? = null,
    val isHotSpot: Boolean? = null,
    val lastSeen: Long,
    val venueName: String? = null,
    val operatorFriendlyName: String? = null,
    override val timestamp: Long,
    val localId: Long? = null,
    val collectionType: String = ""
) : Timestamped {
    /**
     * Returns a copy; the receiver keeps its old adId.
     */
    fun withAdId(adId: String): WiFiItem = copy(adId = adId)
}
