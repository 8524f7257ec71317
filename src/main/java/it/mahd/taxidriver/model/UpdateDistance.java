package it.mahd.taxidriver.model;

/**
 * A request for the price of the distance actually driven (metres), from the pick-up point to
 * where the car is now.
 */
public class UpdateDistance {
    /**
     * The distance is sent as a string while the coordinates are doubles. Format it before
     * building the request.
     */
    private String distance;
    private double latFrom;
    private double lngFrom;
    private double latTo;
    private double lngTo;

    public UpdateDistance(String distance, double latFrom, double lngFrom, double latTo, double lngTo) {
        this.distance = distance;
        this.latFrom = latFrom;
        this.lngFrom = lngFrom;
        this.latTo = latTo;
        this.lngTo = lngTo;
    }
}
