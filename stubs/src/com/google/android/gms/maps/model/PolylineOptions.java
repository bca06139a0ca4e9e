package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's PolylineOptions: the points of a line to add. The recording map
 * keeps only the points, so width and colour are taken and not kept.
 */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
