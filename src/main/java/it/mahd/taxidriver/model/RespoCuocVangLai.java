package it.mahd.taxidriver.model;

/**
 * The server's reply to a trip sent for payment: status 1 is accepted; for online payment it
 * gives the amount with the promotion already worked out and the server's trip id.
 */
public class RespoCuocVangLai {
    private int status;
    private String message;
    private boolean thanhToanOnline;
    private double soTien;
    private double soTienKhuyenMaiDaTinh;
    private int idCuoc;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * soTien, soTienKhuyenMaiDaTinh and idCuoc are for online payment. Check this flag and status
     * 1 before using them.
     */
    public boolean getThanhToanOnline() {
        return thanhToanOnline;
    }

    public double getSoTien() {
        return soTien;
    }

    public double getSoTienKhuyenMaiDaTinh() {
        return soTienKhuyenMaiDaTinh;
    }

    public int getIdCuoc() {
        return idCuoc;
    }
}
