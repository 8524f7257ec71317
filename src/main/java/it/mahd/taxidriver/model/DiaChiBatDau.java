package it.mahd.taxidriver.model;

/**
 * The start address of a trip sent for payment.
 */
public class DiaChiBatDau {
    private double lat;
    private double lng;
    private String addr;

    /**
     * A null location (no start saved for the trip) leaves the address empty.
     */
    public DiaChiBatDau(Location location) {
        // With a null location, lat and lng stay 0 and addr stays null.
        if (location != null) {
            lat = location.getLat();
            lng = location.getLng();
            addr = location.getAddr();
        }
    }
}
