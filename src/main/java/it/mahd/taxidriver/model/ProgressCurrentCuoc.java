package it.mahd.taxidriver.model;

/**
 * The trip in progress: its customer and when it was created.
 */
public class ProgressCurrentCuoc {
    private ThongTinKhachHang thongTinKhachHang;
    /**
     * This is kept as text and not parsed here.
     */
    private String timeCreate;

    public ThongTinKhachHang getThongTinKhachHang() {
        return thongTinKhachHang;
    }

    public String getTimeCreate() {
        return timeCreate;
    }
}
