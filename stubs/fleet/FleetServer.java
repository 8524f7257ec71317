// Stand-in for the fleet's own server (sign-in, dispatch, payments, resources), which can't be had here: a local HTTP server
// the app reaches through the JVM proxy settings, answering from its data files, each driver's state and the request.
package fleet;

import com.google.gson.JsonArray;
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.UUID;

import vietbando.VietBanDo;

public class FleetServer {
    private static final String RESOURCE_HOST = "res.fleetco.example";
    // The command a reply gives for each state (TaxiModel's mapping of commands to states, reversed).
    private static final int[] COMMAND_OF_STATE = {0, 1, 5, 2, 15, 3, 4};
    private final HttpServer server;
    private final JsonObject data;
    // Tokens handed out, with the user each was given to.
    private final Map<String, String> tokens = new HashMap<>();
    private VietBanDo vietBanDo;
    // The drivers' states, by user, from their first request or dispatch.
    private final Map<String, Driver> drivers = new HashMap<>();
    // The folder of the data file, which holds the other data files.
    private Path dir;
    private volatile boolean answering = true;
    private int orders;
    private long queueTickets;

    private FleetServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            if (VietBanDo.HOST.equals(exchange.getRequestHeaders().getFirst("Host"))) {
                vietBanDo.handle(exchange);
            } else if (answering) {
                handle(exchange);
            } else {
                answer(exchange, 503, null);
            }
        });
    }

    /** Loads the data file, starts on an ephemeral port and points the JVM's HTTP proxy (and TlsTunnel's https) at it. */
    public static FleetServer start(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        FleetServer fleetServer = new FleetServer(JsonParser.parseString(text).getAsJsonObject());
        fleetServer.vietBanDo = new VietBanDo("stubs/vietbando/places.json");
        fleetServer.dir = Paths.get(dataFile).toAbsolutePath().getParent();
        fleetServer.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(fleetServer.getPort()));
        TlsTunnel.start();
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

    /** While false, every request to the fleet is answered 503 (the app gets no reply). */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /**
     * Offers a customer to the drivers named that are free or in the queue (state 4, NHAN_DIEU_XE):
     * the first to accept gets the order, and an offer not taken within the config's countdown is
     * withdrawn. promotion names an entry of the data file's promotions (or null), route one of its
     * routes (or 0). Returns the order's id.
     */
    public synchronized int dispatch(String pickup, double pickupLat, double pickupLng, String destination,
            double destLat, double destLng, String name, String phone, String note, String promotion, int route,
            String... users) {
        JsonObject order = new JsonObject();
        order.addProperty("Id", ++orders);
        order.addProperty("name", name);
        order.addProperty("phone", phone);
        order.addProperty("note", note);
        order.add("location", place(pickup, pickupLat, pickupLng));
        order.add("end", place(destination, destLat, destLng));
        double metres = distance(pickupLat, pickupLng, destLat, destLng);
        order.addProperty("distance", Math.round(metres));
        order.addProperty("money", fare(metres));
        if (promotion != null) {
            for (Entry<String, JsonElement> entry : data.getAsJsonObject("promotions").getAsJsonObject(promotion).entrySet()) {
                order.add(entry.getKey(), entry.getValue());
            }
        }
        if (route != 0) {
            order.addProperty("idBangGiaTuyen", route);
            order.add("bangGiaTuyen", data.getAsJsonObject("routes").get(String.valueOf(route)));
        }
        for (String user : users) {
            Driver driver = driverState(user);
            if (driver.state == 1 || driver.state == 3) {
                driver.before = driver.state;
                driver.state = 4;
                driver.order = order;
                driver.offered = System.currentTimeMillis();
                driver.dispatched++;
            }
        }
        return orders;
    }

    /** Adds a drop-off point to an order offered or taken (its dsDiemTra, in the order added). */
    public synchronized void addStop(int order, String addr, double lat, double lng) {
        for (Driver driver : drivers.values()) {
            if (driver.order != null && driver.order.get("Id").getAsInt() == order) {
                if (!driver.order.has("dsDiemTra")) {
                    driver.order.add("dsDiemTra", new JsonArray());
                }
                driver.order.getAsJsonArray("dsDiemTra").add(place(addr, lat, lng));
                return;
            }
        }
    }

    /**
     * A notice for the driver, command 33 or 34 (its text in Message), sent until the device sends 0, or 35
     * (Message holds it as JSON), sent once: the app answers 35 with nothing.
     */
    public synchronized void notice(String user, int command, String text) {
        Driver driver = driverState(user);
        driver.notice = command;
        driver.noticeText = text;
        driver.noticeTime = String.valueOf(System.currentTimeMillis());
    }

    /** The car's meter is lost (MatDongHo) or back. */
    public synchronized void setMeterLost(String user, boolean lost) {
        driverState(user).meterLost = lost;
    }

    /** The car's infrared passenger sensor (thongTinDinhVi.IR): true with a passenger aboard, false without, null for no reading. */
    public synchronized void setIR(String user, Boolean ir) {
        driverState(user).ir = ir;
    }

    /** The dispatcher locks the driver's car (KhoaTai) or unlocks it. */
    public synchronized void setLocked(String user, boolean locked) {
        driverState(user).locked = locked;
    }

    // The end of a trip and its payment. A payment waits under its trip's id with the code the
    // customer is sent; it stays unpaid until the customer's side pays (customerPays).
    private final Map<Integer, Payment> payments = new HashMap<>();
    // The SCC cards' balances, by card id, from the data file's cards as they are spent.
    private final Map<Integer, Double> balances = new HashMap<>();
    private final Random random = new Random();

    private static final class Payment {
        final String transaction;
        final String code;
        boolean paid;

        Payment(String transaction, String code) {
            this.transaction = transaction;
            this.code = code;
        }
    }

    /** The car's meter is hired by its own key, with no order: a walk-in customer (command 102). */
    public synchronized void hire(String user) {
        command(driverState(user), 102);
    }

    /** The car's meter is set vacant by its own key: the trip it carries is over (state 6 to 1), paid or not. */
    public synchronized void vacate(String user) {
        Driver driver = driverState(user);
        if (driver.state == 6) {
            free(driver);
        }
    }

    /** What the customer's phone shows for a trip's payment, its QR text {"id","code"}, or null. */
    public synchronized String paymentCode(int trip) {
        Payment payment = payments.get(trip);
        return payment == null ? null : "{\"id\":\"" + payment.transaction + "\",\"code\":\"" + payment.code + "\"}";
    }

    /** The customer pays the trip's payment on their side (SCC online). */
    public synchronized void customerPays(int trip) {
        payments.get(trip).paid = true;
    }

    // The requests of the end of a trip and its payment, by path.
    private JsonObject payment(Driver driver, HttpExchange exchange) throws IOException {
        if (driver == null) {
            return null;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange);
        JsonObject request = exchange.getRequestMethod().equals("GET") ? null : body(exchange);
        switch (path) {
            case "/device/getprice": // the car's tariffs for the distance driven
                double km = Double.parseDouble(text(request, "distance")) / 1000;
                JsonArray prices = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("prices")) {
                    JsonObject tariff = element.getAsJsonObject();
                    String name = text(tariff, "modelName");
                    if (name.substring(0, name.length() - 1).equals(params.get("model"))) {
                        JsonObject price = new JsonObject();
                        price.addProperty("modelName", name);
                        price.add("sheat", tariff.get("sheat"));
                        price.addProperty("money", Math.round(tariff.get("open").getAsDouble() + tariff.get("perKm").getAsDouble() * km));
                        prices.add(price);
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("prices", prices);
                return reply;
            case "/device/updatetaximeter": // the meter's end values: the trip is over
                if (driver.state != 6) {
                    return status(1, "Không có cuốc xe đang chạy");
                }
                free(driver);
                return status(2, "Đã kết thúc cuốc xe");
            case "/device/updatetaximeterVer2": // the fare of the order carried, to be paid online
                if (driver.state != 6 || driver.order == null) {
                    return status(1, "Không có cuốc xe đang chạy");
                }
                ask(driver.order.get("Id").getAsInt());
                return status(2, "Đã cập nhật cước, chờ khách thanh toán");
            case "/device/taocuocvanglaiCotienthucte": // a walk-in trip with its actual fare
                if (driver.state != 6 || driver.order != null) {
                    return status(0, "Không có cuốc khách vãng lai");
                }
                boolean online = data.getAsJsonArray("sccOnline").contains(request.get("sdtKhachHang"));
                JsonObject trip = status(1, online ? "Đã tạo cuốc xe" : "Số điện thoại chưa đăng ký SCC online");
                trip.addProperty("idCuoc", ++orders);
                trip.add("soTien", request.get("soTien"));
                trip.addProperty("soTienKhuyenMaiDaTinh", 0);
                trip.addProperty("thanhToanOnline", online);
                if (online) {
                    ask(orders);
                }
                return trip;
            case "/device/xacthucthanhtoan": // the transaction and code the driver has from the customer
                Payment payment = payments.get(Integer.valueOf(params.get("cuocId")));
                if (payment == null || !payment.transaction.equals(params.get("idGiaoDich"))) {
                    return status(0, "Không tìm thấy giao dịch");
                }
                if (!payment.code.equals(params.get("code"))) {
                    return status(0, "Sai mã thanh toán");
                }
                return payment.paid ? status(1, "Thanh toán thành công") : status(0, "Khách hàng chưa thanh toán");
            case "/device/nhantinsmsxacthuc":
                return payments.containsKey(Integer.valueOf(params.get("idCuoc")))
                        ? status(1, "Đã gửi lại mã thanh toán cho khách hàng") : status(0, "Không tìm thấy giao dịch");
            case "/device/checkqrcode":
                return card(request.get("id").getAsInt(), text(request, "code"));
            case "/device/thanhtoanqrcode": // the cards, which must hold the fare between them (no promotion taken off)
                List<JsonObject> cards = new ArrayList<>();
                double total = 0;
                for (JsonElement element : request.getAsJsonArray("qrCode")) {
                    JsonObject scanned = JsonParser.parseString(element.getAsString()).getAsJsonObject();
                    JsonObject card = card(scanned.get("id").getAsInt(), text(scanned, "code"));
                    if (card.get("status").getAsInt() != 1) {
                        return card;
                    }
                    cards.add(card);
                    total += card.get("money").getAsDouble();
                }
                double due = request.get("soTien").getAsDouble();
                if (driver.state != 6 || total < due) {
                    return status(0, total < due ? "Số dư các thẻ không đủ thanh toán" : "Không có cuốc xe đang chạy");
                }
                for (JsonObject card : cards) {
                    double spent = Math.min(due, card.get("money").getAsDouble());
                    balances.put(card.get("id").getAsInt(), card.get("money").getAsDouble() - spent);
                    due -= spent;
                }
                return status(1, "Thanh toán thành công");
            default: // GetQrCodeVietel: the QR the customer pays with in Viettel Pay
                if (driver.state != 6) {
                    return status(0, "Không có cuốc xe đang chạy");
                }
                JsonObject qr = status(1, "Đã tạo mã thanh toán");
                qr.addProperty("code", "viettelpay|" + text(driver.account, "macongty") + "|" + request.get("cuocId").getAsInt()
                        + "|" + request.get("soTien").getAsInt() + "|" + UUID.randomUUID().toString().substring(0, 8));
                return qr;
        }
    }

    // A payment asked of the customer: a transaction and a six-digit code.
    private void ask(int trip) {
        payments.put(trip, new Payment("GD" + trip + String.format("%04d", random.nextInt(10000)), String.format("%06d", random.nextInt(1000000))));
    }

    // An SCC card of the data file with its balance, or a refusal.
    private JsonObject card(int id, String code) {
        for (JsonElement element : data.getAsJsonArray("sccCards")) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("id").getAsInt() == id && text(card, "code").equals(code)) {
                JsonObject reply = card.deepCopy();
                reply.addProperty("status", 1);
                reply.addProperty("message", "Thẻ hợp lệ");
                reply.addProperty("money", balances.getOrDefault(id, card.get("money").getAsDouble()));
                return reply;
            }
        }
        return status(0, "Thẻ không hợp lệ");
    }

    // Requests come as through a proxy (absolute URI), or through TlsTunnel (path only); the path picks the answer.
    private synchronized void handle(HttpExchange exchange) throws IOException {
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
            case "/device/taxiVer4":
                reply = sync(signedIn(exchange), body(exchange));
                break;
            case "/device/getconfig":
                reply = signedIn(exchange) == null ? null : data.getAsJsonObject("config");
                break;
            case "/device/getprice":
            case "/device/updatetaximeter":
            case "/device/updatetaximeterVer2":
            case "/device/taocuocvanglaiCotienthucte":
            case "/device/xacthucthanhtoan":
            case "/device/nhantinsmsxacthuc":
            case "/device/checkqrcode":
            case "/device/thanhtoanqrcode":
            case "/api/Device/GetQrCodeVietel":
                reply = payment(signedIn(exchange), exchange);
                break;
            case "/driver/getavata":
                answer(exchange, 200, file(dir, "avatar_" + query(exchange).get("DriverId") + ".png"));
                return;
            default:
                // The resource host serves the files under res/ by their path.
                boolean resource = RESOURCE_HOST.equals(exchange.getRequestHeaders().getFirst("Host"));
                answer(exchange, 200, resource ? file(dir.resolve("res"), exchange.getRequestURI().getPath().substring(1)) : null);
                return;
        }
        if (reply == null) {
            answer(exchange, 401, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        answer(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    // The bytes with the status given, or 404 when there are none for a 200.
    public static void answer(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        if (bytes == null) {
            exchange.sendResponseHeaders(status == 200 ? 404 : status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // A data file under base, or null.
    private static byte[] file(Path base, String name) throws IOException {
        Path file = base.resolve(name).normalize();
        return file.startsWith(base) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    // A driver as the dispatcher sees them.
    private static final class Driver {
        final JsonObject account;
        int state = 1;
        // The state an offer goes back to.
        int before;
        long queued;
        long offered;
        // The customer offered or carried (ThongTinKhachHang), with its id.
        JsonObject order;
        // The last position the phone reported, and the metres driven with the customer.
        Double lat, lng;
        double distance;
        String pickedUp;
        // Where the customer got in; the milliseconds the car stood still with them, the wait not stopped.
        JsonElement start;
        long waited, synced;
        boolean ended, waitStopped, meterLost, locked;
        Boolean ir;
        int notice;
        String noticeText, noticeTime;
        int dispatched, taken, cancelled;

        Driver(JsonObject account) {
            this.account = account;
        }
    }

    // A sync of the app's service (AdsunService gives the request and reply shapes): the phone's
    // position, then the command if there is one, answered with the driver's state.
    private JsonObject sync(Driver driver, JsonObject request) {
        if (driver == null) {
            return null;
        }
        double lat = request.has("lat") ? request.get("lat").getAsDouble() : 0;
        double lng = request.has("lng") ? request.get("lng").getAsDouble() : 0;
        long now = System.currentTimeMillis();
        if (lat != 0 || lng != 0) {
            if (driver.lat != null && driver.state == 6 && !driver.ended) {
                double moved = distance(driver.lat, driver.lng, lat, lng);
                driver.distance += moved;
                if (moved == 0 && !driver.waitStopped) {
                    driver.waited += now - driver.synced;
                }
            }
            driver.lat = lat;
            driver.lng = lng;
        }
        driver.synced = now;
        if (driver.state == 4 && now - driver.offered
                > data.getAsJsonObject("config").get("countdown").getAsInt() * 1000L) {
            withdraw(driver);
        }
        Boolean done = request.has("command") ? command(driver, request.get("command").getAsInt()) : null;
        JsonObject reply = state(driver);
        if (done != null) {
            reply.addProperty("status", done ? 2 : 1);
        }
        return reply;
    }

    // A command from the driver, as the dispatcher takes it; false when it does not fit the state.
    private boolean command(Driver driver, int command) {
        switch (command) {
            case 0: // a plain sync, which also marks the notice read
                driver.notice = 0;
                return true;
            case 1: // into the queue, from inside its zone
                if (driver.state != 1 || !inZone(driver)) {
                    return false;
                }
                driver.queued = ++queueTickets;
                driver.state = 3;
                return true;
            case 2: // busy
                return to(driver, driver.state == 1 || driver.state == 3, 2);
            case 3: // out of the queue
                return to(driver, driver.state == 3, 1);
            case 4: // free again
                return to(driver, driver.state == 2, 1);
            case 6:
            case 100: // the offer is taken; the others it went to lose it
                if (driver.state != 4) {
                    return false;
                }
                for (Driver other : drivers.values()) {
                    if (other != driver && other.state == 4 && other.order == driver.order) {
                        withdraw(other);
                    }
                }
                driver.taken++;
                driver.state = 5;
                return true;
            case 101: // the offer is turned down
                if (driver.state != 4) {
                    return false;
                }
                driver.cancelled++;
                withdraw(driver);
                return true;
            case 7: // the switchboard reminds the customer
            case 16: // or tells them the car is held up in traffic
                return driver.state == 5;
            case 5: // a customer who waved in the street gets in, on the road or off the queue
                if (driver.state != 1 && driver.state != 3) {
                    return false;
                }
                pickUp(driver);
                return true;
            case 9: // the customer is aboard
            case 102: // the meter is hired, with or without an order
                if (driver.state != 5 && (command == 9 || driver.state != 1)) {
                    return false;
                }
                pickUp(driver);
                return true;
            case 8: // the customer cancels
            case 15: // the driver cancels
                if (driver.state != 5 && driver.state != 6) {
                    return false;
                }
                driver.cancelled += command == 15 ? 1 : 0;
                free(driver);
                return true;
            case 22: // the trip ends: the meter stops
                if (driver.state != 6 || driver.ended) {
                    return false;
                }
                driver.ended = true;
                return true;
            case 103: // the waiting time stops or goes on
                if (driver.state != 6) {
                    return false;
                }
                driver.waitStopped = !driver.waitStopped;
                return true;
            case 106: // the trip is over (a KDV's end of it, paid or not)
                if (driver.state != 6) {
                    return false;
                }
                free(driver);
                return true;
            case 108: // the device has stored the config
                return true;
            default:
                return false;
        }
    }

    // The customer gets in: the meter starts at the order's pick-up place, or where the car is for a walk-in.
    private static void pickUp(Driver driver) {
        driver.state = 6;
        driver.pickedUp = now();
        driver.distance = 0;
        driver.waited = 0;
        driver.start = driver.order != null ? driver.order.get("location")
                : place(null, driver.lat != null ? driver.lat : 0, driver.lng != null ? driver.lng : 0);
    }

    private static boolean to(Driver driver, boolean allowed, int state) {
        if (allowed) {
            driver.state = state;
        }
        return allowed;
    }

    private static void withdraw(Driver driver) {
        driver.state = driver.before;
        driver.order = null;
    }

    private static void free(Driver driver) {
        driver.state = 1;
        driver.order = null;
        driver.ended = false;
        driver.waitStopped = false;
        driver.distance = 0;
    }

    // The reply to a sync: the driver's state under the keys the app reads.
    private JsonObject state(Driver driver) {
        JsonObject account = driver.account;
        JsonObject reply = new JsonObject();
        reply.addProperty("State", driver.state);
        reply.addProperty("Rank", driver.state == 3 ? rank(driver) : -1);
        reply.addProperty("Message", driver.notice == 0 ? "" : driver.notice == 35 ? notice(driver).toString() : driver.noticeText);
        reply.addProperty("Fee", driver.state == 6 ? fare(driver.distance) : 0);
        reply.addProperty("Distance", driver.distance);
        reply.addProperty("Gps", driver.lat != null ? 1 : 0);
        reply.addProperty("Gsm", 1);
        reply.addProperty("InArea", inZone(driver) ? 1 : 0);
        reply.addProperty("DriverName", text(account, "name"));
        reply.addProperty("TimeUpdate", now());
        reply.addProperty("command", driver.notice != 0 ? driver.notice : COMMAND_OF_STATE[driver.state]);
        reply.addProperty("driverId", text(account, "driverId"));
        reply.addProperty("KhoaTai", driver.locked);
        reply.addProperty("MatDongHo", driver.meterLost);
        reply.add("isSongSong", account.get("songSong"));
        reply.add("ViTien", account.get("viTien"));
        reply.add("Vote", account.get("vote"));
        reply.addProperty("SoCuocDuocDieu", driver.dispatched);
        reply.addProperty("SoCuocNhan", driver.taken);
        reply.addProperty("SoCuocHuy", driver.cancelled);
        if (driver.order != null) {
            reply.addProperty("id", driver.order.get("Id").getAsString());
            reply.add("ThongTinKhachHang", driver.order);
        }
        if (driver.notice != 0) {
            reply.add("messageImageModel", notice(driver));
        }
        JsonObject fix = new JsonObject();
        fix.addProperty("sn", text(account, "sotai"));
        fix.addProperty("lat", driver.lat != null ? driver.lat : 0);
        fix.addProperty("lng", driver.lng != null ? driver.lng : 0);
        fix.addProperty("currentTime", now());
        fix.addProperty("IR", driver.ir);
        if (driver.lat != null) {
            JsonObject point = new JsonObject();
            point.addProperty("lat", String.valueOf(driver.lat));
            point.addProperty("lng", String.valueOf(driver.lng));
            reply.add("Point", point);
        }
        if (driver.state == 6 && !driver.meterLost) {
            JsonObject meter = new JsonObject();
            meter.addProperty("idCuoc", driver.order != null ? driver.order.get("Id").getAsString() : "0");
            meter.addProperty("money", fare(driver.distance));
            meter.addProperty("distance", driver.distance);
            long wait = driver.waited / 1000;
            meter.addProperty("timeWait", String.format("%02d:%02d:%02d", wait / 3600, wait / 60 % 60, wait % 60));
            meter.addProperty("stop", driver.waitStopped);
            meter.addProperty("startTime", driver.pickedUp);
            meter.add("startLocation", driver.start);
            fix.add("thongTinDongHo", meter);
        }
        reply.add("thongTinDinhVi", fix);
        if (driver.notice == 35) {
            driver.notice = 0;
        }
        return reply;
    }

    private static JsonObject notice(Driver driver) {
        JsonObject notice = new JsonObject();
        notice.addProperty("type", 0);
        notice.addProperty("time", driver.noticeTime);
        notice.addProperty("content", driver.noticeText);
        return notice;
    }

    // 1 for the first in the queue.
    private int rank(Driver driver) {
        int rank = 1;
        for (Driver other : drivers.values()) {
            if (other.state == 3 && other.queued < driver.queued) {
                rank++;
            }
        }
        return rank;
    }

    private boolean inZone(Driver driver) {
        JsonObject zone = data.getAsJsonObject("queueZone");
        return driver.lat != null && distance(zone.get("lat").getAsDouble(), zone.get("lng").getAsDouble(),
                driver.lat, driver.lng) <= zone.get("radius").getAsDouble();
    }

    // The data file's fare for a distance in metres.
    private long fare(double metres) {
        JsonObject fare = data.getAsJsonObject("fare");
        return Math.round(fare.get("open").getAsDouble() + fare.get("perKm").getAsDouble() * metres / 1000);
    }

    private static JsonObject place(String addr, double lat, double lng) {
        JsonObject place = new JsonObject();
        place.addProperty("lat", lat);
        place.addProperty("lng", lng);
        place.addProperty("addr", addr);
        return place;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private Driver signedIn(HttpExchange exchange) {
        String user = tokens.get(exchange.getRequestHeaders().getFirst("token"));
        return user == null ? null : driverState(user);
    }

    // Any account's state, made on first use; null for a user that has no account.
    private Driver driverState(String user) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            if (text(element.getAsJsonObject(), "user").equals(user)) {
                return drivers.computeIfAbsent(user, key -> new Driver(element.getAsJsonObject()));
            }
        }
        return null;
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
        return accepted(account);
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
        return accepted(account);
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

    // Sign-in replies carry the status as a string (the app reads it with getString); an accepted one
    // carries a new token, the account's car and its số tài.
    private JsonObject accepted(JsonObject account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        reply.addProperty("message", newToken(text(account, "user")));
        for (Entry<String, JsonElement> entry : account.getAsJsonObject("car").entrySet()) {
            reply.add(entry.getKey(), entry.getValue());
        }
        reply.addProperty("sotai", text(account, "sotai"));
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

    public static JsonObject body(HttpExchange exchange) throws IOException {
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
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
