/*
 * getAddressFromLocation picks the request by the provider's name and sends it asynchronously;
 * both branches hand the parsed CustomeAddress to onCompleteAddress, and onCompleteLocation is
 * never called here.
 */
package it.mahd.taxidriver.util;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.CustomeAddress;
import it.mahd.taxidriver.model.VietBanDo.PlaceVBD;
import it.mahd.taxidriver.model.VietBanDo.PointVBD;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;

/**
 * Reverse geocoding: the address of a position, asked of the map provider that AppConfig names
 * ("Google" or "VietBanDo", as for routes in Util.getDistanceAndDuration). The callback gets it on
 * the main thread, or null when no address comes back. VietBanDo is asked with a POST of
 * {"Latitude","Longitude"} to GetLocationName and answers {"IsSuccess":true,"Value":{"Name",
 * "Address","Latitude","Longitude"}}, the nearest place it knows.
 */
public class Geocode {

    public interface IGeocodeCallback {
        void onCompleteAddress(CustomeAddress customeAddress);

        void onCompleteLocation(LatLng point);
    }

    public void getAddressFromLocation(AppConfig appConfig, double lat, double lng, final IGeocodeCallback callback) {
        // A name that matches neither case sends no request, and the callback is never called.
        switch (appConfig.getMapAPIConfig().getName()) {
            case "Google":
                String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng
                        + "&key=" + appConfig.getMapAPIConfig().getApiKey();
                // Method 0 with neither body nor params makes RequestServer send a GET of this
                // url, waiting at most 20000 ms.
                new RequestServer(0, null, null, null, 20000, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        CustomeAddress address = null;
                        try {
                            // Takes the first result's formatted_address; a null reply, bad JSON
                            // or an empty results array throws and is caught, which leaves address
                            // null.
                            address = new CustomeAddress(new JSONObject(result).getJSONArray("results")
                                    .getJSONObject(0).getString("formatted_address"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onCompleteAddress(address);
                    }
                }).execute(url);
                break;
            case "VietBanDo":
                HttpParamsList header = new HttpParamsList()
                        .put("RegisterKey", appConfig.getMapAPIConfig().getApiKey());
                String body = new Gson().toJson(new PointVBD(new LatLng(lat, lng)));
                // With a body, method 0 posts it as JSON, and the RegisterKey header carries the
                // provider's API key.
                new RequestServer(0, header, body, null, 20000, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        CustomeAddress address = null;
                        if (result != null) {
                            JsonObject reply = JsonParser.parseString(result).getAsJsonObject();
                            // Value is parsed only when the reply reports success and carries a
                            // non-null Value; otherwise address stays null.
                            if (reply.get("IsSuccess").getAsBoolean() && reply.has("Value") && !reply.get("Value").isJsonNull()) {
                                PlaceVBD place = new Gson().fromJson(reply.get("Value"), PlaceVBD.class);
                                // toLocation joins Name and Address, so Name "Cafe" and Address
                                // "12 Main St" give "Cafe, 12 Main St".
                                address = new CustomeAddress(place.toLocation().getAddr());
                            }
                        }
                        callback.onCompleteAddress(address);
                    }
                }).execute(Url.URL_SERVER_VBD + "GetLocationName");
                break;
        }
    }
}
