/*
 * Tests opening a trip from Home. The phone screen lists the stops with their pupils, the tablet
 * screen lists the stops with a pupil count, and a malformed pupil record is left out. A trip that
 * is still running asks whether to continue. Further tests cover the open-screen list in
 * Constant.opendActivity on back and after pause and resume, and the notices shown when the
 * network is down or the session has expired. Before each test the shifts are set to start now, so
 * the routes count as current.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Pick a route on Home and open its trip, on a phone and on a tablet.
 */
public class OpenTripTest extends AppTestBase {

    @Before
    public void shiftsStartNow() {
        startShiftsNow();
    }

    /** The text shown in the view with the given id under view, with spaces collapsed. */
    private static String text(View view, int id) {
        // Collapsing whitespace lets wrapped text or text with several spaces compare as a single
        // line.
        return ((TextView) view.findViewById(id)).getText().toString().replaceAll("\\s+", " ");
    }

    /** The app opened again while logged in: Splash leads to Home. */
    private Home reopen() {
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // nextScreen then sees only what Splash starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens started before
        }
        Robolectric.buildActivity(Splash.class).setup();
        return nextScreen(Home.class);
    }

    @Test
    public void phoneShowsTheStopsWithTheirPupils() {
        StopStudent trip = openTrip("Route 1 Pickup", StopStudent.class);

        ExpandableListView list = (ExpandableListView) trip.findViewById(R.id.stopStudentList);
        ExpandableListAdapter stops = list.getExpandableListAdapter();
        // Four stop groups, with two pupils at stop 1 and three at stop 3.
        assertEquals(4, stops.getGroupCount());
        assertEquals("Kerkplein", text(stops.getGroupView(1, false, null, list), R.id.busstop));
        assertEquals(2, stops.getChildrenCount(1));
        assertEquals("Emma Jansen", text(stops.getChildView(1, 0, false, null, list), R.id.kid_name_row));
        assertEquals("Daan de Boer", text(stops.getChildView(1, 1, false, null, list), R.id.kid_name_row));
        assertEquals("Sophie Bakker", text(stops.getChildView(2, 0, false, null, list), R.id.kid_name_row));
        assertEquals(3, stops.getChildrenCount(3));
        assertEquals("0/3", text(trip.getWindow().getDecorView(), R.id.sumAllStudent));
        // Two parent records for id 9 are in the local database after the trip loads.
        assertEquals(2, Helper.getDataBaseHandlerObject(app).getParentInfo(9).size());
        // Opening the trip without starting it leaves the server status at 1501.
        assertEquals(1501, server.tripStatus(Helper.loadSavedPreferenceString("tripId", app)));
    }

    @Test
    public void aMalformedPupilRecordIsLeftOutAndTheTripOpens() throws Exception {
        // The stand-in has no setter for pupils, so Emma's record gets a school id that is no number here.
        Field data = BackendServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(server)).getJSONArray("pupils").getJSONObject(0).put("schoolId", "none");
        StopStudent trip = openTrip("Route 1 Pickup", StopStudent.class);
        // The malformed record is skipped, so the count shows 0/2 instead of 0/3.
        assertEquals("0/2", text(trip.getWindow().getDecorView(), R.id.sumAllStudent));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletShowsTheStopListAndThePupilCount() {
        KidStop trip = openTrip("Route 2 Drop-off", KidStop.class);
        ListView stops = (ListView) trip.findViewById(R.id.stop_list);
        // The stop list adapter is set later, so the test waits for it before counting.
        waitFor("the stop list", () -> stops.getAdapter() != null);

        assertEquals(4, stops.getAdapter().getCount());
        assertEquals("Lindenlaan", text(stops.getAdapter().getView(1, null, stops), R.id.busstop));
        View screen = trip.getWindow().getDecorView();
        // The two views are read one after the other, detected count and then total, and together
        // show "0/3".
        assertEquals("0/3", text(screen, R.id.detected_student_out_of_total) + text(screen, R.id.total_number_of_student));
        trip.finish();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletBackOnATripScreenRestoredAloneLeavesIt() {
        openTrip("Route 2 Drop-off", KidStop.class).finish();
        // The system ended the app in the background and brings back the trip screen alone, so
        // the list of open screens starts empty.
        Constant.opendActivity.clear();
        KidStop trip = Robolectric.buildActivity(KidStop.class).setup().get();

        // With nothing else in the open-screen list, back finishes the trip screen and leaves the
        // list empty.
        trip.onBackPressed();
        assertTrue(trip.isFinishing());
        assertTrue(Constant.opendActivity.isEmpty());
    }

    @Test
    public void aRunningTripAsksToContinue() {
        StopStudent trip = openTrip("Route 2 Drop-off", StopStudent.class);
        String tripId = Helper.loadSavedPreferenceString("tripId", app);
        // Starting the trip and confirming sets the server status to 1502, which the reopened app
        // must find.
        trip.findViewById(R.id.startbus).performClick();
        answer(waitForDialog("the start question"), true);
        waitFor("the trip to run", () -> server.tripStatus(tripId) == 1502);
        trip.finish();

        // Tapping the same route after reopening finds the running trip and asks whether to
        // continue.
        tapRoute(reopen(), "Route 2 Drop-off");
        Dialog resume = waitForDialog("the continue question");
        assertEquals("The trip for Route 2 Drop-off, Afternoon is still running. Do you want to continue it?", text(resume));
        answer(resume, true);
        StopStudent resumed = nextScreen(StopStudent.class);
        assertEquals("YES", Helper.loadSavedPreferenceString("isBuStarted", app));
        // The home button is hidden on the resumed trip.
        assertEquals(View.GONE, resumed.findViewById(R.id.home).getVisibility());
        resumed.finish();

        tapRoute(reopen(), "Route 2 Drop-off");
        // Declining stops the trip: isBuStarted goes back to NO and the server status becomes
        // 1503.
        answer(waitForDialog("the continue question"), false);
        waitFor("the trip to stop", () -> Helper.loadSavedPreferenceString("isBuStarted", app).equals("NO"));
        assertEquals(1503, server.tripStatus(tripId));
    }

    @Test
    public void goingHomeFromAResumedTripListsHomeAndNoLongerTheTrip() {
        StopStudent trip = openTrip("Route 1 Pickup", StopStudent.class);
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(trip); // the map opened and closed again
        system.callActivityOnResume(trip);
        trip.findViewById(R.id.home).performClick();
        Home home = nextScreen(Home.class);
        // Destroying the old trip after Home has started must leave Home in the list and remove
        // only the trip.
        system.callActivityOnDestroy(trip);
        assertTrue(Constant.opendActivity.contains(home));
        assertFalse(Constant.opendActivity.contains(trip));
    }

    @Test
    public void withoutNetworkOrWithAnExpiredSessionTheTripStaysClosed() {
        Home home = logIn();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, the tap shows the connection notice and no trip is fetched.
        shadowOf(manager).setActiveNetworkInfo(null);
        tapRoute(home, "Route 1 Pickup");
        assertEquals(label(1, "internetConnectionNet"), text(waitForDialog("the no-network notice")));
        assertTrue(server.trips().isEmpty());

        shadowOf(manager).setActiveNetworkInfo(online);
        // With the network back, an invalid token makes the server reject the request.
        Helper.savePreferenceString("userToken", "Bearer expired", app);
        tapRoute(home, "Route 1 Pickup");
        Dialog expired = waitForDialog("the session notice");
        assertEquals(label(1, "sessionexpired"), text(expired));
        // Confirming the session notice logs the driver out and returns to Login.
        answer(expired, true);
        nextScreen(Login.class);
        assertEquals("NO", Helper.loadSavedPreferenceString("isLoggedIn", app));
    }
}
