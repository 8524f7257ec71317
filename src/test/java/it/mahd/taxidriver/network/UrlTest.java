/*
 * Checks Url's string builders: endpoint URLs built with a Context, the image path built from a
 * file name, and createHttpGETUrl. That method appends a HttpParamsList as a query, starting it
 * with ? or continuing an existing one with &. It returns the URL unchanged for null or empty
 * params and null when the URL is null.
 */
package it.mahd.taxidriver.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fenritor.network.util.HttpParamsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlTest {

    @Test
    public void buildersJoinTheApiHostOrTheResourceHostWithTheirPaths() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("https://api.fleetco.example/device/loginmoiver3", Url.getLoginmoiver3(ctx));
        assertEquals("https://api.fleetco.example/device/uploadimage?dhId=DH7", Url.getUploadImage(ctx, "DH7"));
        assertEquals("https://api.fleetco.example/device/downloadnewapp?version=12", Url.getAutoUpdateUrl(ctx, 12));
        assertEquals("https://api.fleetco.example/device/checkqrcode", Url.checkqrcodeCard(ctx));
        // getImageUrl takes no Context. The file name goes under a fixed images path on a separate
        // resource host.
        assertEquals("http://res.fleetco.example/images/FD05/banggia_29_Vios.png.jpg",
                Url.getImageUrl("banggia_29_Vios.png.jpg"));
    }

    @Test
    public void createHttpGETUrlStartsTheQueryWithAQuestionMarkAndJoinsTheRestWithAmpersands() {
        HttpParamsList params = new HttpParamsList().put("sn", "A1").put("page", 2).put("q", "a b");
        // Values are form-encoded, so the space becomes +, and the int 2 is written as "2".
        assertEquals("http://h/p?sn=A1&page=2&q=a+b", Url.createHttpGETUrl("http://h/p", params));
    }

    @Test
    public void createHttpGETUrlContinuesAnExistingQueryAndKeepsTheUrlWithoutParameters() {
        // The URL already has a query, so the params follow with & and v=1 stays first.
        assertEquals("http://h/p?v=1&sn=A1&page=2",
                Url.createHttpGETUrl("http://h/p?v=1", new HttpParamsList().put("sn", "A1").put("page", "2")));
        assertEquals("http://h/p", Url.createHttpGETUrl("http://h/p", null));
        assertEquals("http://h/p", Url.createHttpGETUrl("http://h/p", new HttpParamsList()));
        // a missing url fails inside the try and gives null
        assertNull(Url.createHttpGETUrl(null, HttpParamsList.putQuick("sn", "A1")));
    }
}
