package it.mahd.taxidriver.model;

/**
 * A trip sent to the server for payment: addresses, times, distance (metres), the amount to pay,
 * the promotion code, the customer's phone, the meter's trip id and the payment type
 * (0 SCC online code, 1 Viettel Pay QR, 2 SCC cards).
 */
public class CuocVangLai {
    /**
     * PayQRCodeModel copies this id together with soTien, typeThanhToan, maKhuyenMai and
     * sdtKhachHang. Those five must be set before the payment request is built.
     */
    private String idCuocDongHo;
    /**
     * The addresses and times have setters but no getters, so nothing in this class reads them
     * back.
     */
    private DiaChiBatDau diaChiBatDau;
    private DiaChiKetThuc diaChiKetThuc;
    private String thoiGianBatDau;
    private String thoiGianKetThuc;
    private int khoangCach;
    private int soTien;
    private String maKhuyenMai;
    private String sdtKhachHang;
    /**
     * The setter does not check the value, so anything other than 0, 1 or 2 is kept as given.
     */
    private int typeThanhToan;

    public String getIdCuocDongHo() {
        return idCuocDongHo;
    }

    public void setIdCuocDongHo(String idCuocDongHo) {
        this.idCuocDongHo = idCuocDongHo;
    }

    public void setDiaChiBatDau(DiaChiBatDau diaChiBatDau) {
        this.diaChiBatDau = diaChiBatDau;
    }

    public void setDiaChiKetThuc(DiaChiKetThuc diaChiKetThuc) {
        this.diaChiKetThuc = diaChiKetThuc;
    }

    public void setThoiGianBatDau(String thoiGianBatDau) {
        this.thoiGianBatDau = thoiGianBatDau;
    }

    public void setThoiGianKetThuc(String thoiGianKetThuc) {
        this.thoiGianKetThuc = thoiGianKetThuc;
    }

    public int getKhoangCach() {
        return khoangCach;
    }

    public void setKhoangCach(int khoangCach) {
        this.khoangCach = khoangCach;
    }

    public int getSoTien() {
        return soTien;
    }

    public void setSoTien(int soTien) {
        this.soTien = soTien;
    }

    public String getMaKhuyenMai() {
        return maKhuyenMai;
    }

    public void setMaKhuyenMai(String maKhuyenMai) {
        this.maKhuyenMai = maKhuyenMai;
    }

    public String getSdtKhachHang() {
        return sdtKhachHang;
    }

    public void setSdtKhachHang(String sdtKhachHang) {
        this.sdtKhachHang = sdtKhachHang;
    }

    public int getTypeThanhToan() {
        return typeThanhToan;
    }

    public void setTypeThanhToan(int typeThanhToan) {
        this.typeThanhToan = typeThanhToan;
    }
}
