package com.gimbal.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Gimbal SDK's BeaconManager. There is no beacon radio: a run or a test plays the
 * beacon's part with deliverSighting, which posts to the main looper and there hands the sighting
 * to every listener of every manager that is listening at that moment (started with
 * startListening and not yet stopped), including listeners added after the start.
 */
public class BeaconManager {

    private static final CopyOnWriteArrayList<BeaconManager> LISTENING = new CopyOnWriteArrayList<>();

    private final List<BeaconEventListener> listeners = new CopyOnWriteArrayList<>();

    public BeaconManager() {
    }

    public void addListener(BeaconEventListener listener) {
        listeners.add(listener);
    }

    public void startListening() {
        LISTENING.addIfAbsent(this);
    }

    public void stopListening() {
        LISTENING.remove(this);
    }

    /**
     * Delivers a sighting of a beacon whose identifier is its name.
     */
    public static void deliverSighting(String name, int rssi) {
        deliverSighting(name, name, rssi);
    }

    public static void deliverSighting(String identifier, String name, int rssi) {
        deliverSighting(new BeaconSighting(new Beacon(identifier, name), rssi));
    }

    public static void deliverSighting(final BeaconSighting sighting) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BeaconManager manager : new ArrayList<>(LISTENING)) {
                    for (BeaconEventListener listener : manager.listeners) {
                        listener.onBeaconSighting(sighting);
                    }
                }
            }
        });
    }
}
