package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric: with() accepts the kits and sets up nothing; there is no crash reporting.
 * The first call makes the one Fabric instance and later calls return it. Thread-safe, touches no
 * UI, so it may be called from any thread.
 */
public final class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit<?>... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
