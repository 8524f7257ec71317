package it.mahd.taxidriver.model;

/**
 * A scanned payment QR code: the transaction id and its code.
 */
public class QRCodeModel {
    /**
     * This id is a string, while the card id is an int.
     */
    private String id;
    private String code;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
