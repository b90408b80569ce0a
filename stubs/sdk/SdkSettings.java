// Stands in for the ads SDK's settings: values the app configures.
package sdk;

public final class SdkSettings {

    public static volatile String domain = "localhost";

    public static volatile String graphApiVersion = "v1";

    private SdkSettings() {
    }

    public static String getGraphApiVersion() {
        return graphApiVersion;
    }
}
