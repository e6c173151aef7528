// Stand-in for Play services location's Priority: the fused provider needs the Play services app,
// which can't run here (see FusedLocationProviderClient).
package com.google.android.gms.location;

/** How accurate requested locations should be. */
public final class Priority {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {
    }
}
