package it.mahd.taxidriver.model;

/**
 * A trip of the driver's shift, with its row number (stt).
 */
public class CuocModel {
    /**
     * There is no setter, so a new object reads 0.
     */
    private int stt;

    public int getStt() {
        return stt;
    }
}
