package it.mahd.taxidriver.util;

import android.os.AsyncTask;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.Arrays;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.VietBanDo.PointVBD;
import it.mahd.taxidriver.model.VietBanDo.RouteVBD;
import it.mahd.taxidriver.model.VietBanDo.SingleViaRouteResult;
import it.mahd.taxidriver.model.VietBanDo.ViaRouteRequest;
import it.mahd.taxidriver.network.ServerResult;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.network.WebApiManager;

/**
 * The road distance between two points, asked with the VietBanDo route request that
 * Util.getDistanceAndDuration sends. The listener gets it on the main thread, or null when no route
 * comes back (also when AppConfig names another map provider: Google is reached only over HTTPS).
 */
public class GetDistanceandTimeAsyncTask extends AsyncTask<Void, Void, DistanceModel> {

    public interface IGetDistanceAsyncTask {
        void onComplected(DistanceModel distanceModel);
    }

    private final DDApplication app;
    private final LatLng from;
    private final LatLng to;
    private IGetDistanceAsyncTask listener;

    public GetDistanceandTimeAsyncTask(DDApplication app, String fromLat, String fromLng, String toLat, String toLng) {
        this.app = app;
        // Double.valueOf throws NumberFormatException here, in the constructor, for a coordinate
        // that is not a number.
        from = new LatLng(Double.valueOf(fromLat), Double.valueOf(fromLng));
        to = new LatLng(Double.valueOf(toLat), Double.valueOf(toLng));
    }

    public void setOnComplectedListener(IGetDistanceAsyncTask listener) {
        this.listener = listener;
    }

    /** Starts the request; the text is not used (Book passes ""). */
    public void getDistance(String unused) {
        // An AsyncTask runs only once, so a second call throws IllegalStateException.
        execute();
    }

    @Override
    protected DistanceModel doInBackground(Void... voids) {
        AppConfig appConfig = app.getAppConfig();
        // Checked before any network use. Other providers get null.
        if (!"VietBanDo".equals(appConfig.getMapAPIConfig().getName())) {
            return null;
        }
        HttpParamsList header = new HttpParamsList().put("RegisterKey", appConfig.getMapAPIConfig().getApiKey());
        // These values must stay the same as the request Util.getDistanceAndDuration sends: two
        // points, with distance, duration and geometry asked.
        ViaRouteRequest request = new ViaRouteRequest(0, true, true, true, false,
                Arrays.asList(new PointVBD(from), new PointVBD(to)), 1, false, 3);
        // 20000 ms each for connecting and reading. The result is not OK on any failure.
        ServerResult result = WebApiManager.requestPostServer(app, Url.URL_SERVER_VBD + "ViaRoute", header, request, 20000);
        if (!result.isOK()) {
            return null;
        }
        // The JSON object is turned back into text so Gson can parse it into the typed result.
        SingleViaRouteResult route = new Gson().fromJson(result.content.toString(), SingleViaRouteResult.class);
        // Each missing part of the answer gives null rather than an exception.
        if (!route.getIsSuccess() || route.getValue() == null || route.getValue().getRoutes() == null
                || route.getValue().getRoutes().isEmpty()) {
            return null;
        }
        // As in Util: index 1 holds the distance to the second point.
        RouteVBD routeVBD = route.getValue().getRoutes().get(0);
        // Rounded to whole metres, e.g. 1234.6 gives "1235".
        return new DistanceModel(String.valueOf(Math.round(routeVBD.getViaDistances().get(1))));
    }

    @Override
    protected void onPostExecute(DistanceModel distanceModel) {
        if (listener != null) {
            listener.onComplected(distanceModel);
        }
    }
}
