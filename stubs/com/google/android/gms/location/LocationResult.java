// Stand-in for Google Play services' LocationResult (AAR only): the fixes a location PendingIntent carries.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    // The stand-in client registers through LocationManager, whose PendingIntent carries one fix.
    public static LocationResult extractResult(Intent intent) {
        Location location = intent == null ? null : intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED, Location.class);
        return location == null ? null : new LocationResult(Collections.singletonList(location));
    }

    public List<Location> getLocations() {
        return locations;
    }
}
