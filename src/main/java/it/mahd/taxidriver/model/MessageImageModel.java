package it.mahd.taxidriver.model;

/**
 * A notice from the server: type 0 is shown to the driver; time tells one notice from another.
 */
public class MessageImageModel {
    private int type;
    private String time;
    private String content;

    public int getType() {
        return type;
    }

    /**
     * This is a string, so notices are told apart by text equality, not by time order.
     */
    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
