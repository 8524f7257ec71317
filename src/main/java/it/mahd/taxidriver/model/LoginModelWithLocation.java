package it.mahd.taxidriver.model;

/**
 * A login request that also sends the company code and where the phone is.
 */
public class LoginModelWithLocation {
    private String macongty;
    private String user;
    private String password;
    private String imei;
    private String sotai;
    private double lat;
    private double lng;

    /**
     * This sets every field at once. A fresh instance has null strings and 0, 0 coordinates until
     * it is called.
     */
    public void buildData(String macongty, String user, String password, String imei, String sotai, double lat, double lng) {
        this.macongty = macongty;
        this.user = user;
        this.password = password;
        this.imei = imei;
        this.sotai = sotai;
        this.lat = lat;
        this.lng = lng;
    }
}
