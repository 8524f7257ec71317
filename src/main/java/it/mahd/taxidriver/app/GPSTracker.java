package it.mahd.taxidriver.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Follows the phone's position through Android's LocationManager (GPS and network providers) and
 * passes fixes and disabled providers on to its listener.
 */
public class GPSTracker implements LocationListener {
    /**
     * At most one update every 10 s per provider. With 0 m, even a stationary phone keeps getting
     * fixes.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 0;

    public interface CustomLocationListener {
        void onChangeLocation(Location location);

        void onProviderDisabled(String provider);
    }

    private final CustomLocationListener listener;

    /** Starts the updates at once, on the calling thread's looper, when location is allowed. */
    public GPSTracker(Context context, CustomLocationListener listener) {
        this.listener = listener;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without fine location permission nothing is requested, so the listener is never called.
        // requestLocationUpdates would otherwise throw SecurityException.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Both providers feed the same listener, so GPS and network fixes arrive mixed together.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Providers the device lacks are skipped, because requesting one throws
            // IllegalArgumentException.
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onChangeLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        listener.onProviderDisabled(provider);
    }

    // Abstract before API 30, so older devices need them.
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
    }
}
