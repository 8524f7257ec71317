// Stand-in for Google Play Services' com.google.android.gms.location.places.Place (not served): a chosen place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getAddress();
}
