// Stand-in for the host SDK's settings store: settings are set per app id.
package internal;

import java.util.HashMap;
import java.util.Map;

public final class AppSettingsManager {
    public static final Map<String, AppSettings> settings = new HashMap<>();

    public static synchronized AppSettings getSettings(String appId, boolean forceRefresh) {
        return settings.get(appId);
    }

    public static synchronized void setSettings(String appId, AppSettings value) {
        settings.put(appId, value);
    }
}
