// Stand-in for Google Play services' LocationRequest (AAR only): the shortest update interval, the one value the stand-in client reads.
package com.google.android.gms.location;

public final class LocationRequest {
    private final long minUpdateIntervalMillis;

    private LocationRequest(long minUpdateIntervalMillis) {
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
    }

    public long getMinUpdateIntervalMillis() {
        return minUpdateIntervalMillis;
    }

    public static final class Builder {
        private long minUpdateIntervalMillis;

        // The stand-in client always asks the GPS provider, so the priority is not kept.
        public Builder(int priority, long intervalMillis) {
            this.minUpdateIntervalMillis = intervalMillis;
        }

        public Builder setMinUpdateIntervalMillis(long millis) {
            minUpdateIntervalMillis = millis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(minUpdateIntervalMillis);
        }
    }
}
