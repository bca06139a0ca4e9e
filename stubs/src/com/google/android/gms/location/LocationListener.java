package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' LocationListener: receives fused locations on the main thread.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
