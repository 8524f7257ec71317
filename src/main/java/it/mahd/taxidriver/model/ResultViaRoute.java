package it.mahd.taxidriver.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A route found by the map provider: its distance (metres), its duration and its points.
 */
public class ResultViaRoute {
    private long distance;
    private long duration;
    private List<LatLng> points;

    /**
     * The list is stored as given, not copied, so later changes to it show through getPoints.
     * distance and duration have no getters.
     */
    public ResultViaRoute(long distance, long duration, List<LatLng> points) {
        this.distance = distance;
        this.duration = duration;
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
