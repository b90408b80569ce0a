// Stand-in for the host SDK's feature-check callback.
package internal;

public interface FeatureCallback {
    void onStateChanged(boolean enabled);
}
