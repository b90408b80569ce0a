// Stand-in for the host SDK's settings lookup by app id.
package appconfig

import internal.AppSettings
import internal.AppSettingsManager

object ConfigProvider {
    fun get(appId: String): AppSettings? = AppSettingsManager.getSettings(appId, false)
}
