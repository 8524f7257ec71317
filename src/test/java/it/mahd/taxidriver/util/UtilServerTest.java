/*
 * Exercises Util.scanQRCard and Util.getDistanceAndDuration against an in-process HttpServer on a
 * free loopback port. The http.proxyHost and http.proxyPort properties route plain http through
 * that server, and fleet.TlsTunnel.start carries https to it, so one handler sees every request.
 * The handler records the latest URI, token and RegisterKey headers and body, then answers with
 * the current reply and status fields. Each test sets reply or status, triggers the Util call,
 * waits for the background work and main-looper callbacks, and then compares what the server
 * recorded with what the callback collected.
 */
package it.mahd.taxidriver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import it.mahd.taxidriver.activity.FullScannerActivity;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.ResultViaRoute;

/** Util's two server jobs, against a local server reached through the JVM proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class UtilServerTest {
    /**
     * The Robolectric application is cast to DDApplication so a test can set its Token before
     * scanning.
     */
    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();
    private HttpServer server;
    // What the server saw last, and what it answers.
    private volatile String uri, body, token, registerKey;
    /**
     * These fields are written on the server's pool threads and read by the test thread, hence
     * volatile. status starts at 200 and reply at an empty JSON object until a test changes them.
     */
    private volatile int requests, status = 200;
    private volatile String reply = "{}";
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port; the real port is read back from getAddress for the proxy
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requests++;
            // https comes through fleet.TlsTunnel with the path only, plain http through the proxy with the whole URL.
            uri = exchange.getRequestURI().isAbsolute() ? exchange.getRequestURI().toString()
                    : "https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
            token = exchange.getRequestHeaders().getFirst("token");
            registerKey = exchange.getRequestHeaders().getFirst("RegisterKey");
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream stream = exchange.getRequestBody();
            // Reads the whole request body in 4 KB chunks until read returns -1, then decodes it
            // as UTF-8.
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                in.write(buffer, 0, n);
            }
            body = new String(in.toByteArray(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 reply, which differs from its
            // char count when the reply holds non-ASCII text.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        fleet.TlsTunnel.start();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once. Clearing the proxy properties keeps later tests from sending
        // requests to a port that is no longer open.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // Starts the scan as the pay screen does, then hands the scanner the card's QR text as
    // zxing-android-embedded delivers a decoded code, and waits until the check is answered.
    private Intent scan(Activity activity, String qrText) throws Exception {
        results.clear();
        // A null card is recorded as "null", so a null delivery shows up as an entry while no
        // callback at all leaves the list empty.
        Util.scanQRCard(activity, app, card -> results.add(card == null ? "null" : card));
        // The intent the shadow captured is used to build the scanner activity, as if the system
        // had launched it.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        FullScannerActivity scanner = Robolectric.buildActivity(FullScannerActivity.class, intent).setup().get();
        // If the latest dialog after the barcode result differs from this one, it is the loading
        // dialog shown while the server is asked.
        Dialog before = ShadowDialog.getLatestDialog();
        scanner.barcodeResult(new BarcodeResult(new Result(qrText, null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        // The loading dialog, when the server is asked.
        Dialog loading = ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
        // Polls for up to 10 s, idling the main looper so the result posted from the background
        // request can dismiss the dialog.
        long end = System.currentTimeMillis() + 10000;
        while (loading != null && loading.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(loading != null && loading.isShowing());
        return intent;
    }

    private static String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null if no alert dialog has been shown; otherwise the message of the most recent
        // one.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void scannedCardIsCheckedOnTheServerAndHandedBackWithItsIdAndCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.Token.setValue("tk9");
        // money 50000 and a limit far in the future make the card valid.
        reply = "{\"status\":1,\"limit\":\"2099-12-31\",\"money\":50000,\"message\":\"OK\"}";
        Intent started = scan(activity, "{\"id\":42,\"code\":\"AB12\"}");
        assertEquals(FullScannerActivity.class.getName(), started.getComponent().getClassName());
        // The scan intent carries TypeThanhToan 2.
        assertEquals(2, started.getIntExtra("TypeThanhToan", 0));
        // The https URL is rebuilt by the handler from the Host header and path, since the tunnel
        // forwards only the path.
        assertEquals("https://api.fleetco.example/device/checkqrcode", uri);
        assertEquals("tk9", token);
        JsonObject sent = gson.fromJson(body, JsonObject.class);
        assertEquals(42, sent.get("id").getAsInt());
        assertEquals("AB12", sent.get("code").getAsString());
        assertEquals(1, results.size());
        ResultSCCCardModel card = (ResultSCCCardModel) results.get(0);
        assertEquals(42, card.getId());
        assertEquals("AB12", card.getCode());
        assertEquals(50000, card.getMoney(), 0);
    }

    @Test
    public void refusedCardsGiveNullOrNoCallbackAndAMessage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String qr = "{\"id\":42,\"code\":\"AB12\"}";
        // status 1 with money 0 delivers null and shows a message.
        reply = "{\"status\":1,\"limit\":\"2099-12-31\",\"money\":0}";
        scan(activity, qr);
        assertEquals(Arrays.asList("null"), results);
        assertEquals("SCC card đã hết tiền vui lòng quét thẻ khác ", lastMessage());

        // An expired limit shows a message but calls nothing back; scan clears results first, so
        // the list is empty.
        reply = "{\"status\":1,\"limit\":\"2001-01-31\",\"money\":50000}";
        scan(activity, qr);
        assertTrue(results.isEmpty());
        assertEquals("SCC card đã hết hạn sử dụng vui lòng quét thẻ khác ", lastMessage());

        // status 0 passes the server's own message through to the dialog and delivers null.
        reply = "{\"status\":0,\"message\":\"Thẻ bị khóa\"}";
        scan(activity, qr);
        assertEquals(Arrays.asList("null"), results);
        assertEquals("Thẻ bị khóa", lastMessage());

        // HTTP 500 gives a generic error message and no callback.
        status = 500;
        scan(activity, qr);
        assertTrue(results.isEmpty());
        assertEquals("Xảy ra lỗi trong quá trình kiểm tra thẻ, xin vui lòng thử lại", lastMessage());

        // A card without id or code is refused before asking the server.
        int asked = requests;
        scan(activity, "{\"id\":0,\"code\":\"AB12\"}");
        scan(activity, "{\"id\":42,\"code\":\"\"}");
        // results is cleared by each scan, so this single "null" comes from the empty-code scan
        // alone; the unchanged request count shows that neither scan reached the server.
        assertEquals(Arrays.asList("null"), results);
        assertEquals(asked, requests);
    }

    // Waits for the route request, which runs on AsyncTask's serial executor, then delivers its
    // result on the main thread.
    private List<ResultViaRoute> route(String provider) throws Exception {
        // The config picks the provider by name and supplies API key K1, which the server should
        // receive as the RegisterKey header.
        AppConfig config = gson.fromJson("{\"mapAPIConfig\":{\"name\":\"" + provider + "\",\"apiKey\":\"K1\"}}", AppConfig.class);
        List<ResultViaRoute> routes = new ArrayList<>();
        Util.getDistanceAndDuration(config, new LatLng(21.028511, 105.804817), new LatLng(21.035250, 105.812125), routes::add);
        // A no-op FutureTask queued on the same serial executor can only run after the route
        // task's background step ends, so get with a 10 s limit serves as the wait.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return routes;
    }

    @Test
    public void vietBanDoRouteGivesDistanceDurationAndPoints() throws Exception {
        // The distance and duration arrays hold 0 followed by the leg's figures, 1234.6 m and
        // 300.4 s.
        reply = "{\"IsSuccess\":true,\"Value\":{\"Routes\":[{\"Geometry\":\"}hnbg@a`yxhEa|A}bIcgIycC\","
                + "\"ViaDistances\":[0,1234.6],\"ViaDurations\":[0,300.4]}]}}";
        List<ResultViaRoute> routes = route("VietBanDo");
        assertEquals("http://developers.vietbando.com/V2/service/PartnerPortalService.svc/rest/ViaRoute", uri);
        assertEquals("K1", registerKey);
        JsonObject sent = gson.fromJson(body, JsonObject.class);
        assertEquals(21.028511, sent.getAsJsonArray("Points").get(0).getAsJsonObject().get("Latitude").getAsDouble(), 0);
        assertEquals(105.812125, sent.getAsJsonArray("Points").get(1).getAsJsonObject().get("Longitude").getAsDouble(), 0);
        assertEquals(1, routes.size());
        JsonObject route = gson.toJsonTree(routes.get(0)).getAsJsonObject();
        // 1234.6 comes back rounded to 1235 and 300.4 to 300.
        assertEquals(1235, route.get("distance").getAsLong());
        assertEquals(300, route.get("duration").getAsLong());
        // The points start with the requested origin and end with the destination, with the
        // decoded geometry point 21.03, 105.81 between them.
        assertEquals(Arrays.asList(new LatLng(21.028511, 105.804817), new LatLng(21.03, 105.81),
                new LatLng(21.03525, 105.812125)), routes.get(0).getPoints());
    }

    @Test
    public void failedRouteGivesNullAndAnUnknownProviderNoCallback() throws Exception {
        reply = "{\"IsSuccess\":false}";
        // IsSuccess false, an empty Routes list and HTTP 500 each deliver exactly one null.
        assertEquals(Arrays.asList((ResultViaRoute) null), route("VietBanDo"));
        reply = "{\"IsSuccess\":true,\"Value\":{\"Routes\":[]}}";
        assertEquals(Arrays.asList((ResultViaRoute) null), route("VietBanDo"));
        status = 500;
        assertEquals(Arrays.asList((ResultViaRoute) null), route("VietBanDo"));
        int asked = requests;
        // An unknown provider name sends no request and never calls back.
        assertTrue(route("OpenStreetMap").isEmpty());
        assertEquals(asked, requests);
    }
}
