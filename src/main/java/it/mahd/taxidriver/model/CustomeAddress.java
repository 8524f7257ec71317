/*
 * Wraps one formatted address string, set once by the constructor and afterwards only read.
 */
package it.mahd.taxidriver.model;

/**
 * An address found for a position.
 */
public class CustomeAddress {
    private String formattedAddress;

    public CustomeAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
