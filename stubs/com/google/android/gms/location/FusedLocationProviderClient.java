// Stand-in for Google Play services' FusedLocationProviderClient (AAR only): the calls the SDK makes.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

public interface FusedLocationProviderClient {
    Task<Location> getLastLocation();

    Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken);

    Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent);

    Task<Void> removeLocationUpdates(PendingIntent pendingIntent);
}
