package it.mahd.taxidriver.model;

/**
 * The server's reply to a Viettel Pay QR code request: status 1 with the code to show.
 */
public class ResQRCodeViettel {
    private int status;
    private String code;
    private String message;

    public int getStatus() {
        return status;
    }

    /**
     * This is expected only with status 1, so check status before showing it.
     */
    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
