// Stand-in for the analytics SDK's settings holder: the host application's context, set by the host.
package sdk;

import android.content.Context;

public final class SdkSettings {
    private static volatile Context context;

    private SdkSettings() {
    }

    public static void setApplicationContext(Context value) {
        context = value;
    }

    public static Context getApplicationContext() {
        return context;
    }
}
