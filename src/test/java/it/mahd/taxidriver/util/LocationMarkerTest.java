/*
 * Tests LocationMarker. Setting a current location after an old one gives the distance between the
 * two. When they differ, the current location takes the bearing of the move and animation turns
 * on. With no old location, or no move, nothing animates and the distance is 0 or the old bearing
 * is kept.
 */
package it.mahd.taxidriver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationMarkerTest {
    /**
     * Builds a platform Location with an empty provider and the given bearing.
     */
    private static Location at(double lat, double lng, float bearing) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setBearing(bearing);
        return location;
    }

    @Test
    public void currentPositionTakesTheBearingOfTheMove() {
        LocationMarker marker = new LocationMarker();
        marker.setCurrentLocation(at(10.0, 106.0, 0));
        assertFalse(marker.isAnimate());
        assertEquals(0, marker.getDistance(), 0);

        // Moving due east: bearing about 90 degrees, about 1.1 km.
        marker.setOldLocation(at(10.0, 106.0, 30));
        marker.setCurrentLocation(at(10.0, 106.01, 0));
        assertTrue(marker.isAnimate());
        // 0.01 degree of longitude at 10 degrees north is about 1113 m times cos 10°, giving about
        // 1096 m, checked within 5 m.
        assertEquals(1096, marker.getDistance(), 5);
        assertEquals(90, marker.getCurrentLocation().getBearing(), 0.5);
    }

    @Test
    public void withoutAMoveTheMarkerKeepsItsBearing() {
        LocationMarker marker = new LocationMarker();
        marker.setOldLocation(at(10.0, 106.0, 30));
        // The same point as the old one, so the current location takes the old bearing 30 instead
        // of its own 0.
        marker.setCurrentLocation(at(10.0, 106.0, 0));

        assertFalse(marker.isAnimate());
        assertEquals(30, marker.getCurrentLocation().getBearing(), 0);
    }
}
