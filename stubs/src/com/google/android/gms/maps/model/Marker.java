package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's Marker: a marker on the recording GoogleMap, with the title copied
 * from its options, and a position and visibility that the app can change.
 */
public final class Marker {

    private final String title;
    private LatLng position;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        this.title = options.getTitle();
        this.position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
