// Stand-in for Play services location's FusedLocationProviderClient: the fused provider needs the
// Play services app, which can't run here, so this hands on to android.location.LocationManager.
// Like the real client it needs ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION, else its tasks fail
// with a SecurityException. Tasks are completed at once; listeners added without an executor run on
// the main thread, as with the real API.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Gives the device's location. */
public class FusedLocationProviderClient {

    private final Context context;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * The newest last-known location (by fix time) of the LocationManager's enabled providers, or
     * null when none has one.
     */
    @NonNull
    public Task<Location> getLastLocation() {
        SecurityException denied = checkPermission();
        if (denied != null) {
            return Tasks.forException(denied);
        }
        LocationManager manager = locationManager();
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    /**
     * Registers for updates from the GPS provider (and the network provider when it is enabled) on
     * looper (the calling thread's when null); each location goes to callback.onLocationResult.
     * Requesting again with the same callback replaces the earlier request.
     */
    @NonNull
    public synchronized Task<Void> requestLocationUpdates(@NonNull LocationRequest request,
            @NonNull LocationCallback callback, @Nullable Looper looper) {
        SecurityException denied = checkPermission();
        if (denied != null) {
            return Tasks.forException(denied);
        }
        if (looper == null) {
            looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("Can't request location updates on a thread without a Looper");
            }
        }
        removeLocationUpdates(callback);
        LocationManager manager = locationManager();
        List<String> providers = new ArrayList<>();
        if (manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        List<LocationListener> registered = new ArrayList<>();
        for (String provider : providers) {
            // Each result carries exactly one location, while the fused provider can batch several
            // into one LocationResult.
            LocationListener listener = location ->
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            // Only the interval is used, with a minimum distance of 0. Priority and
            // waitForAccurateLocation don't change which providers run, unlike the fused provider,
            // which picks its sources by priority.
            manager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, listener, looper);
            registered.add(listener);
        }
        listeners.put(callback, registered);
        return Tasks.forResult(null);
    }

    /** Stops the updates that callback was registered for; nothing happens when there are none. */
    @NonNull
    public synchronized Task<Void> removeLocationUpdates(@NonNull LocationCallback callback) {
        List<LocationListener> registered = listeners.remove(callback);
        if (registered != null) {
            LocationManager manager = locationManager();
            for (LocationListener listener : registered) {
                manager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private SecurityException checkPermission() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return new SecurityException("Client must have ACCESS_COARSE_LOCATION or "
                + "ACCESS_FINE_LOCATION permission to perform any location operations.");
    }
}
