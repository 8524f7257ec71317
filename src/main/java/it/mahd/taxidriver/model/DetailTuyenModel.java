package it.mahd.taxidriver.model;

/**
 * A row of a fare breakdown: a title, a value and a total.
 */
public class DetailTuyenModel {
    private String value1;
    private String value2;
    private String value3;

    /**
     * The values are stored as strings in the order given. No arithmetic is done on them here, so
     * callers format the numbers.
     */
    public DetailTuyenModel(String value1, String value2, String value3) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }

    public String getValue3() {
        return value3;
    }
}
