package it.mahd.taxidriver.model;

/**
 * A route tariff: a one-way price, an included distance (metres) and time, and the prices per
 * extra km and per extra hour, for a vehicle type and seat count (0: any).
 */
public class BangGiaTuyen {
    private String tenTuyen;
    private String loaiXe;
    private int soGhe;
    private double tien1Chieu;
    /**
     * This distance is in metres, while tienQuaKm is priced per km. Divide by 1000 before applying
     * that price.
     */
    private double kmKhongChe;
    private int thoiGianKhongChe1Chieu;
    private double tienQuaKm;
    private double tienQuaThoiGian;

    public String getTenTuyen() {
        return tenTuyen;
    }

    public String getLoaiXe() {
        return loaiXe;
    }

    public int getSoGhe() {
        return soGhe;
    }

    public double getTien1Chieu() {
        return tien1Chieu;
    }

    public double getKmKhongChe() {
        return kmKhongChe;
    }

    public int getThoiGianKhongChe1Chieu() {
        return thoiGianKhongChe1Chieu;
    }

    public double getTienQuaKm() {
        return tienQuaKm;
    }

    public double getTienQuaThoiGian() {
        return tienQuaThoiGian;
    }
}
