package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' LocationServices. The fused API hands on to the framework's
 * LocationManager (taken from the client's application context): updates come from the GPS and
 * network providers on the main looper and reach the listener while the client stays connected;
 * the last location is the newer of the two providers' last known fixes. The settings check
 * reports SUCCESS when location is on and the GPS or network provider is enabled, and
 * RESOLUTION_REQUIRED otherwise, with the location settings screen as the resolution.
 */
public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
                                                            LocationRequest request,
                                                            LocationListener listener) {
            LocationManager locationManager = locationManager(client);
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, request.getInterval(), 0f,
                            new ListenerAdapter(client, locationManager, listener),
                            Looper.getMainLooper());
                }
            }
            return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager locationManager = locationManager(client);
            Location last = null;
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (last == null
                            || location.getElapsedRealtimeNanos() > last.getElapsedRealtimeNanos())) {
                        last = location;
                    }
                }
            }
            return last;
        }
    };

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            LocationManager locationManager = locationManager(client);
            boolean enabled = locationManager.isLocationEnabled()
                    && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            Status status = enabled
                    ? new Status(LocationSettingsStatusCodes.SUCCESS)
                    : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return new PendingResult<>(new LocationSettingsResult(status));
        }
    };

    private static final String[] PROVIDERS =
            {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Passes framework locations to the app's listener while the client is connected, and
     * unregisters itself at the first location after the client has disconnected.
     */
    private static final class ListenerAdapter implements android.location.LocationListener {

        private final GoogleApiClient client;
        private final LocationManager locationManager;
        private final LocationListener listener;

        ListenerAdapter(GoogleApiClient client, LocationManager locationManager,
                        LocationListener listener) {
            this.client = client;
            this.locationManager = locationManager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!client.isConnected()) {
                locationManager.removeUpdates(this);
                return;
            }
            listener.onLocationChanged(location);
        }
    }
}
