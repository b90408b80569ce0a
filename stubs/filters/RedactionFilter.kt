// Stand-in for the host SDK's redaction filter: loads its two rule lists from the app's settings.
package filters

import internal.AppSettingsManager
import internal.Utility
import sdk.SdkSettings

object RedactionFilter {
    @JvmField
    var enabled: Boolean = false

    @JvmField
    val primaryRules: MutableSet<String> = HashSet()

    @JvmField
    val secondaryRules: MutableSet<String> = HashSet()

    fun load() {
        val settings = AppSettingsManager.getSettings(SdkSettings.getAppId(), false)
        primaryRules.clear()
        secondaryRules.clear()
        Utility.toStringSet(settings?.primaryRedactionRules)?.let { primaryRules.addAll(it) }
        Utility.toStringSet(settings?.secondaryRedactionRules)?.let { secondaryRules.addAll(it) }
    }
}
