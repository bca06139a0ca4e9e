package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's BitmapDescriptor: a marker image. The recording map draws nothing,
 * so it keeps no image.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
