// Stand-in for Google Play Services' com.google.android.gms.maps.CameraUpdateFactory (not served): makes the camera
// changes that GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition camera) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition from) {
                return camera;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition from) {
                return CameraPosition.builder(from).target(target).zoom(zoom).build();
            }
        };
    }

    /**
     * Centres the box, north up, at the nearest zoom that fits it in width x height pixels less the padding on each
     * side (Mercator, the world 256 pixels wide at zoom 0).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition from) {
                LatLng sw = bounds.southwest;
                LatLng ne = bounds.northeast;
                double lngShare = (ne.longitude - sw.longitude) / 360;
                double latShare = (mercator(ne.latitude) - mercator(sw.latitude)) / (2 * Math.PI);
                double zoom = Math.min(log2((width - 2 * padding) / 256.0 / lngShare),
                        log2((height - 2 * padding) / 256.0 / latShare));
                return new CameraPosition.Builder()
                        .target(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2))
                        .zoom((float) Math.max(0, Math.min(MAX_ZOOM, zoom))).build();
            }
        };
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
