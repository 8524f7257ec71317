package it.mahd.taxidriver.model;

/**
 * A position fix of the car, with the meter's reading that came with it.
 */
public class ThongTinDinhVi {
    private String sn;
    private double lat;
    private double lng;
    /**
     * Two speeds are kept, speed and speed_gps, and both are exposed separately.
     */
    private double speed;
    private double speed_gps;
    /**
     * This is kept as text and not parsed here.
     */
    private String currentTime;
    private String id;
    /**
     * This is a Boolean, not a boolean, so a missing reading stays null. Unboxing null in a
     * condition throws NullPointerException.
     */
    private Boolean IR;
    private ThongTinDongHo thongTinDongHo;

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

    /**
     * The infrared passenger sensor: true when a passenger is aboard, null when there is no reading.
     */
    public Boolean getIR() {
        return IR;
    }

    public ThongTinDongHo getThongTinDongHo() {
        return thongTinDongHo;
    }
}
