package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * Pending uploads when the network returns, and error reports.
 */
public class PendingUploadTest extends AppTestBase {

    /**
     * Set by openOnBoardListOffline and read after it by the tests, which restore the network
     * through this shadowed manager.
     */
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Test
    public void checkInStoredOfflineIsSentWhenTheNetworkReturns() {
        // NetworkStatusChangeReceiver is declared in the manifest and waits 5 s (waitFor moves the clock).
        giveFix(52.08, 5.1);
        StopStudent trip = openTrip("Route 1 Pickup", StopStudent.class);
        // From here on the app sees no active network, so the boarding below must be stored
        // instead of sent.
        OnBoardMobile onBoard = openOnBoardListOffline(trip);

        ListView list = (ListView) onBoard.findViewById(R.id.onboardmobilestatus);
        // Builds the first row from the adapter and long-presses its card, which asks the boarding
        // question.
        list.getAdapter().getView(0, null, list).findViewById(R.id.kid_card_backgroud).performLongClick();
        answer(waitForDialog("the boarding question"), true);
        assertEquals("1", ((TextView) onBoard.findViewById(R.id.checked_student)).getText().toString());
        AtomicBoolean flushed = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one after another in queue order, so once this marker task
        // has run, every AsyncTask queued before it has finished, including any upload tried while
        // offline; only then does the empty server list below prove something.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> flushed.set(true));
        waitFor("the uploads started so far", flushed::get);
        assertTrue(server.checkIns().isEmpty());

        // Putting back the saved NetworkInfo and sending CONNECTIVITY_ACTION is what wakes the
        // manifest receiver that sends the stored check-in.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the check-in on the server", () -> server.checkIns().size() == 1);
        // "1302" is the modeId the stored boarding must carry, as the backend recorded it.
        assertEquals("1302", server.checkIns().get(0).optString("modeId"));
    }

    @Test
    public void recordsPendingOnAnotherRouteStayOutOfTheOpenTrip() {
        giveFix(52.08, 5.1);
        StopStudent trip = openTrip("Route 1 Pickup", StopStudent.class);
        OnBoardMobile onBoard = openOnBoardListOffline(trip);
        row(onBoard, R.id.onboardmobilestatus, "Emma").findViewById(R.id.kid_card_backgroud).performLongClick();
        answer(waitForDialog("the boarding question"), true);
        // A second long-press on the same pupil, now on board, leads to the off-boarding and
        // other-stop questions; answering yes to both counts one pupil as checked out.
        row(onBoard, R.id.onboardmobilestatus, "Emma").findViewById(R.id.kid_card_backgroud).performLongClick();
        answer(waitForDialog("the off-boarding question"), true);
        answer(waitForDialog("the other-stop question"), true);
        assertEquals("1", ((TextView) onBoard.findViewById(R.id.checked_student_out)).getText().toString());

        // Only the network comes back here, with no broadcast; the stored records must still stay
        // out of the Route 2 trip.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        trip.findViewById(R.id.home).performClick();
        tapRoute(nextScreen(Home.class), "Route 2 Drop-off");
        StopStudent secondTrip = nextScreen(StopStudent.class);
        DatabaseHandler database = Helper.getDataBaseHandlerObject(app);
        // Both lists for 102 must be empty, so the Route 1 records stored offline do not show on
        // the Route 2 screen.
        assertTrue(database.getDetectedStudentDropOff(102).isEmpty());
        assertTrue(database.getDetectedStudentInCrashOrKilled(102).isEmpty());
        ExpandableListView stops = (ExpandableListView) secondTrip.findViewById(R.id.stopStudentList);
        stops.getExpandableListAdapter().getChildView(0, 0, false, null, stops)
                .findViewById(R.id.kid_card_backgroud).performLongClick();
        answer(waitForDialog("the boarding question on Route 2"), true);
        waitFor("the check-in on the server", () -> server.checkIns().size() == 1);
        // The single check-in on the server must be the Route 2 boarding: it carries the trip id
        // saved for the open trip and stopId "211".
        assertEquals(Helper.loadSavedPreferenceString("tripId", app), server.checkIns().get(0).optString("tripId"));
        assertEquals("211", server.checkIns().get(0).optString("stopId"));
    }

    @Test
    public void handledExceptionReachesTheErrorLog() {
        Helper.HandleException(new IllegalStateException("pupil list is empty"), app);
        waitFor("the error log", () -> !server.errorLogs().isEmpty());
        // The logged line is "ANDROID_DRIVER_ERROR " followed by the exception's toString, here
        // the class name, a colon and the message.
        assertEquals("ANDROID_DRIVER_ERROR java.lang.IllegalStateException: pupil list is empty", server.errorLogs().get(0));
    }

    /** Opens the on-board list from the trip screen, then takes the network away (kept in network). */
    private OnBoardMobile openOnBoardListOffline(StopStudent trip) {
        // The list is opened while the network is still up, and the old NetworkInfo is saved
        // before the active one is set to null.
        trip.findViewById(R.id.onBoardMobileButton).performClick();
        OnBoardMobile onBoard = nextScreen(OnBoardMobile.class);
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return onBoard;
    }
}
