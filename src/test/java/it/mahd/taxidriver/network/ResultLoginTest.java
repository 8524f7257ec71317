package it.mahd.taxidriver.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultLoginTest {
    /**
     * A new ResultLogin must start at -1 so an unanswered login reads as failure.
     */
    @Test
    public void withoutAReplyTheFlagMeansNetworkFailure() {
        // LoginActivity shows the server/network error only for flag -1.
        assertEquals(-1, new ResultLogin().getFlag());
    }
}
