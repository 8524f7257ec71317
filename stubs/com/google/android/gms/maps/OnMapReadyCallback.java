// Stand-in for Google Play Services' com.google.android.gms.maps.OnMapReadyCallback (not served): told when a map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
