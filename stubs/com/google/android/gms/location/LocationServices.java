// Stand-in for Google Play Services' com.google.android.gms.location.LocationServices (not served): the location API
// and its entry points, which hand on to the framework LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();
}
