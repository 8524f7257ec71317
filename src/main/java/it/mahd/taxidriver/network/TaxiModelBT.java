/*
 * One meter frame, read only: every field has just a getter, so values arrive by reflection, such
 * as a Gson parse, and otherwise keep the defaults 0, false or null.
 */
package it.mahd.taxidriver.network;

/**
 * A frame read from the taxi meter over Bluetooth. State 1 is normal; 2 and 3 mean a trip runs.
 */
public class TaxiModelBT {
    private String sn;
    private double lat;
    private double lng;
    private double speed;
    private String speedGps;
    private double fee;
    private String distance;
    private String timeWait;
    private String timeStart;
    private String totalCount;
    private String totalTrip;
    private String currentTime;
    private String idCuoc;
    private String totalDistance;
    private String zeroDistance;
    /**
     * Boxed, so a frame without stop leaves it null, and unboxing getStop() into a boolean then
     * throws NullPointerException.
     */
    private Boolean stop;
    /**
     * Boxed like stop, so getGPS() may return null and must be checked before unboxing.
     */
    private Boolean gps;
    /**
     * Stays 0 when a frame sets no state, a value outside the states the class comment lists.
     */
    private int state;
    private boolean connectBT;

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

    public String getSpeedGps() {
        return speedGps;
    }

    public double getFee() {
        return fee;
    }

    public String getDistance() {
        return distance;
    }

    public String getTimeWait() {
        return timeWait;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public String getTotalTrip() {
        return totalTrip;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public String getIdCuoc() {
        return idCuoc;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public String getZeroDistance() {
        return zeroDistance;
    }

    public Boolean getStop() {
        return stop;
    }

    public Boolean getGPS() {
        return gps;
    }

    public int getState() {
        return state;
    }

    public boolean isConnectBT() {
        return connectBT;
    }
}
