/*
 * Runs the app's network classes against an in-process HttpServer on a free local port. Plain http
 * reaches it through the http.proxyHost and http.proxyPort system properties, and https through
 * fleet.TlsTunnel. The handler records the method, full URI, Content-Type, token header and body
 * into fields the tests assert on. It answers with the status and reply fields after sleeping
 * delay ms and moving Robolectric's clock by answerTime ms. Async tasks go through run, which
 * waits for the background work and then drains the main looper so listeners have fired before any
 * assertion.
 */
package it.mahd.taxidriver.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;

import com.fenritor.network.util.HttpParamsList;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The network classes against a local server reached through the JVM proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The Robolectric application gives the Context that the Url builders and the tasks take.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    // What the server saw last, and what it answers.
    private volatile String method, uri, body, contentType, token;
    /**
     * Each test starts from a 200 answer with this JSON. JUnit makes a new instance per test, so
     * changes to status, reply or delay do not reach the next test.
     */
    private volatile int status = 200;
    private volatile byte[] reply = "{\"status\":1}".getBytes(StandardCharsets.UTF_8);
    /**
     * delay is a real sleep before answering and drives the timeouts. answerTime only moves the
     * app's clock and drives the measured ping time. Both start at 0.
     */
    private volatile long delay, answerTime;
    /**
     * The listeners write these on the main looper, and the test reads them after run returns.
     */
    private String result;
    private Bitmap bitmap;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets each exchange run on its own thread, so one that is sleeping does not
        // hold up the next.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            // https comes through fleet.TlsTunnel with the path only, plain http through the proxy with the whole URL.
            uri = exchange.getRequestURI().isAbsolute() ? exchange.getRequestURI().toString()
                    : "https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            token = exchange.getRequestHeaders().getFirst("token");
            // The body is read before the sleep, so it is recorded even when the client stops
            // waiting.
            body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            try {
                Thread.sleep(delay);
                // The app's clock is Robolectric's: it moves by the answer time given.
                ShadowSystemClock.advanceBy(Duration.ofMillis(answerTime));
            } catch (InterruptedException e) {
                // On interruption the exchange gets no answer at all.
                return;
            }
            // The length sent is the reply's byte count, whatever the status.
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The properties are set only after start, once the chosen port is known; http URLs are
        // then sent here as proxy requests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        fleet.TlsTunnel.start();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, and clearing the properties keeps later http from being routed
        // to a closed port.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Reads to the end of the stream in 4096-byte chunks and copies only the n bytes each read
     * returned.
     */
    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // Runs the task as the app does, waits for its background work, then lets the main thread
    // deliver the result.
    private void run(AsyncTask<String, ?, ?> task, String... args) throws Exception {
        // get waits up to 10 s for the background work and fails the test with a TimeoutException
        // beyond that.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args).get(10, TimeUnit.SECONDS);
        // The result is delivered on the main looper, which Robolectric runs only when idled, so
        // without this line the listeners would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getSendsParamsAsQueryAndHandsBackTheReply() throws Exception {
        // Book.15.java:584 form: 4 arguments, then setOnResultListener.
        RequestServer request = new RequestServer(1, new HttpParamsList().put("token", "t1"), null,
                new HttpParamsList().put("sdt", "0901").put("imei", "35"));
        // The listener keeps the reply text so it can be compared with the server's answer.
        request.setOnResultListener(r -> result = r);
        run(request, Url.getConfig(context));
        assertEquals("GET", method);
        // Params go into the query in the order they were put, sdt then imei. The first list
        // arrives as the token header, not in the query.
        assertEquals("https://api.fleetco.example/device/getconfig?sdt=0901&imei=35", uri);
        assertEquals("t1", token);
        assertEquals("{\"status\":1}", result);

        // Util.java:1336: method 0 with nothing to post and a timeout reads the url.
        result = null;
        // This URL is plain http, so it goes through the proxy and is recorded exactly as given.
        run(new RequestServer(0, null, null, null, 20000, r -> result = r), "http://maps.example/directions?origin=1");
        assertEquals("GET", method);
        assertEquals("http://maps.example/directions?origin=1", uri);
        assertEquals("{\"status\":1}", result);
    }

    @Test
    public void postSendsTheBodyAsJsonOrTheParamsAsAForm() throws Exception {
        // Book.10.java:236: a JSON body with params, which go in the query string.
        run(new RequestServer(0, new HttpParamsList().put("token", "t2"), "{\"distance\":5}",
                new HttpParamsList().put("model", "Vios").put("idCuoc", 7), r -> result = r), Url.getPrice(context));
        // Method code 0 with a body posts it, and the first list again becomes headers.
        assertEquals("POST", method);
        // The params still go into the query string, after the URL and in insertion order.
        assertEquals(Url.getPrice(context) + "?model=Vios&idCuoc=7", uri);
        assertEquals("application/json", contentType);
        assertEquals("t2", token);
        assertEquals("{\"distance\":5}", body);
        assertEquals("{\"status\":1}", result);

        // No body: the params are posted as a form.
        run(new RequestServer(0, null, null, new HttpParamsList().put("sdt", "09 01").put("imei", "a&b"), r -> result = r),
                Url.getConfig(context));
        assertEquals("POST", method);
        assertEquals(Url.getConfig(context), uri);
        assertEquals("application/x-www-form-urlencoded", contentType);
        // Form encoding turns the space into + and the ampersand into %26, so one value cannot
        // split into extra fields. Without a body, the uri above has no query.
        assertEquals("sdt=09+01&imei=a%26b", body);
    }

    @Test
    public void failureGivesNull() throws Exception {
        // Setting result to "unset" first makes a listener called with null distinct from one
        // never called, which would leave "unset".
        result = "unset";
        status = 500;
        // A 500 status makes the listener get null instead of the error body.
        run(new RequestServer(1, null, null, null, r -> result = r), Url.getConfig(context));
        assertNull(result);

        // No answer within the timeout.
        result = "unset";
        status = 200;
        // The handler sleeps 1500 ms against a 300 ms timeout, so the read times out and null is
        // delivered.
        delay = 1500;
        run(new RequestServer(0, null, "{}", null, 300, r -> result = r), Url.getConfig(context));
        assertNull(result);
    }

    /**
     * This model is posted as the request body. Its Gson JSON is compared with what the server
     * read.
     */
    public static class Login {
        String user = "u1";
        int socho = 4;
    }

    @Test
    public void webApiManagerPostsTheModelAndReadsTheJsonReply() throws Exception {
        // The reply's own status is the string "0", yet isOK is expected to be true. So isOK here
        // does not follow that field, and the cases below show it turns false on an HTTP error or
        // a non-JSON body.
        reply = "{\"status\":\"0\",\"message\":\"sai\"}".getBytes(StandardCharsets.UTF_8);
        // putQuick starts a list with one pair. Both content-type and token are sent as request
        // headers.
        HttpParamsList headers = HttpParamsList.putQuick("content-type", "application/json").put("token", "t3");
        ServerResult serverResult = WebApiManager.requestPostServer(context, Url.getConfig(context), headers, new Login(), 20000);
        assertEquals("POST", method);
        assertEquals(Url.getConfig(context), uri);
        assertEquals("t3", token);
        assertEquals(new Gson().toJson(new Login()), body);
        assertTrue(serverResult.isOK());
        assertEquals("sai", serverResult.content.getString("message"));

        // Not OK: an HTTP error, a reply that is not JSON.
        status = 500;
        assertFalse(WebApiManager.requestPostServer(context, Url.getConfig(context), headers, new Login(), 20000).isOK());
        // The status is reset to 200 so that only the non-JSON body can make the last call fail.
        status = 200;
        reply = "<html>".getBytes(StandardCharsets.UTF_8);
        assertFalse(WebApiManager.requestPostServer(context, Url.getConfig(context), headers, new Login(), 20000).isOK());
    }

    @Test
    public void downloadTextGetsTheText() throws Exception {
        // The reply is plain text and comes back unchanged, with no JSON parsing.
        reply = "{\"MapAPIConfig\":{}}".getBytes(StandardCharsets.UTF_8);
        run(new DownloadText(new DownloadText.ResultServerInterface() {
            @Override
            public void OnResultListener(String r) {
                result = r;
            }
        }), Url.getImageUrl("DriverAppConfig.json.jpg"));
        assertEquals("GET", method);
        // The image URL is plain http, so it reaches the server through the proxy as an absolute
        // URL.
        assertEquals("http://res.fleetco.example/images/FD05/DriverAppConfig.json.jpg", uri);
        assertEquals("{\"MapAPIConfig\":{}}", result);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downLoadImageDecodesTheImageOrGivesNull() throws Exception {
        // NATIVE graphics mode makes compress and decode work on real pixels, so this 3 by 2 red
        // PNG decodes back with its size and colour.
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        reply = png.toByteArray();
        DownLoadImage.DownloadImageListener listener = b -> bitmap = b;
        // The second argument is the driver id, which appears in the request as DriverId=42.
        run(new DownLoadImage(context, listener), Url.getAvata(context), "42");
        assertEquals("https://api.fleetco.example/driver/getavata?DriverId=42", uri);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(1, 1));

        // Bytes that are no image make decoding fail, and the listener gets null, which replaces
        // the earlier bitmap.
        reply = "not an image at all".getBytes(StandardCharsets.UTF_8);
        run(new DownLoadImage(context, listener), Url.getAvata(context), "42");
        assertNull(bitmap);
    }

    @Test
    public void pingServerReportsTheAnswerTimeTimeoutAndWaiting() throws Exception {
        // Results arrive on PingServer's own thread, so a blocking queue hands them over. A poll
        // that runs out of time returns null, and unboxing that null fails the test.
        BlockingQueue<Long> results = new LinkedBlockingQueue<>();
        PingServer pingServer = new PingServer(Url.getConfig(context));
        pingServer.setOnPingServerResult(results::add);
        try {
            // The handler moves Robolectric's clock by 200 ms while answering, so the measured
            // time is exactly 200 with no real wait.
            answerTime = 200;
            pingServer.start();
            assertEquals(200L, (long) results.poll(5, TimeUnit.SECONDS));
            assertEquals(Url.getConfig(context), uri);

            answerTime = 0;
            // A real 4000 ms sleep with the clock held still must be reported as
            // PingServer.TIMEOUT within 6 s, so the ping gives up before the handler answers.
            delay = 4000;
            pingServer.start();
            assertEquals(PingServer.TIMEOUT, (long) results.poll(6, TimeUnit.SECONDS));

            // With the server stopped the connection fails outright, and this is reported as
            // WAITING rather than TIMEOUT.
            server.stop(0);
            pingServer.start();
            assertEquals(PingServer.WAITING, (long) results.poll(5, TimeUnit.SECONDS));
        } finally {
            // stop sits in finally so pinging ends even when an assertion fails.
            pingServer.stop();
        }
    }
}
