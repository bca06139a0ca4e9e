package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService: a plain Service that cannot be bound. Nothing
 * calls onNewToken or onMessageReceived by itself; a run or a test calls them on the service.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
