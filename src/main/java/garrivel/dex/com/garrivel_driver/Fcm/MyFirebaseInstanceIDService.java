/*
 * Handles Firebase Cloud Messaging token refreshes by saving the new token under the "deviceToken"
 * preference and subscribing the device to the "friendly_engage" topic.
 */
package garrivel.dex.com.garrivel_driver.Fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import garrivel.dex.com.garrivel_driver.Helper;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";
    private static final String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        Log.d(TAG, "FCM Token: " + refreshedToken);
        System.out.println("val of token in firebase service in onrefreshmethod " + refreshedToken);
        // Whatever later reads "deviceToken" gets the latest token, because each refresh
        // overwrites the stored value.
        Helper.savePreferenceString("deviceToken", refreshedToken, getApplicationContext());
        FirebaseMessaging.getInstance().subscribeToTopic(FRIENDLY_ENGAGE_TOPIC);
    }

}
