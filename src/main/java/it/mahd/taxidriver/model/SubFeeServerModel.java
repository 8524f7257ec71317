package it.mahd.taxidriver.model;

/**
 * A kind of surcharge offered by the server.
 */
public class SubFeeServerModel {
    /**
     * There is no setter, so a fresh object has a null name.
     */
    private String name;

    public String getName() {
        return name;
    }
}
