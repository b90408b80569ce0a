// Stand-in for Google Play services' fused location provider (AAR only), backed by Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

final class LocationManagerClient implements FusedLocationProviderClient {
    private static final long MAX_AGE_NANOS = 60_000_000_000L;
    private static final long TIMEOUT_MILLIS = 30_000L;
    private final LocationManager manager;

    LocationManagerClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        source.setResult(gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        return source.getTask();
    }

    // A GPS fix under a minute old answers at once; else the first GPS update on the main looper
    // does, and after 30 s with none the task completes with null, as the fused client's does.
    @Override
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        // The priority and cancellationToken arguments are ignored here, while the fused client
        // honours both.
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null && SystemClock.elapsedRealtimeNanos() - last.getElapsedRealtimeNanos() < MAX_AGE_NANOS) {
            source.setResult(last);
            return source.getTask();
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                source.trySetResult(location);
            }
        };
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper());
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            manager.removeUpdates(listener);
            source.trySetResult(null);
        }, TIMEOUT_MILLIS);
        return source.getTask();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        // Only the GPS provider and the shortest interval are used, while the fused client weighs
        // the request's priority and may combine location sources.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getMinUpdateIntervalMillis(), 0f, pendingIntent);
        return done();
    }

    @Override
    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        manager.removeUpdates(pendingIntent);
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
