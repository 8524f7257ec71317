/*
 * Extends TaxiModel, so its key constants (THONG_TIN, VI_TIEN and the rest) are used here without
 * qualification. The position fix is the only value with a setter; the customer, notice, meter
 * flag and counters only have getters.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.SerializedName;

import it.mahd.taxidriver.network.TaxiModel;

/**
 * The taxi state the service posts to the screens: TaxiModel plus the position fix, the current
 * customer, the server notice and the driver's counters. JSON keys are TaxiModel's constants.
 */
public class TaxiModelNew extends TaxiModel {
    private ThongTinDinhVi thongTinDinhVi;
    @SerializedName(THONG_TIN)
    private ThongTinKhachHang thongTinKhachHang;
    private MessageImageModel messageImageModel;
    @SerializedName(MATDONGHO)
    private boolean matDongHo;
    /**
     * The wallet balance and rating are doubles that start at 0.0 when their keys are missing.
     */
    @SerializedName(VI_TIEN)
    private double viTien;
    @SerializedName(VOTE)
    private double vote;
    /**
     * The three trip counters start at 0 when their keys are missing.
     */
    @SerializedName(SO_CUOC_HUY)
    private int soCuocHuy;
    @SerializedName(SO_CUOC_DUOC_DIEU)
    private int soCuocDuocDieu;
    @SerializedName(SO_CUOC_NHAN)
    private int soCuocNhan;

    public ThongTinDinhVi getThongTinDinhVi() {
        return thongTinDinhVi;
    }

    public void setThongTinDinhVi(ThongTinDinhVi thongTinDinhVi) {
        this.thongTinDinhVi = thongTinDinhVi;
    }

    public ThongTinKhachHang getThongTinKhachHang() {
        return thongTinKhachHang;
    }

    public MessageImageModel getMessageImageModel() {
        return messageImageModel;
    }

    public boolean isMatDongHo() {
        return matDongHo;
    }

    public double getViTien() {
        return viTien;
    }

    public double getVote() {
        return vote;
    }

    public int getSoCuocHuy() {
        return soCuocHuy;
    }

    public int getSoCuocDuocDieu() {
        return soCuocDuocDieu;
    }

    public int getSoCuocNhan() {
        return soCuocNhan;
    }
}
