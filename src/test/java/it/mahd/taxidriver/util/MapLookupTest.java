/*
 * Tests Geocode reverse lookups and GetDistanceandTimeAsyncTask road distances against a
 * fleet.FleetServer started from an accounts stub for each test. The map provider and key are set
 * in the application's AppConfig, and both classes report through callbacks that need the main
 * looper run. answer idles that looper in 20 ms steps until one result has come. With the first
 * key a lookup gives the nearest address or the road distance, and with the second each callback
 * gets null.
 */
package it.mahd.taxidriver.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import fleet.FleetServer;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.CustomeAddress;

/** Reverse geocoding and road distance, asked of the VietBanDo stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapLookupTest {
    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    /**
     * Callback results land here, with null stored as the string "null", so a null answer differs
     * from no answer.
     */
    private final List<Object> results = new ArrayList<>();
    private FleetServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown, so no server state carries over between
        // tests.
        server = FleetServer.start("stubs/fleet/accounts.json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void mapKey(String key) {
        // Replaces the map settings with a provider name and the given key, and the lookups below
        // read them from the app.
        app.AppConfig.setValue("{\"mapAPIConfig\":{\"name\":\"VietBanDo\",\"apiKey\":\"" + key + "\"}}");
    }

    // Runs the main looper until the one answer has come, or about 10 s.
    private Object answer() throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s, and the loop stops as soon as any result exists.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one result is required, so a second callback for the same lookup fails here.
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private Object address(double lat, double lng) throws InterruptedException {
        new Geocode().getAddressFromLocation(app.getAppConfig(), lat, lng, new Geocode.IGeocodeCallback() {
            @Override
            public void onCompleteAddress(CustomeAddress customeAddress) {
                // Only the address is asked for, so onCompleteLocation is left empty.
                results.add(customeAddress == null ? "null" : customeAddress.getFormattedAddress());
            }

            @Override
            public void onCompleteLocation(LatLng point) {
            }
        });
        return answer();
    }

    private Object distance(LatLng from, LatLng to) throws InterruptedException {
        GetDistanceandTimeAsyncTask task = new GetDistanceandTimeAsyncTask(app, String.valueOf(from.latitude),
                String.valueOf(from.longitude), String.valueOf(to.latitude), String.valueOf(to.longitude));
        // getDistance gives a String, which the test parses as a double.
        task.setOnComplectedListener(distanceModel -> results.add(distanceModel == null ? "null" : distanceModel.getDistance()));
        task.getDistance("");
        return answer();
    }

    @Test
    public void theAddressIsTheNearestPlaceAndNullWhenRefused() throws Exception {
        mapKey("K1");
        assertEquals("Nhà hát Lớn Hà Nội, 1 Tràng Tiền, Phan Chu Trinh, Hoàn Kiếm, Hà Nội", address(21.0245, 105.8570));
        mapKey("");
        assertEquals("null", address(21.0245, 105.8570));
    }

    @Test
    public void theDistanceIsTheRoadRouteAndNullWhenRefused() throws Exception {
        mapKey("K1");
        LatLng lake = new LatLng(21.028760, 105.852140), station = new LatLng(21.024590, 105.841170);
        // The stand-in's streets run north-south, then east-west.
        double r = 6371000, metres = r * Math.toRadians(lake.latitude - station.latitude)
                + r * Math.cos(Math.toRadians(station.latitude)) * Math.toRadians(lake.longitude - station.longitude);
        // The returned distance must match within 1 m.
        assertEquals(metres, Double.valueOf((String) distance(lake, station)), 1);
        mapKey("");
        assertEquals("null", distance(lake, station));
    }
}
