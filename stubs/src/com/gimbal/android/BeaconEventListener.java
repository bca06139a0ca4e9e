package com.gimbal.android;

/**
 * Stand-in for the Gimbal SDK's BeaconEventListener: receives beacon sightings on the main
 * thread. The default onBeaconSighting does nothing.
 */
public abstract class BeaconEventListener {

    public void onBeaconSighting(BeaconSighting sighting) {
    }
}
