// Stand-in for Play services location's LocationServices: the fused provider needs the Play services
// app, which can't run here; its clients hand on to android.location.LocationManager (see
// FusedLocationProviderClient).
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

/** Entry point of the location APIs. */
public final class LocationServices {

    private LocationServices() {
    }

    @NonNull
    public static FusedLocationProviderClient getFusedLocationProviderClient(
            @NonNull Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    @NonNull
    public static FusedLocationProviderClient getFusedLocationProviderClient(
            @NonNull Context context) {
        return new FusedLocationProviderClient(context);
    }
}
