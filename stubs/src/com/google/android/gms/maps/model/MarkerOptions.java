package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's MarkerOptions: the title, position and icon of a marker to add.
 * GoogleMap.addMarker copies them, so one options object can be changed and reused.
 */
public final class MarkerOptions {

    private String title;
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
