// Stand-in for Google Play Services' com.google.android.gms.location.FusedLocationProviderApi (not served): fixes from
// the LocationManager's GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    // The framework listener registered for each caller's listener.
    private final Map<LocationListener, android.location.LocationListener> registered =
            new HashMap<LocationListener, android.location.LocationListener>();

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Play Services weighs the request's priority and fastest interval, but this stub ignores both
     * and asks the GPS provider, and the network provider if the device has one, for fixes no
     * closer than the request's interval.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        // A new request for the same listener replaces the old one.
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager locationManager = getLocationManager(client);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forwarder);
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0, forwarder);
        }
        registered.put(listener, forwarder);
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS, null));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = registered.remove(listener);
        if (forwarder != null) {
            getLocationManager(client).removeUpdates(forwarder);
        }
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS, null));
    }

    /**
     * Gives the newer of the GPS and network providers' last fixes, where Play Services gives the
     * fused provider's own last fix; null when neither provider has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = getLocationManager(client);
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null || network != null && network.getTime() > gps.getTime()) {
            return network;
        }
        return gps;
    }
}
