package it.mahd.taxidriver.model;

/**
 * A taxi meter reading: money, distance in metres, waiting time, and where and when the trip
 * started.
 */
public class ThongTinDongHo {
    private String idCuoc;
    private double money;
    private double distance;
    /**
     * This is a string here, while UpdateTaxiMeterVer2 sends the waiting time as an int.
     */
    private String timeWait;
    private boolean stop;
    private boolean datafFrom;
    private String startTime;
    /**
     * This may be null when no start was saved. DiaChiBatDau accepts null for that case.
     */
    private Location startLocation;

    public String getIdCuoc() {
        return idCuoc;
    }

    public double getMoney() {
        return money;
    }

    /**
     * Money and distance are the only values that can change after the reading is built.
     */
    public void setMoney(double money) {
        this.money = money;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getTimeWait() {
        return timeWait;
    }

    public boolean isStop() {
        return stop;
    }

    /**
     * True when the reading came from the meter over Bluetooth, false when it came from the server.
     */
    public boolean isDatafFrom() {
        return datafFrom;
    }

    public String getStartTime() {
        return startTime;
    }

    public Location getStartLocation() {
        return startLocation;
    }
}
