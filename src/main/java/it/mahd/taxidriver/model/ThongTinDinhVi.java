package it.mahd.taxidriver.model;

/**
 * A position fix of the car, with the meter's reading that came with it.
 */
public class ThongTinDinhVi {
    private String sn;
    private double lat;
    private double lng;
    private double speed;
    private double speed_gps;
    private String currentTime;
    private String id;

    public String getSn() {
        return sn;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getSpeed() {
        return speed;
    }

    public double getSpeed_gps() {
        return speed_gps;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public String getId() {
        return id;
    }
}
