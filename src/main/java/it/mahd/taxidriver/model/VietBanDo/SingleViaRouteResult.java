/*
 * Filled by Gson from a ViaRoute reply; GetDistanceandTimeAsyncTask reads Value only when
 * IsSuccess is true.
 */
package it.mahd.taxidriver.model.VietBanDo;

/**
 * VietBanDo's answer to a ViaRoute request.
 */
public class SingleViaRouteResult {
    private boolean IsSuccess;
    private ViaRouteResult Value;

    public boolean getIsSuccess() {
        return IsSuccess;
    }

    public ViaRouteResult getValue() {
        return Value;
    }
}
