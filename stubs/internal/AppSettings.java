// Stand-in for the host SDK's per-app settings fetched from its server.
package internal;

import org.json.JSONArray;

public class AppSettings {
    public JSONArray eventFilterConfig;
    public JSONArray parameterFilterConfig;
    public JSONArray primaryRedactionRules;
    public JSONArray secondaryRedactionRules;
    public String rulesConfig;
    public String deprecatedEventsConfig;
    public int sessionTimeoutSeconds = 60;
}
