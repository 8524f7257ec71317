package it.mahd.taxidriver.model;

/**
 * The end point of a trip: where the customer is to be dropped off.
 */
public class End {
    /**
     * There are no setters, so a new End reads 0, 0 and null.
     */
    private double lat;
    private double lng;
    private String addr;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAddr() {
        return addr;
    }
}
