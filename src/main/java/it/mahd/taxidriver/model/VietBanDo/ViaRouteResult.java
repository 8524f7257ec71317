/*
 * Filled by Gson; Routes may be null or empty, and GetDistanceandTimeAsyncTask checks both.
 */
package it.mahd.taxidriver.model.VietBanDo;

import java.util.List;

/**
 * The routes VietBanDo found.
 */
public class ViaRouteResult {
    private List<RouteVBD> Routes;

    public List<RouteVBD> getRoutes() {
        return Routes;
    }
}
