package it.mahd.taxidriver.model;

/**
 * A scanned SCC card: its id and code. Sent to the server as JSON to check the card, and to pay.
 */
public class QRCodeCardModel {
    private int id;
    private String code;

    /**
     * The id and code come from a server answer. ResultSCCCardModel.update copies them the other
     * way.
     */
    public QRCodeCardModel(ResultSCCCardModel card) {
        id = card.getId();
        code = card.getCode();
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
