package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api: a token that GoogleApiClient.Builder.addApi accepts.
 */
public final class Api {

    public Api() {
    }
}
