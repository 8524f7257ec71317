// Stand-in for Google Play Services' com.google.android.gms.maps.CameraUpdate (not served): a change of camera, which
// GoogleMap applies to its current camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition camera);
}
