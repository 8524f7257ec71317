package it.mahd.taxidriver.model;

/**
 * The end-of-trip meter update sent to the server: the amount the driver takes (0 for a
 * contract trip), the meter's actual fare and the distance (metres). The code does not name the
 * other four values; the caller always passes 0, false, 0 and true for them (id, stop, timeWait,
 * end here).
 */
public class UpdateTaxiMeterVer2 {
    private int money;
    private int id;
    private boolean stop;
    private int timeWait;
    private int tienThucTe;
    private int distance;
    private boolean end;

    /**
     * The constructor takes seven positional arguments, with timeWait, tienThucTe and distance as
     * three ints in a row. Swapping any of them compiles but sends the wrong values.
     */
    public UpdateTaxiMeterVer2(int money, int id, boolean stop, int timeWait, int tienThucTe, int distance, boolean end) {
        this.money = money;
        this.id = id;
        this.stop = stop;
        this.timeWait = timeWait;
        this.tienThucTe = tienThucTe;
        this.distance = distance;
        this.end = end;
    }
}
