// Stand-in for Google Play Services' com.google.android.gms.common.api.ResultCallback (not served): receives a PendingResult's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
