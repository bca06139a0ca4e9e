package com.gimbal.android;

import android.app.Application;

/**
 * Stand-in for the Gimbal SDK's Gimbal: accepts the API key and does nothing else. Beacon
 * sightings come from BeaconManager.deliverSighting, not from a device.
 */
public final class Gimbal {

    private Gimbal() {
    }

    public static void setApiKey(Application application, String key) {
    }
}
