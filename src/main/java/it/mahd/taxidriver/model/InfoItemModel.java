package it.mahd.taxidriver.model;

/**
 * A row of an information list: a type, a label and its value.
 */
public class InfoItemModel {
    /**
     * type is stored but has no getter here. Only title and value are read back.
     */
    private int type;
    private String title;
    private String value;

    public InfoItemModel(int type, String title, String value) {
        this.type = type;
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
