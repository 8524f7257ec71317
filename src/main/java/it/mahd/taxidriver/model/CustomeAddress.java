package it.mahd.taxidriver.model;

/**
 * An address found for a position.
 */
public class CustomeAddress {
    private String formattedAddress;

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
