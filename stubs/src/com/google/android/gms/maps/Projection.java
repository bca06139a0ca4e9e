package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Maps SDK's Projection: a fixed, reversible mapping with one screen pixel per
 * millionth of a degree (x = longitude, y = minus latitude). A round trip gives the position back
 * to within 1e-6 degrees.
 */
public final class Projection {

    private static final double PIXELS_PER_DEGREE = 1e6;

    Projection() {
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(location.longitude * PIXELS_PER_DEGREE),
                (int) Math.round(-location.latitude * PIXELS_PER_DEGREE));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(-point.y / PIXELS_PER_DEGREE, point.x / PIXELS_PER_DEGREE);
    }
}
