package it.mahd.taxidriver.model;

/**
 * The server's prices for a distance, one per car model and seat count.
 */
public class UpdatePrice {
    /**
     * This is null on a fresh object, so check it before iterating.
     */
    private Prices[] prices;

    public Prices[] getPrices() {
        return prices;
    }
}
