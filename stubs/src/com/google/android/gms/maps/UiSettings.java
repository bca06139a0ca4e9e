package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings: takes the flags that the app sets on the map's
 * controls. The recording map draws no controls, so it does not keep them.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
