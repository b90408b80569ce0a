/*
 * Holds the context fields of a check request. Its encoding and decoding go through
 * CheckContextSerializer. The companion keeps lazily created serializers for three of the fields.
 */
package dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import model.SessionMode
import tech.solnovia.dto.CheckRequestType

/**
 * Only sdkMode, platform, userId and deviceId have no default, so every construction has to supply
 * them; all other fields default to null.
 */
@Serializable(with = CheckContextSerializer::class)
data class CheckContext(
    val checkType: CheckRequestType? = null,
    val sdkMode:SessionMode,
    val licenseType: LicenseType? = null,
    val mobileVersion:String? = null,
    val platform:String,
    val jurisdictionAreaId:String? = null,
    val clientId:String? = null,
    val clientBrandId:String? = null,
    val userId:String,
    val sessionId: String? = null,
    val requestId: String? = null,
    val deviceId:String,
    val jsVersion: String? = null,
    val customData: String? = null,
    val initialRequestId: String? = null,
    val regionChange: Boolean? = null,
) {
    /**
     * Each entry is Lazy, so building the array creates no serializer; a serializer is built only
     * on the first read of that entry's value.
     */
    companion object {
        // Element serializers by index, typed as CheckContextSerializer reads them.
        @Suppress("UNCHECKED_CAST")
        val serializers: Array<Lazy<KSerializer<Any?>>> = arrayOf(
            lazy { serializer<CheckRequestType>() }, lazy { SessionMode.serializer() }, lazy { LicenseType.serializer() },
        ) as Array<Lazy<KSerializer<Any?>>>
    }
}
