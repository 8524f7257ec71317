package it.mahd.taxidriver.model;

/**
 * The end address of a trip sent for payment.
 */
public class DiaChiKetThuc {
    private double lat;
    private double lng;
    private String addr;

    /**
     * A null location leaves the address empty.
     */
    public DiaChiKetThuc(Location location) {
        // With a null location, lat and lng stay 0 and addr stays null.
        if (location != null) {
            lat = location.getLat();
            lng = location.getLng();
            addr = location.getAddr();
        }
    }
}
