/*
 * Tests that the location service, once a trip screen has started it, uploads bus positions,
 * records stop arrivals and starts the trip when the bus moves. Each test opens a trip through the
 * AppTestBase helpers and runs the PushLocation service that the screen queued. It then feeds
 * location fixes and polls the fake server with waitFor until the expected upload appears. The app
 * and the test share state through saved preferences (tripId, stopId, firstLatitude) and through
 * static fields such as PushLocation.lastUploadedLocation. The trip must be opened before
 * startPushLocation, because that helper checks which service the screen started.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * PushLocation sends the bus position and the stop arrivals, and starts the trip by itself.
 */
public class BusPositionTest extends AppTestBase {

    @Test
    public void replayedRouteSendsPositionsAndMarksStopsArrived() {
        server.setConfig("updateLastLocationTime", "2000");
        StopStudent trip = openTrip("Route 1 Pickup", StopStudent.class);
        startPushLocation();
        // A fix is given before the start button is pressed, so the service already has a position
        // when the trip begins.
        giveFix(52.08000, 5.10000);
        trip.findViewById(R.id.startbus).performClick();
        // Answering yes to the confirmation dialog is what starts the trip, and every arrival
        // check below waits on that.
        answer(waitForDialog("the start question"), true);

        // The depot's stop time is ten minutes before now: the header shows the delay in red.
        waitFor("the depot's delay in the header", () -> trip.timeDelay.getVisibility() == View.VISIBLE);
        assertTrue(trip.timeDelay.getText().toString().endsWith(" min"));
        assertEquals(Color.RED, trip.timeDelay.getCurrentTextColor());

        // The arrival at stop 202 comes from the replayed route, not from a fix given by the test,
        // and its latitude is stored on the server as a string.
        waitFor("the arrival at Kerkplein on the server", () -> arrival("202") != null);
        assertEquals("52.0824", arrival("202").optString("latitude"));
        // Stop 201 must have an arrival record as well as 202.
        assertTrue(arrival("201") != null);
        // After reaching 202, the service has saved it as the current stop, together with its type
        // and its position index 1.
        assertEquals(202, Helper.loadSavedPreferenceInteger("stopId", app));
        assertEquals(2902, Helper.loadSavedPreferenceInteger("stopType", app));
        assertEquals(1, Helper.loadSavedPreferenceInteger("stopPosition", app));
        String tripId = Helper.loadSavedPreferenceString("tripId", app);
        // Every uploaded position must carry the tripId saved when the trip opened, and at least
        // three uploads show that the service kept sending during the replay.
        List<JSONObject> positions = server.positions();
        assertTrue(positions.size() >= 3);
        for (JSONObject position : positions) {
            assertEquals(tripId, position.optString("tripId"));
        }
        // Route times are kept apart from positions on the server, keyed by route id, so route
        // 101's entry is waited for on its own.
        waitFor("the route's time sent", () -> server.locationTimes().containsKey("101"));
    }

    @Test
    public void movingAwayFromTheFirstFixStartsTheTrip() {
        // Emptying dummyRoutes keeps the service from replaying a route, so the fixes given in
        // this test are the only positions it sees.
        server.setConfig("dummyRoutes", "");
        openTrip("Route 1 Pickup", StopStudent.class);
        startPushLocation();
        giveFix(52.08000, 5.10000);
        // The first fix is saved as the string "52.08", and the server status stays at 1501 while
        // the bus has not moved.
        waitFor("the first fix saved", () -> "52.08".equals(Helper.loadSavedPreferenceString("firstLatitude", app)));
        assertEquals(1501, server.tripStatus(Helper.loadSavedPreferenceString("tripId", app)));

        // A second fix 0.002 degrees further north, about 220 m, moves away from the saved first
        // fix, and the service then starts the trip on its own (status 1502).
        giveFix(52.08200, 5.10000);
        waitFor("the trip started", () -> server.tripStatus(Helper.loadSavedPreferenceString("tripId", app)) == 1502);
        waitFor("the position sent", () -> !server.positions().isEmpty());
        assertEquals("52.082", server.positions().get(0).optString("latitude"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletFixFromLocationManagerReachesTheServer() {
        server.setConfig("dummyRoutes", "");
        // On the xlarge-land layout the trip screen is KidStop, whose start control is the static
        // busStatus view.
        openTrip("Route 1 Pickup", KidStop.class);
        startPushLocation();
        KidStop.busStatus.performClick();
        answer(waitForDialog("the start question"), true);
        // The isBuStarted flag turning YES shows that the start went through before any fix is
        // given.
        waitFor("the trip started", () -> "YES".equals(Helper.loadSavedPreferenceString("isBuStarted", app)));

        // Both coordinates are checked, because this path reports the fix from the location
        // manager.
        giveFix(52.08300, 5.10100);
        waitFor("the position sent", () -> !server.positions().isEmpty());
        assertEquals("52.083", server.positions().get(0).optString("latitude"));
        assertEquals("5.101", server.positions().get(0).optString("longitude"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletCalloutsFallBackToEnglishWithoutADutchVoice() {
        KidStop trip = openTrip("Route 1 Pickup", KidStop.class);
        // The system's part: the voice data check passes and the engine starts, with no Dutch
        // voice.
        shadowOf(trip).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        shadowOf(trip.myTTS).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // waitFor lets the language switch to Locale.US happen on a later turn of the looper.
        waitFor("the English voice", () -> Locale.US.equals(shadowOf(trip.myTTS).getCurrentLanguage()));
    }

    @Test
    public void afterAFailedConnectionThePhoneStillGetsItsFix() {
        server.setConfig("dummyRoutes", "");
        openTrip("Route 1 Pickup", StopStudent.class);
        // The service is built by hand so that onConnectionFailed can be called right after
        // onStartCommand, before any connect callback.
        ServiceController<PushLocation> controller = Robolectric.buildService(PushLocation.class).create();
        try {
            // Play services reports the first connection as failed before it is made.
            controller.get().onStartCommand(null, 0, 1);
            // A null connection result is passed in, and the service must still receive fixes
            // after it.
            controller.get().onConnectionFailed(null);
            // Idling the main looper runs whatever the failure handler posted, before the fix
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();

            giveFix(52.08300, 5.10100);
            // lastUploadedLocation is static, so it is read from the class itself; the delta of 0
            // requires the exact latitude.
            waitFor("the fix in the app", () -> PushLocation.lastUploadedLocation != null);
            assertEquals(52.083, PushLocation.lastUploadedLocation.getLatitude(), 0);
        } finally {
            // Destroying the controller in finally stops the service even when an assertion fails.
            controller.destroy();
        }
    }

    /** Runs PushLocation, which must be the first service the trip screen started. */
    private void startPushLocation() {
        // Peeking leaves the start intent in the queue, so runStartedService can still take it.
        assertEquals(PushLocation.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        runStartedService(PushLocation.class);
    }

    /**
     * Searches the server's arrivals by stopId string and returns null when that stop has no
     * arrival yet, which is the condition the waitFor callers poll on.
     */
    private JSONObject arrival(String stopId) {
        for (JSONObject arrival : server.arrivals()) {
            if (arrival.optString("stopId").equals(stopId)) {
                return arrival;
            }
        }
        return null;
    }
}
