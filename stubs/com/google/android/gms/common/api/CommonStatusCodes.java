// Stand-in for Google Play Services' com.google.android.gms.common.api.CommonStatusCodes (not served): status codes
// with their real values.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
}
