/*
 * Carries the session, request, user and device ids with system and device info, serialized by
 * ClientInfoSerializer; the last four fields default to null.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer
import tech.solnovia.dto.CheckRequestType

/**
 * Who asks: elements 0 to 7 are required (brand and custom data may be null), the rest are optional.
 */
@Serializable(with = ClientInfoSerializer::class)
data class ClientInfo(
    val sessionId: String,
    val requestId: String,
    val userId: String,
    val deviceId: String,
    val systemInfo: SystemInfo,
    val deviceInfo: DeviceInfo,
    val clientBrand: String?,
    val customData: String?,
    val requestType: CheckRequestType? = null,
    val checkPhase: CheckPhase? = null,
    val initialRequestId: String? = null,
    val jurisdictionArea: JurisdictionArea? = null,
) {
    /**
     * The ten slots follow constructor order from sessionId to checkPhase, so initialRequestId and
     * jurisdictionArea have no slot. Slot 5 holds DeviceInfoSerializer directly rather than a
     * generated serializer, and each lazy builds its serializer only on first access.
     */
    companion object {
        // Read by ClientInfoSerializer at indices 8 and 9.
        val lazySerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { String.serializer() }, lazy { String.serializer() },
            lazy { String.serializer() }, lazy { SystemInfo.serializer() }, lazy { DeviceInfoSerializer },
            lazy { String.serializer() }, lazy { String.serializer() },
            lazy { serializer<CheckRequestType>() }, lazy { CheckPhase.serializer() },
        )
    }
}
