/*
 * Holds the server's settings as Gson reads them; three fields take their JSON keys from
 * TaxiModel's constants, and the other five are matched by their own field names.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.SerializedName;

import it.mahd.taxidriver.network.TaxiModel;

/**
 * The settings the server gives the app. Distances are in metres (0 or less turns their check
 * off), countdown and timeOutGiaoDichOnline in seconds.
 */
public class ConfigServer {
    /**
     * The key is whatever TaxiModel.COUNTDOWN holds, so changing that constant changes the key
     * read here, while renaming the field does not.
     */
    @SerializedName(TaxiModel.COUNTDOWN)
    private int countdown;
    @SerializedName(TaxiModel.ROTATE)
    private boolean rotate;
    @SerializedName(TaxiModel.TUNGDIEM)
    private boolean tungdiem;
    private double khoangcachkiemtralogout;
    private float khoangcachtrakhach;
    private int soTienNhoNhatTaiXeDuocSua;
    private int timeOutGiaoDichOnline;

    public int getCountdown() {
        return countdown;
    }

    public boolean getRotate() {
        return rotate;
    }

    public boolean getTungdiem() {
        return tungdiem;
    }

    /**
     * tungdiem is the only value with a setter, so it alone can be changed in the app after the
     * settings are read.
     */
    public void setTungdiem(boolean tungdiem) {
        this.tungdiem = tungdiem;
    }

    public double getKhoangcachkiemtralogout() {
        return khoangcachkiemtralogout;
    }

    public float getKhoangcachtrakhach() {
        return khoangcachtrakhach;
    }

    public int getSoTienNhoNhatTaiXeDuocSua() {
        return soTienNhoNhatTaiXeDuocSua;
    }

    public int getTimeOutGiaoDichOnline() {
        return timeOutGiaoDichOnline;
    }
}
