// Stand-in for the VietBanDo map service (developers.vietbando.com: routes, address search, reverse
// geocoding), which can't be had here: FleetServer hands it the requests for that host, answered from its places file.
package vietbando;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fleet.FleetServer;

/**
 * Every request is a POST of JSON with the partner's key in the RegisterKey header; without a key
 * the answer is {"IsSuccess":false,"Error":...}. The path's last part picks the service:
 * <ul>
 * <li>ViaRoute {"Points":[{"Latitude","Longitude"},...]} → {"IsSuccess":true,"Value":{"Routes":[{"Geometry",
 * "ViaDistances","ViaDurations"}]}}: the path through the points, each leg going north or south then east or
 * west as a street grid would; the geometry is encoded with 6 decimals, distances (m) and durations (s, at
 * 30 km/h) are counted from the first point to each point.</li>
 * <li>SearchAll {"Keyword"} → {"IsSuccess":true,"Value":[place,...]}: the places whose names hold the
 * keyword, case and accents aside.</li>
 * <li>GetLocationName {"Latitude","Longitude"} → {"IsSuccess":true,"Value":place}: the nearest place.</li>
 * </ul>
 * A place is {"Name","Address","Latitude","Longitude"}.
 */
public class VietBanDo {
    public static final String HOST = "developers.vietbando.com";
    private static final double SPEED = 30 / 3.6;
    private final JsonArray places;

    public VietBanDo(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        places = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("places");
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(path.lastIndexOf('/') + 1);
        JsonObject request = FleetServer.body(exchange);
        String key = exchange.getRequestHeaders().getFirst("RegisterKey");
        JsonObject reply = new JsonObject();
        // Any non-empty RegisterKey is accepted here, unlike the real service, which checks the
        // key against its registered partners, so a key it would refuse still gets an answer from
        // this stub.
        reply.addProperty("IsSuccess", key != null && !key.isEmpty());
        if (key == null || key.isEmpty()) {
            reply.addProperty("Error", "RegisterKey không hợp lệ");
        } else if (service.equals("ViaRoute")) {
            reply.add("Value", route(request.getAsJsonArray("Points")));
        } else if (service.equals("SearchAll")) {
            reply.add("Value", search(request.get("Keyword").getAsString()));
        } else if (service.equals("GetLocationName")) {
            reply.add("Value", nearest(request.get("Latitude").getAsDouble(), request.get("Longitude").getAsDouble()));
        } else {
            FleetServer.answer(exchange, 404, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        FleetServer.answer(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(JsonArray points) {
        List<double[]> path = new ArrayList<>();
        JsonArray distances = new JsonArray();
        JsonArray durations = new JsonArray();
        double length = 0;
        for (JsonElement element : points) {
            double[] point = {element.getAsJsonObject().get("Latitude").getAsDouble(),
                    element.getAsJsonObject().get("Longitude").getAsDouble()};
            if (!path.isEmpty()) {
                double[] last = path.get(path.size() - 1);
                double[] corner = {point[0], last[1]};
                length += distance(last, corner) + distance(corner, point);
                path.add(corner);
            }
            path.add(point);
            distances.add(length);
            durations.add(length / SPEED);
        }
        JsonObject route = new JsonObject();
        route.addProperty("Geometry", encode(path));
        route.add("ViaDistances", distances);
        route.add("ViaDurations", durations);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject value = new JsonObject();
        value.add("Routes", routes);
        return value;
    }

    private JsonArray search(String keyword) {
        JsonArray found = new JsonArray();
        for (JsonElement element : places) {
            if (plain(element.getAsJsonObject().get("name").getAsString()).contains(plain(keyword))) {
                found.add(place(element.getAsJsonObject()));
            }
        }
        return found;
    }

    private JsonObject nearest(double lat, double lng) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            double d = distance(new double[]{lat, lng}, new double[]{place.get("lat").getAsDouble(), place.get("lng").getAsDouble()});
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return nearest == null ? null : place(nearest);
    }

    private static JsonObject place(JsonObject data) {
        JsonObject place = new JsonObject();
        place.add("Name", data.get("name"));
        place.add("Address", data.get("address"));
        place.add("Latitude", data.get("lat"));
        place.add("Longitude", data.get("lng"));
        return place;
    }

    // Lower case without accents, so "ben thanh" finds "Bến Thành".
    private static String plain(String text) {
        return Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replace('đ', 'd');
    }

    // The points as an encoded polyline: offsets from the previous point in millionths of a degree,
    // latitude then longitude, each zig-zag signed and written five bits a character from '?' on.
    private static String encode(List<double[]> path) {
        StringBuilder text = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : path) {
            long lat = Math.round(point[0] * 1e6), lng = Math.round(point[1] * 1e6);
            for (long offset : new long[]{lat - lastLat, lng - lastLng}) {
                long value = offset < 0 ? ~(offset << 1) : offset << 1;
                while (value >= 0x20) {
                    text.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                text.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return text.toString();
    }

    // Great-circle distance in metres between two {lat, lng} points given in degrees.
    private static double distance(double[] a, double[] b) {
        return FleetServer.distance(a[0], a[1], b[0], b[1]);
    }
}
