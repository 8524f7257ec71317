package it.mahd.taxidriver.util;

/**
 * The route distance (metres) found between two points.
 */
public class DistanceModel {
    /**
     * Metres rounded to a whole number, as text, e.g. "1235".
     */
    private String distance;

    public DistanceModel(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }
}
