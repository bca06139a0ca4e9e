package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import garrivel.dex.com.garrivel_driver.Fcm.MyFirebaseMessagingService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The device token reaches the server, and a pushed message shows as a notification.
 */
public class PushMessageTest extends AppTestBase {

    @Test
    public void pushedMessageIsPostedAsANotificationWithItsText() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The pushed text travels in the data map under the key "message", and exactly one
        // notification must result.
        service.onMessageReceived(new RemoteMessage("backend", Collections.singletonMap("message", "The bus is running late")));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("The bus is running late", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel named by the notification must exist on the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The tap intent must be immutable and must open Splash.
        assertTrue(notification.contentIntent.isImmutable());
        assertEquals(Splash.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void loginSendsTheFirebaseTokenToTheServer() {
        logIn();

        // The token Firebase reports must be both the one saved and the one the server last
        // received.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Helper.loadSavedPreferenceString("deviceToken", app));
        assertEquals(token, server.lastDeviceToken());
    }

    @Test
    public void aNewTokenIsSavedSubscribedAndSentAtTheNextLogin() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A refreshed token is saved and subscribes the device to the "friendly_engage" topic
        // right away, but it reaches the server only at the next login.
        service.onNewToken("refreshed-token");

        assertEquals("refreshed-token", Helper.loadSavedPreferenceString("deviceToken", app));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("friendly_engage"));
        logIn();
        assertEquals("refreshed-token", server.lastDeviceToken());
    }
}
