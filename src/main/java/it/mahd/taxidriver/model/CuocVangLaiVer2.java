package it.mahd.taxidriver.model;

/**
 * A trip for payment that also carries the contract flag and the meter's actual fare and
 * distance (metres).
 */
public class CuocVangLaiVer2 extends CuocVangLai {
    /**
     * PayQRCodeModel's constructor does not copy these three values. Set them on it separately.
     */
    private boolean cuocHopDong;
    private int tienThucTe;
    private int kmThucTe;

    public boolean getCuocHopDong() {
        return cuocHopDong;
    }

    public void setCuocHopDong(boolean cuocHopDong) {
        this.cuocHopDong = cuocHopDong;
    }

    public int getTienThucTe() {
        return tienThucTe;
    }

    public void setTienThucTe(int tienThucTe) {
        this.tienThucTe = tienThucTe;
    }

    public int getKmThucTe() {
        return kmThucTe;
    }

    public void setKmThucTe(int kmThucTe) {
        this.kmThucTe = kmThucTe;
    }
}
