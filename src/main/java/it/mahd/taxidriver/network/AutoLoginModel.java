package it.mahd.taxidriver.network;

import com.google.gson.Gson;

/**
 * A request for a new token for a device that has logged in before.
 */
public class AutoLoginModel {
    private String user;
    private String macongty;
    private String imei;

    /**
     * Field names are the JSON keys Gson writes, and Gson leaves a null field out of the body.
     */
    public void buildData(String user, String macongty, String imei) {
        this.user = user;
        this.macongty = macongty;
        this.imei = imei;
    }

    /**
     * The request as a JSON body.
     */
    public String toPostContent() {
        return new Gson().toJson(this);
    }
}
