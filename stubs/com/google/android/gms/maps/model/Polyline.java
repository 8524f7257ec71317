// Stand-in for Google Play Services' com.google.android.gms.maps.model.Polyline (not served): a line on a plain map,
// keeping its points, colour, width and tag until remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final List<LatLng> points;
    /**
     * Fixed once made; Play Services' Polyline also has setters.
     */
    private final int color;
    private final float width;
    private Object tag;

    /** Made by GoogleMap.addPolyline, which puts it in the map's list of polylines. */
    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        map.remove(this);
    }
}
