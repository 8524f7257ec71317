package it.mahd.taxidriver.model.VietBanDo;

import java.util.List;

/**
 * A VietBanDo route: its encoded geometry, and the distance and duration to each point of the
 * request.
 */
public class RouteVBD {
    private String Geometry;
    /**
     * One entry for each point of the request. GetDistanceandTimeAsyncTask reads index 1 as the
     * distance to the second point.
     */
    private List<Double> ViaDistances;
    private List<Double> ViaDurations;

    public String getGeometry() {
        return Geometry;
    }

    public List<Double> getViaDistances() {
        return ViaDistances;
    }

    public List<Double> getViaDurations() {
        return ViaDurations;
    }
}
