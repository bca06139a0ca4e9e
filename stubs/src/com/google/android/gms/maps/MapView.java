package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Maps SDK's MapView: an empty FrameLayout that draws no map. It owns one
 * recording GoogleMap, which getMapAsync hands to the callback on the main looper once the map has
 * started, 100 ms later, as the real map does only after its renderer is up. The lifecycle calls
 * do nothing, and no API key is needed.
 */
public class MapView extends FrameLayout {

    private GoogleMap googleMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (googleMap == null) {
            googleMap = new GoogleMap(getContext());
        }
        final GoogleMap map = googleMap;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        }, 100);
    }
}
