package dto

import kotlinx.serialization.Serializable

@Serializable
data class SystemInfo(
    val platform: String,
    val mobileVersion: String? = null,
    val jsVersion: String? = null,
    val sdkVersion: String? = null
) {
    companion object {
        private const val WEBVIEW_VERSION = "5.5.0"
    }

    /**
     * Reports the fixed WEBVIEW_VERSION as both mobileVersion and sdkVersion.
     */
    constructor(platform: String, jsVersion: String?) : this(
        platform = platform,
        mobileVersion = WEBVIEW_VERSION,
        jsVersion = jsVersion,
        sdkVersion = WEBVIEW_VERSION
    )
}
