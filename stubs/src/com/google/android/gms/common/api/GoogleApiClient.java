/*
 * Only onConnected is ever called here; nothing calls onConnectionSuspended, which the real client
 * calls when its connection to Google Play services is suspended.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleApiClient: connect() always succeeds and posts onConnected to
 * the registered callbacks on the main looper; a second connect() while connecting or connected
 * does nothing. Location calls made through the client are served by the LocationServices
 * stand-in from the context given to the Builder.
 */
public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract Context getContext();

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The Api is ignored, so build() succeeds even with no addApi call, unlike the real
         * Builder, which throws IllegalStateException when no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * The stand-in never fails to connect, so the listener is not kept.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new Client(context, connectionCallbacks);
        }
    }

    private static final class Client extends GoogleApiClient {

        private static final int DISCONNECTED = 0;
        private static final int CONNECTING = 1;
        private static final int CONNECTED = 2;

        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks;
        private int state = DISCONNECTED;

        Client(Context context, List<ConnectionCallbacks> connectionCallbacks) {
            this.context = context;
            this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
        }

        @Override
        public synchronized void connect() {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (Client.this) {
                        if (state != CONNECTING) {
                            return;
                        }
                        state = CONNECTED;
                    }
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                }
            });
        }

        @Override
        public synchronized void disconnect() {
            state = DISCONNECTED;
        }

        @Override
        public synchronized boolean isConnected() {
            return state == CONNECTED;
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
