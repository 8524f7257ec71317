package it.mahd.taxidriver.model;

/**
 * How the app works, read from DriverAppConfig.json: the map provider, and whether the amount is
 * confirmed before payment (null when the file does not say).
 */
public class AppConfig {
    private MapAPIConfig mapAPIConfig;
    /**
     * Boxed: null when the file lacks the key, so unboxing it without a check throws
     * NullPointerException.
     */
    private Boolean hienThiDialogXacNhanTienTruocKhiThanhToan;

    public MapAPIConfig getMapAPIConfig() {
        return mapAPIConfig;
    }

    public Boolean getHienThiDialogXacNhanTienTruocKhiThanhToan() {
        return hienThiDialogXacNhanTienTruocKhiThanhToan;
    }
}
