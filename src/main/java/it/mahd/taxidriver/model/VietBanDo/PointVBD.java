package it.mahd.taxidriver.model.VietBanDo;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of a VietBanDo route request.
 */
public class PointVBD {
    /**
     * Gson writes these field names as the request's JSON keys; renaming them changes the request.
     */
    private double Latitude;
    private double Longitude;

    public PointVBD(LatLng latLng) {
        Latitude = latLng.latitude;
        Longitude = latLng.longitude;
    }
}
