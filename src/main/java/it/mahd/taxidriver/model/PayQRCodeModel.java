/*
 * Builds a QR payment request in two steps: the constructor copies five values from a CuocVangLai,
 * then the setters add the contract flag, the actual fare and distance, the server's trip id and
 * the card list.
 */
package it.mahd.taxidriver.model;

import java.util.List;

/**
 * A QR code payment request for a trip: the trip's values, the server's trip id and, for card
 * payment, the JSON of each card.
 */
public class PayQRCodeModel {
    private String idCuocDongHo;
    private int soTien;
    private int typeThanhToan;
    private String maKhuyenMai;
    private String sdtKhachHang;
    private boolean cuocHopDong;
    private int tienThucTe;
    private int kmThucTe;
    /**
     * Stays 0 until setCuocId is called.
     */
    private int cuocId;
    private List<String> qrCode;

    /**
     * Reads only the base CuocVangLai getters, so for a CuocVangLaiVer2 the contract flag, actual
     * fare and distance are not copied; unless the caller sets them, they stay false and 0.
     */
    public PayQRCodeModel(CuocVangLai cuocVangLai) {
        idCuocDongHo = cuocVangLai.getIdCuocDongHo();
        soTien = cuocVangLai.getSoTien();
        typeThanhToan = cuocVangLai.getTypeThanhToan();
        maKhuyenMai = cuocVangLai.getMaKhuyenMai();
        sdtKhachHang = cuocVangLai.getSdtKhachHang();
    }

    /**
     * Replaces the promotion code copied by the constructor; setSdtKhachHang does the same for the
     * phone.
     */
    public void setMaKhuyenMai(String maKhuyenMai) {
        this.maKhuyenMai = maKhuyenMai;
    }

    public void setSdtKhachHang(String sdtKhachHang) {
        this.sdtKhachHang = sdtKhachHang;
    }

    public void setCuocHopDong(boolean cuocHopDong) {
        this.cuocHopDong = cuocHopDong;
    }

    public void setTienThucTe(int tienThucTe) {
        this.tienThucTe = tienThucTe;
    }

    public void setKmThucTe(int kmThucTe) {
        this.kmThucTe = kmThucTe;
    }

    public void setCuocId(int cuocId) {
        this.cuocId = cuocId;
    }

    /**
     * Keeps the given list itself, so later changes to it show in this request; null leaves no
     * cards.
     */
    public void setQrCode(List<String> qrCode) {
        this.qrCode = qrCode;
    }
}
