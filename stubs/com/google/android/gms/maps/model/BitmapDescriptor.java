// Stand-in for Google Play Services' com.google.android.gms.maps.model.BitmapDescriptor (not served): a marker's
// image, a drawable resource or a bitmap, which tests can read.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Play Services' BitmapDescriptor has no getters.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource, or 0 for a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, or null for a drawable resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
