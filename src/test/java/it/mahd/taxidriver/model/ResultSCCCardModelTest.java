/*
 * Tests ResultSCCCardModel read with Gson. After a check reply that carries no id or code, update
 * copies both from the scanned QRCodeCardModel, and a QRCodeCardModel made from the card keeps
 * them through a JSON round trip. ResultSCCCardComparator orders cards by ascending money.
 */
package it.mahd.taxidriver.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ResultSCCCardModelTest {
    private final Gson gson = new Gson();

    /**
     * Builds a card only from the given JSON, as a server reply arrives.
     */
    private ResultSCCCardModel card(String json) {
        return gson.fromJson(json, ResultSCCCardModel.class);
    }

    @Test
    public void checkedCardKeepsTheScannedIdAndCodeForPayment() {
        // scan -> check (the reply has no id or code) -> update -> the card's QR JSON for payment
        QRCodeCardModel scanned = gson.fromJson("{\"id\":42,\"code\":\"AB12\"}", QRCodeCardModel.class);
        ResultSCCCardModel checked = card("{\"status\":1,\"money\":50000,\"limit\":\"31/12/2030\"}");
        // Without this call the reply's id and code stay unset, and the payment JSON below would
        // carry neither.
        checked.update(scanned);

        assertEquals(42, checked.getId());
        assertEquals("AB12", checked.getCode());
        assertEquals(50000, checked.getMoney(), 0);
        // Serializes a QRCodeCardModel made from the checked card and reads it back, so the
        // assertions see what would be sent.
        QRCodeCardModel paid = gson.fromJson(gson.toJson(new QRCodeCardModel(checked)), QRCodeCardModel.class);
        assertEquals(42, paid.getId());
        assertEquals("AB12", paid.getCode());
    }

    @Test
    public void comparatorPutsSmallerBalancesFirst() {
        ResultSCCCardModel big = card("{\"id\":1,\"money\":90000}");
        ResultSCCCardModel small = card("{\"id\":2,\"money\":10000}");
        // The fractional balance 20000.5 lies between 10000 and 90000, so the sorted order must be
        // 10000, 20000.5, 90000.
        ResultSCCCardModel middle = card("{\"id\":3,\"money\":20000.5}");
        List<ResultSCCCardModel> cards = new ArrayList<>(Arrays.asList(big, small, middle));

        Collections.sort(cards, new ResultSCCCardModel.ResultSCCCardComparator());

        assertEquals(Arrays.asList(small, middle, big), cards);
    }
}
