package garrivel.dex.com.garrivel_driver;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Push registration. GCM is gone, so registerIfNeeded hands over the Firebase token instead; the
 * activity and sender id are taken for the callers' sake and not used.
 */
public class GCMClientManager {

    public GCMClientManager(Activity activity, String senderId) {

    }

    /**
     * Calls onSuccess with the Firebase token, or onFailure when there is none yet. Every token is
     * reported as a new registration, since none is kept here.
     */
    public void registerIfNeeded(RegistrationCompletedHandler handler) {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            handler.onSuccess(token, true);
        } else {
            handler.onFailure("No push token available");
        }
    }

    /**
     * Receives the outcome of registerIfNeeded. onFailure only logs unless overridden.
     */
    public static abstract class RegistrationCompletedHandler {

        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e("GCMClientManager", ex);
        }
    }
}
