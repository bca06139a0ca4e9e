package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' FusedLocationProviderApi: location updates and the last known
 * location. LocationServices.FusedLocationApi serves them from the framework's LocationManager.
 */
public interface FusedLocationProviderApi {

    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                 LocationListener listener);

    Location getLastLocation(GoogleApiClient client);
}
