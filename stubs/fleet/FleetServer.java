// Stand-in for the fleet's own server (sign-in, later dispatch), which can't be had here: a local HTTP server
// the app reaches through the JVM proxy settings, answering from the accounts in its data file and the request.
package fleet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import vietbando.VietBanDo;

public class FleetServer {
    private final HttpServer server;
    private final JsonObject data;
    // Tokens handed out, with the user each was given to.
    private final Map<String, String> tokens = new HashMap<>();
    private VietBanDo vietBanDo;

    private FleetServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Loads the data file, starts on an ephemeral port and points the JVM's HTTP proxy at it. */
    public static FleetServer start(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        FleetServer fleetServer = new FleetServer(JsonParser.parseString(text).getAsJsonObject());
        fleetServer.vietBanDo = new VietBanDo("stubs/vietbando/places.json");
        fleetServer.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(fleetServer.getPort()));
        return fleetServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // Requests come as through a proxy (absolute URI); the path picks the answer.
    private void handle(HttpExchange exchange) throws IOException {
        if (VietBanDo.HOST.equals(exchange.getRequestHeaders().getFirst("Host"))) {
            vietBanDo.handle(exchange);
            return;
        }
        JsonObject reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/api/AuthenticalDevice/Login3":
                reply = login(body(exchange));
                break;
            case "/device/loginmoiver3":
                reply = loginKdv(body(exchange));
                break;
            case "/device/gettoken":
                reply = getToken(body(exchange));
                break;
            case "/device/quenmatkhau":
                reply = forgotPassword(query(exchange));
                break;
            case "/device/admincheck":
                reply = adminCheck(query(exchange));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // A driver's sign-in; the distance-check shape also carries the company and the phone's position.
    private JsonObject login(JsonObject request) {
        JsonObject account = account(text(request, "user"), text(request, "password"), false);
        if (account == null) {
            return refused("Sai tài khoản hoặc mật khẩu");
        }
        if (!text(account, "imei").equals(text(request, "imei"))) {
            return refused("Không tìm thấy thiết bị");
        }
        if (!text(account, "sotai").equals(text(request, "sotai"))) {
            return refused("Sai số tài");
        }
        if (request.has("macongty")) {
            if (!text(account, "macongty").equals(text(request, "macongty"))) {
                return refused("Sai mã công ty");
            }
            JsonObject position = data.getAsJsonObject("companyPosition");
            if (distance(position.get("lat").getAsDouble(), position.get("lng").getAsDouble(),
                    request.get("lat").getAsDouble(), request.get("lng").getAsDouble())
                    > position.get("radius").getAsDouble()) {
                return refused("Xe không ở trong khu vực của công ty");
            }
        }
        JsonObject reply = accepted(newToken(text(account, "user")));
        for (Entry<String, JsonElement> entry : account.getAsJsonObject("car").entrySet()) {
            reply.add(entry.getKey(), entry.getValue());
        }
        reply.addProperty("sotai", text(account, "sotai"));
        return reply;
    }

    // A KDV account's sign-in; the server gives the số tài.
    private JsonObject loginKdv(JsonObject request) {
        JsonObject account = account(text(request, "user"), text(request, "password"), true);
        if (account == null) {
            return refused("Sai tài khoản hoặc mật khẩu");
        }
        if (!text(account, "macongty").equals(text(request, "macongty"))) {
            return refused("Sai mã công ty");
        }
        JsonObject reply = accepted(newToken(text(account, "user")));
        reply.addProperty("sotai", text(account, "sotai"));
        return reply;
    }

    // A new token for a device registered to the user in that company.
    private JsonObject getToken(JsonObject request) {
        JsonObject account = driver(text(request, "user"));
        if (account == null || !text(account, "imei").equals(text(request, "imei"))
                || !text(account, "macongty").equals(text(request, "macongty"))) {
            return status(0, "Không tìm thấy thiết bị");
        }
        return status(1, newToken(text(account, "user")));
    }

    // The password goes to the driver by SMS; the stand-in sends none.
    private JsonObject forgotPassword(Map<String, String> params) {
        if (driver(params.get("sdt")) == null) {
            return status(0, "Số điện thoại chưa được đăng ký");
        }
        return status(1, "Mật khẩu sẽ được gửi đến số điện thoại của bạn");
    }

    private JsonObject adminCheck(Map<String, String> params) {
        if (!text(data, "adminPassword").equals(params.get("password"))) {
            return status(0, "Sai mật khẩu admin");
        }
        return status(1, newToken("admin"));
    }

    private JsonObject account(String user, String password, boolean kdv) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (isKdv(account) == kdv && text(account, "user").equals(user)
                    && text(account, "password").equals(password)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject driver(String user) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (!isKdv(account) && text(account, "user").equals(user)) {
                return account;
            }
        }
        return null;
    }

    private static boolean isKdv(JsonObject account) {
        return account.has("kdv") && account.get("kdv").getAsBoolean();
    }

    private String newToken(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    // Sign-in replies carry the status as a string (the app reads it with getString).
    private static JsonObject accepted(String token) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        reply.addProperty("message", token);
        return reply;
    }

    private static JsonObject refused(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "0");
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject status(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    // Great-circle distance in metres between two points given in degrees.
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
