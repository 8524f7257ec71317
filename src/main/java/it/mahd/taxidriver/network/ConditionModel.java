package it.mahd.taxidriver.network;

/**
 * A discount band: a fee between min and max gives value (a percentage or an amount),
 * for cars whose model contains model and whose seat count is seats (0: any).
 */
public class ConditionModel {
    private int id;
    private int min;
    private int max;
    private int value;
    /**
     * model and seats have no setters. A band built only through the setters keeps null and 0, and
     * 0 means any seat count.
     */
    private String model;
    private int seats;

    public void setId(int id) {
        this.id = id;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getModel() {
        return model;
    }

    public int getSeats() {
        return seats;
    }
}
