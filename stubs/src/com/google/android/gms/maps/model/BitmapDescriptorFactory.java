package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Maps SDK's BitmapDescriptorFactory: makes marker images from a Bitmap or a
 * drawable resource. Unlike the real factory it needs no initialisation.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
