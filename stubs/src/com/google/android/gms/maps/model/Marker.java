package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's Marker: a marker on the recording GoogleMap, with the title and
 * icon copied from its options, and a position and visibility that the app can change.
 */
public final class Marker {

    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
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
