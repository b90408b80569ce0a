package dto

import kotlinx.serialization.Serializable
import tech.solnovia.dto.CheckRequestType

/**
 * Only sdkMode, platform, userId and deviceId have no default, so decoding fails whenever any of
 * these four is absent.
 */
@Serializable
data class CheckContext(
    val checkType: CheckRequestType? = null,
    val sdkMode:SdkMode,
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
)
