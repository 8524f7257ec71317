package it.mahd.taxidriver.model.VietBanDo;

import java.util.List;

/**
 * A VietBanDo ViaRoute request: a route through Points, saying which parts of the answer are
 * wanted (distance, duration, geometry, instructions) and how the route is chosen.
 */
public class ViaRouteRequest {
    /**
     * Gson writes each field under its own name as a JSON key, so these names are the request's
     * format.
     */
    private int Alternative;
    private boolean Distance;
    private boolean Duration;
    private boolean Geometry;
    private boolean Instructions;
    private List<PointVBD> Points;
    private int RouteCriteria;
    private boolean Uturn;
    private int VehicleType;

    public ViaRouteRequest(int alternative, boolean distance, boolean duration, boolean geometry, boolean instructions,
                           List<PointVBD> points, int routeCriteria, boolean uturn, int vehicleType) {
        Alternative = alternative;
        Distance = distance;
        Duration = duration;
        Geometry = geometry;
        Instructions = instructions;
        // The list is kept as given, so later changes to it show in the request.
        Points = points;
        RouteCriteria = routeCriteria;
        Uturn = uturn;
        VehicleType = vehicleType;
    }
}
