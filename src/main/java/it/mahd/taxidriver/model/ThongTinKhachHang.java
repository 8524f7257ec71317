/*
 * A read-only order: each field has a getter and none has a setter, so values come only from
 * deserialization; the id and the drop-off list come from ThongTinKhachHang2.
 */
package it.mahd.taxidriver.model;

import java.util.ArrayList;

import it.mahd.taxidriver.network.ConditionModel;

/**
 * A customer's order: pick-up and drop-off, estimated money and distance (metres), the
 * discount (isselloff, ispercent, moneyselloff, selloffcode, condition) and the route tariff.
 */
public class ThongTinKhachHang extends ThongTinKhachHang2 {
    private String name;
    private String phone;
    private String note;
    private String description;
    /**
     * The pick-up is a Location, while the drop-off is an End, a separate type that has only lat,
     * lng and addr getters.
     */
    private Location location;
    private End end;
    private double money;
    private double distance;
    /**
     * The getters are named getIsselloff and getIspercent, not isIsselloff and isIspercent.
     */
    private boolean isselloff;
    private boolean ispercent;
    private double moneyselloff;
    private String selloffcode;
    /**
     * getCondition returns this list itself, so changing it changes the order; it is null when the
     * key is missing.
     */
    private ArrayList<ConditionModel> condition;
    /**
     * The tariff id and the tariff object are stored separately, and nothing here checks that they
     * match.
     */
    private int idBangGiaTuyen;
    private BangGiaTuyen bangGiaTuyen;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getNote() {
        return note;
    }

    public String getDescription() {
        return description;
    }

    public Location getLocation() {
        return location;
    }

    public End getEnd() {
        return end;
    }

    public double getMoney() {
        return money;
    }

    public double getDistance() {
        return distance;
    }

    public boolean getIsselloff() {
        return isselloff;
    }

    public boolean getIspercent() {
        return ispercent;
    }

    public double getMoneyselloff() {
        return moneyselloff;
    }

    public String getSelloffcode() {
        return selloffcode;
    }

    public ArrayList<ConditionModel> getCondition() {
        return condition;
    }

    public int getIdBangGiaTuyen() {
        return idBangGiaTuyen;
    }

    public BangGiaTuyen getBangGiaTuyen() {
        return bangGiaTuyen;
    }
}
