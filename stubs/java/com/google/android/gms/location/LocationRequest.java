// Stand-in for Play services location's LocationRequest: the fused provider needs the Play services
// app, which can't run here (see FusedLocationProviderClient); the interval becomes the
// LocationManager's minimum time between updates.
package com.google.android.gms.location;

import androidx.annotation.NonNull;

/** What kind of location updates to request. */
public final class LocationRequest {

    /**
     * Stored only: the client reads just the interval, so priority and waitForAccurateLocation
     * have no effect on the updates.
     */
    private final int priority;
    private final long intervalMillis;
    private final boolean waitForAccurateLocation;

    private LocationRequest(int priority, long intervalMillis, boolean waitForAccurateLocation) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.waitForAccurateLocation = waitForAccurateLocation;
    }

    public int getPriority() {
        return priority;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public boolean isWaitForAccurateLocation() {
        return waitForAccurateLocation;
    }

    /** Builds a LocationRequest. */
    public static final class Builder {

        private final int priority;
        private final long intervalMillis;
        private boolean waitForAccurateLocation;

        public Builder(int priority, long intervalMillis) {
            if (intervalMillis < 0) {
                throw new IllegalArgumentException("intervalMillis must be greater than or equal to 0");
            }
            this.priority = priority;
            this.intervalMillis = intervalMillis;
        }

        @NonNull
        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            this.waitForAccurateLocation = waitForAccurateLocation;
            return this;
        }

        @NonNull
        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis, waitForAccurateLocation);
        }
    }
}
