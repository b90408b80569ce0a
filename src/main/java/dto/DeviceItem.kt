/*
 * Holds one snapshot of device, app and runtime-environment signals as an immutable value that
 * implements Timestamped through its required timestamp. The first twelve properties and timestamp
 * must be given. Every other property defaults to null, so a snapshot can omit them. Encoding and
 * decoding go through DeviceItemSerializer instead of a plugin-generated serializer. The companion
 * object supplies per-position list serializers for that.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * The with argument means the property list alone does not decide the wire format.
 * DeviceItemSerializer does.
 */
@Serializable(with = DeviceItemSerializer::class)
data class DeviceItem(
    val adId: String,
    val appPackage: String,
    val appVersion: String,
    val osVersion: String,
    val fingerprint: String,
    val brand: String,
    val lang: String,
    val limitAdTracking: Boolean,
    val model: String,
    val resolution: String,
    val sdkVersion: String,
    val timeOffset: Int,
    val manufacter: String? = null,
    val product: String? = null,
    val device: String? = null,
    val board: String? = null,
    val apiLevel: Int? = null,
    val tags: String? = null,
    val devEnabled: Boolean? = null,
    val adbEnabled: Boolean? = null,
    val mockEnabled: Boolean? = null,
    val vpnConnected: Boolean? = null,
    val jwsResult: String? = null,
    val integrityJwsResult: String? = null,
    val checks: String? = null,
    val hasUsbConnection: Boolean? = null,
    val isCharging: Boolean? = null,
    override val timestamp: Long,
    val localId: Long? = null,
    val mockLocationEnabled: Boolean?=null,
    val remoteControlEnabled: Boolean? = null,
    val testSigningEnabled: Boolean? = null,
    val connectionType: String? = null,
    val macAddress: List<String>? = null,
    val vmDetected: Boolean? = null,
    val rdDetected: Boolean? = null,
    val vmPercentage: Int? = null,
    val fridaDetection: FridaDetection? = null,
    val isPrivateSpace: PrivateSpaceInfo? = null,
    val isDebuggerConnected: Boolean? = null,
    val interfaces: List<String>? = null,
    val deviceCheck: String? = null,
    val screenCaptured: Boolean? = null,
    val screenMirrored: Boolean? = null,
    val audioSessionInfo: AudioSessionInfo? = null
) : Timestamped {
    // Slot indices follow declaration order from zero. macAddress, the 34th property, is index 33,
    // and interfaces, the 41st, is index 40. That makes 41 the smallest size that covers it, and
    // the four later properties get no slot. Each lazy builds its ListSerializer only on first
    // access.
    companion object {
        // DeviceItemSerializer reads only indices 33 and 40 (macAddress, interfaces); other slots are never read.
        val childSerializers: Array<Lazy<KSerializer<*>>> = Array(41) { lazy { ListSerializer(String.serializer()) } }
    }
}
