package it.mahd.taxidriver.model;

/**
 * The meter's running totals of distance and money.
 */
public class TichLuyDongHo {
    /**
     * These are read-only totals. A fresh object holds 0 for both.
     */
    private double totalDistance;
    private double totalMoney;

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalMoney() {
        return totalMoney;
    }
}
