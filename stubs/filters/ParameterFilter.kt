// Stand-in for the host SDK's parameter filter: loads parameter names from the app's settings.
package filters

import internal.AppSettingsManager
import internal.Utility
import sdk.SdkSettings

object ParameterFilter {
    @JvmField
    var enabled: Boolean = false

    @JvmField
    val parameters: MutableSet<String> = HashSet()

    fun load() {
        val settings = AppSettingsManager.getSettings(SdkSettings.getAppId(), false)
        parameters.clear()
        Utility.toStringSet(settings?.parameterFilterConfig)?.let { parameters.addAll(it) }
    }
}
