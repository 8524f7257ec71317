/*
 * Carries a KDV account's login request; the constructor sets all seven values once, and nothing
 * in the class reads them back.
 */
package it.mahd.taxidriver.model;

/**
 * A KDV account's login request, naming the phone's operating system.
 */
public class LoginModelWithOS {
    private String os;
    private String osVersion;
    private String deviceToken;
    private String user;
    private String password;
    private String imei;
    private String macongty;

    /**
     * The arguments come in field order; macongty is last here, though it is first in
     * LoginModelWithLocation.buildData.
     */
    public LoginModelWithOS(String os, String osVersion, String deviceToken, String user, String password, String imei, String macongty) {
        this.os = os;
        this.osVersion = osVersion;
        this.deviceToken = deviceToken;
        this.user = user;
        this.password = password;
        this.imei = imei;
        this.macongty = macongty;
    }
}
