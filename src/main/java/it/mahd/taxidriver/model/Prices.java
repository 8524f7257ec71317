package it.mahd.taxidriver.model;

/**
 * A price for a car model (its name ends with one extra character, e.g. "Vios4") and seat count.
 */
public class Prices {
    /**
     * The name includes the extra trailing character, so remove it before comparing with a bare
     * model name.
     */
    private String modelName;
    private int sheat;
    private double money;

    public String getModelName() {
        return modelName;
    }

    public int getSheat() {
        return sheat;
    }

    public double getMoney() {
        return money;
    }
}
