/*
 * Holds the driver's display choices: the three text sizes have getters and setters, while the
 * three flags have only getters, so nothing in the class changes them and a new object reports
 * false for each.
 */
package it.mahd.taxidriver.model;

/**
 * The driver's display settings: text sizes (0: not set) and screen options.
 */
public class SettingUserModel {
    /**
     * Each size starts at 0, meaning not set; the setters accept any int without a range check.
     */
    private int sizeDonKhach;
    private int sizeDiemDen;
    private int sizeNameCustomer;
    private boolean singleAddress;
    private boolean oneTouch;
    private boolean offSoundPress;

    public int getSizeDonKhach() {
        return sizeDonKhach;
    }

    public void setSizeDonKhach(int sizeDonKhach) {
        this.sizeDonKhach = sizeDonKhach;
    }

    public int getSizeDiemDen() {
        return sizeDiemDen;
    }

    public void setSizeDiemDen(int sizeDiemDen) {
        this.sizeDiemDen = sizeDiemDen;
    }

    public int getSizeNameCustomer() {
        return sizeNameCustomer;
    }

    public void setSizeNameCustomer(int sizeNameCustomer) {
        this.sizeNameCustomer = sizeNameCustomer;
    }

    public boolean isSingleAddress() {
        return singleAddress;
    }

    public boolean isOneTouch() {
        return oneTouch;
    }

    public boolean isOffSoundPress() {
        return offSoundPress;
    }
}
