package it.mahd.taxidriver.model;

import java.util.Comparator;

/**
 * The server's answer about an SCC card: status 1 is a valid card, with its balance and expiry
 * date (limit). The server does not echo the card; update takes its id and code from the scan.
 */
public class ResultSCCCardModel {
    private int status;
    private String message;
    private int id;
    private String code;
    private double money;
    /**
     * This is kept as the server's text and not parsed here.
     */
    private String limit;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public double getMoney() {
        return money;
    }

    public String getLimit() {
        return limit;
    }

    /**
     * Keeps the scanned card's id and code with this answer, so the card can be paid with later.
     */
    public void update(QRCodeCardModel card) {
        // This replaces whatever id and code the reply held, so the scanned card is what gets paid
        // with.
        id = card.getId();
        code = card.getCode();
    }

    /**
     * Orders cards by balance, smallest first, so the smaller balances are spent first.
     */
    public static class ResultSCCCardComparator implements Comparator<ResultSCCCardModel> {
        @Override
        public int compare(ResultSCCCardModel a, ResultSCCCardModel b) {
            // Double.compare gives a total order even for NaN, and it places -0.0 before 0.0.
            // Equal balances return 0, so their relative order is left to the sort used.
            return Double.compare(a.getMoney(), b.getMoney());
        }
    }
}
