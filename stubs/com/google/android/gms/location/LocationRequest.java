// Stand-in for Google Play Services' com.google.android.gms.location.LocationRequest (not served): how often and how
// precisely fixes are wanted; PRIORITY_HIGH_ACCURACY has its real value.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Play Services' default interval, one hour.
    private long interval = 3600000;
    private long fastestInterval;
    /**
     * Starts at 0, not Play Services' balanced-power priority.
     */
    private int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
