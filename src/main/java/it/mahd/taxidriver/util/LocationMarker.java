package it.mahd.taxidriver.util;

import android.location.Location;

/**
 * The car marker's previous and current position. The current position takes its bearing from
 * the move, so the marker turns the way the car goes; without a move it keeps the old bearing.
 */
public class LocationMarker {
    private Location oldLocation;
    private Location currentLocation;

    public Location getOldLocation() {
        return oldLocation;
    }

    public void setOldLocation(Location oldLocation) {
        this.oldLocation = oldLocation;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        // Stored first, so getDistance below measures to this new position.
        this.currentLocation = currentLocation;
        // The first position keeps whatever bearing it came with.
        if (oldLocation != null) {
            if (getDistance() > 0) {
                // bearingTo gives -180 to 180 degrees, which setBearing keeps as 0 to 360.
                currentLocation.setBearing(oldLocation.bearingTo(currentLocation));
            } else {
                // Two equal points give no direction, so the last bearing is carried over.
                currentLocation.setBearing(oldLocation.getBearing());
            }
        }
    }

    /**
     * Metres from the previous to the current position, 0 until both are known.
     */
    public float getDistance() {
        if (oldLocation == null || currentLocation == null) {
            return 0;
        }
        return oldLocation.distanceTo(currentLocation);
    }

    /**
     * The marker is animated only when the car has moved.
     */
    public boolean isAnimate() {
        return getDistance() > 0;
    }
}
