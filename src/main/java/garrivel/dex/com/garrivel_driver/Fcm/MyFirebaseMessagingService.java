/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a high-priority system
 * notification that opens the Splash screen. onMessageReceived pulls a single value out of the
 * data map's string form and stores it in the message field. It then wakes the screen and builds
 * the notification from that field. The token callback stores the token and subscribes to the
 * topic, the same way the separate token service does.
 */
package garrivel.dex.com.garrivel_driver.Fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.Splash;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "val of FirebaseMsgSrvc";
    private static final String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";
    /**
     * Shared between the two steps: onMessageReceived writes it and addNotification reads it as
     * both the big text and the collapsed text.
     */
    String message = "";
    private String body = "";
    String notiType = "", tripId = "", NOTIFICATION_CHANNEL_ID = "channel_id_01";
    boolean isUserLoggedIn = false;

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.d(TAG, "FCM Token: " + refreshedToken);
        System.out.println("val of token in firebase service in onrefreshmethod " + refreshedToken);
        Helper.savePreferenceString("deviceToken", refreshedToken, getApplicationContext());
        FirebaseMessaging.getInstance().subscribeToTopic(FRIENDLY_ENGAGE_TOPIC);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        System.out.println("val of notification received is " + remoteMessage + " from " + remoteMessage.getFrom());
        System.out.println("val of notification received data is " + remoteMessage.getData() + " notification is " + remoteMessage.getNotification());

        String finalData = "";

        try {
            // This splits the map's string form: "{type=trip}" gives temp[1] = "trip}", and
            // "{a=1, b=2}" gives "1, b", so the brace or the next key is cut off below.
            String[] temp = remoteMessage.getData().toString().split("=");
            System.out.println("val of data temp0 " + temp[0]);
            System.out.println("val of data temp1 " + temp[1]);
            // With one key the end index is length−1, which drops the closing brace ("trip}" gives
            // "trip"). With several keys the end index is the last ", " in temp[1], so only the
            // first value survives ("1, b" gives "1").
            finalData = temp[1].substring(0, temp.length > 2 ? temp[1].lastIndexOf(", ") : temp[1].length() - 1);
            System.out.println("val of final data " + finalData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This must be assigned before addNotification runs, because that method builds its text
        // from this field rather than from a parameter.
        message = finalData;
        wake_screen_light();
        addNotification();
    }

    /**
     * Acquiring with ACQUIRE_CAUSES_WAKEUP switches the screen on at that moment. The lock is
     * released straight away, so no wake lock stays held after this returns.
     */
    private void wake_screen_light() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wl =
                pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wl.acquire();

        wl.release();
    }

    private void addNotification() {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(icon)

                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setSound(soundUri)
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true)
                        .setContentText(message);

        Intent resultIntent = new Intent(this, Splash.class);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // to Splash. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists does not add a duplicate, so calling this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        // The current time in milliseconds, truncated to int, serves as the id, so each message
        // normally gets its own entry. Two messages in the same millisecond would share an id, and
        // the second would replace the first.
        mNotificationManager.notify((int) new Date().getTime(), builder.build());
    }

}
