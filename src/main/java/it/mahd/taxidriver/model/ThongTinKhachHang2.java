package it.mahd.taxidriver.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import it.mahd.taxidriver.network.TaxiModel;

/**
 * The part of a customer's order that holds its id and drop-off points.
 */
public class ThongTinKhachHang2 {
    /**
     * This is keyed by TaxiModel.ID. Changing that constant changes which JSON key fills id.
     */
    @SerializedName(TaxiModel.ID)
    private int id;
    private List<Location> dsDiemTra;

    public int getId() {
        return id;
    }

    public List<Location> getDsDiemTra() {
        return dsDiemTra;
    }
}
