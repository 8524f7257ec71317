package it.mahd.taxidriver.model;

/**
 * A surcharge added to a trip.
 */
public class SubFeeModel {
    /**
     * There is no setter, so a fresh object holds 0.
     */
    private int value;

    public int getValue() {
        return value;
    }
}
