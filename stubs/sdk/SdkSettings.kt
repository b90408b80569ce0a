// Stand-in for the host SDK's settings: values the app sets.
package sdk

import android.content.Context

/**
 * Keeps the context and app id set here; alias getters return them.
 */
object SdkSettings {
    private var context: Context? = null
    private var appId: String = ""

    @JvmField
    @Volatile
    var domain: String = "localhost"

    @JvmField
    @Volatile
    var graphApiVersion: String = "v1"

    @JvmStatic
    fun getGraphApiVersion(): String = graphApiVersion

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun setContext(value: Context?) {
        context = value
    }

    @JvmStatic
    fun getAppId(): String = appId

    @JvmStatic
    fun setAppId(value: String) {
        appId = value
    }

    @JvmStatic
    fun applicationContext(): Context? = context

    @JvmStatic
    fun applicationId(): String = appId
}
