package it.mahd.taxidriver.model;

/**
 * A pending online payment, saved so its dialog can be shown again: the amount, the discount, the
 * server's trip id, when it was made (dd/MM/yyyy HH:mm:ss) and the payment type.
 */
public class PayOnlineModel {
    private boolean showDialog;
    private double money;
    private double discount;
    private int idCuoc;
    private String time;
    private int type;

    /**
     * showDialog, money, discount, time and type have no getters. Only idCuoc is read back through
     * this class.
     */
    public PayOnlineModel(boolean showDialog, double money, double discount, int idCuoc, String time, int type) {
        this.showDialog = showDialog;
        this.money = money;
        this.discount = discount;
        this.idCuoc = idCuoc;
        this.time = time;
        this.type = type;
    }

    public int getIdCuoc() {
        return idCuoc;
    }
}
