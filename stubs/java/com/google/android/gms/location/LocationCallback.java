// Stand-in for Play services location's LocationCallback: the fused provider needs the Play services
// app, which can't run here (see FusedLocationProviderClient).
package com.google.android.gms.location;

import androidx.annotation.NonNull;

/** Receives requested location updates. */
public abstract class LocationCallback {

    /** Called with each new location; does nothing unless overridden. */
    public void onLocationResult(@NonNull LocationResult result) {
    }
}
