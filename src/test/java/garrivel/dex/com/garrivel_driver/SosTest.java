package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The SOS button of a started trip sends the chosen template to the server.
 */
public class SosTest extends AppTestBase {

    private static final String DROP_OFF = "Route 2 Drop-off";

    @Test
    public void sosBeforeTheTripStartsAsksToStartItThenSendsTheChosenTemplate() throws Exception {
        StopStudent trip = openTrip(DROP_OFF, StopStudent.class);

        // Before the start only the notice appears, and answering it sends nothing.
        trip.findViewById(R.id.sosMobileButton).performClick();
        Dialog notice = waitForDialog("the start-first notice");
        assertEquals(label(1, "startTripFirst"), text(notice));
        answer(notice, true);
        assertEquals(0, server.sosSends().size());

        // busStatus starts the trip after its own confirmation; the wait holds until the app has
        // saved the started state.
        trip.busStatus.performClick();
        answer(waitForDialog("the start confirmation"), true);
        waitFor("the trip to start", () -> "YES".equals(Helper.loadSavedPreferenceString("isBuStarted", app)));

        trip.findViewById(R.id.sosMobileButton).performClick();
        SosView sos = nextScreen(SosView.class);
        Spinner messages = (Spinner) sos.findViewById(R.id.sos_spinner);
        // The spinner holds two templates; position 1 is sent as notificationTemplateId "2",
        // together with the trip id saved for the open trip.
        assertEquals(2, messages.getAdapter().getCount());
        messages.setSelection(1);
        sos.findViewById(R.id.send_sos).performClick();
        Dialog confirm = waitForDialog("the send confirmation");
        assertEquals(label(1, "sureSendSos"), text(confirm));
        answer(confirm, true);

        waitFor("the SOS to reach the server", () -> server.sosSends().size() == 1);
        assertEquals(label(1, "sosSuccessfullySent"), text(waitForDialog("the sent notice")));
        JSONObject sent = server.sosSends().get(0);
        assertEquals("2", sent.getString("notificationTemplateId"));
        assertEquals(Helper.loadSavedPreferenceString("tripId", app), sent.getString("tripId"));

        // Back returns to the trip; a second SOS asks only for newer templates, so none repeat.
        sos.findViewById(R.id.back).performClick();
        assertTrue(sos.isFinishing());
        trip.findViewById(R.id.sosMobileButton).performClick();
        assertEquals(2, ((Spinner) nextScreen(SosView.class).findViewById(R.id.sos_spinner)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void atSpeedCheckTheTabletAsksToStopTheBus() {
        // With speedCheck set to "0", the tablet's SOS header answers with the stop-the-bus
        // notice.
        server.setConfig("speedCheck", "0");
        KidStop trip = openTrip(DROP_OFF, KidStop.class);

        trip.findViewById(R.id.sos_header).performClick();
        assertEquals(label(1, "stopbus"), text(waitForDialog("the stop-the-bus notice")));
    }

    @Test
    public void withNoStoredTemplateSendAsksToPickOne() {
        logIn();
        // Built on its own after login with no template chosen, so send only asks to pick a
        // message and the server gets nothing.
        SosView sos = Robolectric.buildActivity(SosView.class).setup().get();

        sos.findViewById(R.id.send_sos).performClick();
        assertEquals(label(1, "selectMsgFromList"), text(waitForDialog("the pick-a-message notice")));
        assertTrue(server.sosSends().isEmpty());
    }

    @Test
    public void backAfterTheScreenWasPausedLeavesItNoOpenEntry() {
        logIn();
        ActivityController<SosView> controller = Robolectric.buildActivity(SosView.class).setup();
        // The phone is locked and unlocked while the screen is shown.
        controller.pause().resume();
        SosView sos = controller.get();

        sos.findViewById(R.id.back).performClick();
        assertTrue(sos.isFinishing());
        // After the pause and resume, back must still take this screen out of
        // Constant.opendActivity.
        assertFalse(Constant.opendActivity.contains(sos));
    }
}
