package it.mahd.taxidriver.model;

/**
 * A plain server reply: status 1 is success, message is shown to the driver.
 */
public class RootRespModel {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    /**
     * This may be null when the server sends no message.
     */
    public String getMessage() {
        return message;
    }
}
