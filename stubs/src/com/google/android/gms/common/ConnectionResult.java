package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult: what a failed connection reports. The
 * GoogleApiClient stand-in never fails, so none is made.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}
