// Stand-in for Google Play Services' com.google.android.gms.location.LocationListener (not served): receives fused location fixes.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
