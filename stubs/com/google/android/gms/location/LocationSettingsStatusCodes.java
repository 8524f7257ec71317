// Stand-in for Google Play Services' com.google.android.gms.location.LocationSettingsStatusCodes (not served): the
// settings check's codes with their real values (SUCCESS and RESOLUTION_REQUIRED are the common ones).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
