/*
 * buildData fills all four fields at once; if posted through WebApiManager.requestPostServer, Gson
 * sends them under these field names.
 */
package it.mahd.taxidriver.network;

/**
 * A driver's login request.
 */
public class LoginModelMoi {
    private String user;
    private String password;
    private String imei;
    private String sotai;

    public void buildData(String user, String password, String imei, String sotai) {
        this.user = user;
        this.password = password;
        this.imei = imei;
        this.sotai = sotai;
    }
}
