/*
 * Checks that a Location can be built from a Places API Place, from an End parsed by Gson, or with
 * no argument. In each case it should copy latitude, longitude and address and leave the success
 * flag false. Every getter is compared exactly, with a delta of 0.
 */
package it.mahd.taxidriver.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void aLocationFromAPlaceTakesItsPointAndAddress() {
        // The anonymous Place overrides only getLatLng and getAddress, so the constructor reads
        // just those two. The address is a StringBuilder, so getAddr must produce a String equal
        // to the text for the assertion to pass.
        Location location = new Location(new Place() {
            @Override
            public LatLng getLatLng() {
                return new LatLng(21.03, 105.85);
            }

            @Override
            public CharSequence getAddress() {
                return new StringBuilder("12 Hàng Bài");
            }
        });
        assertEquals(21.03, location.getLat(), 0);
        assertEquals(105.85, location.getLng(), 0);
        assertEquals("12 Hàng Bài", location.getAddr());
        assertFalse(location.isSuccess());
    }

    @Test
    public void aLocationFromATripEndIsNotMarkedSuccessful() {
        // The End is built from JSON, as it would come from a server reply, with lat, lng and addr
        // as its only members.
        End end = new Gson().fromJson("{\"lat\":10.77,\"lng\":106.7,\"addr\":\"Bến Thành\"}", End.class);
        Location location = new Location(end);
        assertEquals(10.77, location.getLat(), 0);
        assertEquals(106.7, location.getLng(), 0);
        assertEquals("Bến Thành", location.getAddr());
        assertFalse(location.isSuccess());
    }

    @Test
    public void theDefaultLocationHasNoAddress() {
        // With no source the coordinates are zero and the address is the fixed text asserted
        // below, not null.
        Location location = new Location();
        assertEquals(0, location.getLat(), 0);
        assertEquals(0, location.getLng(), 0);
        assertEquals("Không có địa chỉ", location.getAddr());
        assertFalse(location.isSuccess());
    }
}
