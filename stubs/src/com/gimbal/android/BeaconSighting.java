package com.gimbal.android;

/**
 * Stand-in for the Gimbal SDK's BeaconSighting: one sighting of a beacon, with its signal
 * strength (RSSI, in dBm).
 */
public final class BeaconSighting {

    private final Beacon beacon;
    private final int rssi;

    public BeaconSighting(Beacon beacon, int rssi) {
        this.beacon = beacon;
        this.rssi = rssi;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public Integer getRSSI() {
        return rssi;
    }
}
