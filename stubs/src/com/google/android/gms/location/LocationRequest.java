package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest: the fused stand-in uses its interval as the
 * framework's minimum time between updates. Priority and fastest interval are accepted; the
 * framework providers are asked for updates regardless.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
