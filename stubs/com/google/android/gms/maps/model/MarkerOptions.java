// Stand-in for Google Play Services' com.google.android.gms.maps.model.MarkerOptions (not served): where a new marker
// goes and its image. A plain map draws no marker, so how one lies on the map (flat, anchor) is not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
