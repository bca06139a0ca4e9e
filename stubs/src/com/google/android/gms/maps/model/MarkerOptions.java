package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's MarkerOptions: the title and position of a marker to add; the
 * icon is taken and not kept, as the recording map draws nothing. GoogleMap.addMarker copies
 * them, so one options object can be changed and reused.
 */
public final class MarkerOptions {

    private String title;
    private LatLng position;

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
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
