/*
 * Drives a trip from the StopStudent screen: open it, start it with the bus button and a
 * confirmation, then stop it the same way. The server status goes from 1501 to 1502 at the start
 * and to 1503 at the stop, while "isBuStarted" goes to YES and then NO. The bus button answers
 * with a notice instead when speedCheck is "0" or when a pupil is still on board before the last
 * stop. At the school stop it asks to check the pupils out first. busAt gives a fix,
 * runPushLocation records started services, and boards performs a boarding.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The trip screen's bus button starts and stops the trip.
 */
public class TripStartStopTest extends AppTestBase {

    /**
     * A fresh list for each test, since JUnit makes a new instance per test; runPushLocation adds
     * to it.
     */
    private final List<String> servicesAsked = new ArrayList<>();

    @Before
    public void shiftsStartNow() {
        startShiftsNow();
    }

    /**
     * Notes every service the trip screen started so far in servicesAsked, then runs PushLocation
     * as the system would.
     */
    private void runPushLocation() {
        // getAllStartedServices lists every service start so far, so the names are gathered before
        // PushLocation runs.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            servicesAsked.add(started.getComponent().getClassName());
        }
        runStartedService(PushLocation.class);
    }

    private void busAt(double latitude, double longitude) {
        // The static field survives between tests, so it is cleared before each new fix.
        PushLocation.lastUploadedLocation = null;
        giveFix(latitude, longitude);
    }

    /**
     * stop is the group position and pupil the child position in the expandable list; the row is
     * built from the adapter, long-pressed, and the boarding question answered yes.
     */
    private static void boards(StopStudent trip, int stop, int pupil) {
        ExpandableListView list = (ExpandableListView) trip.findViewById(R.id.stopStudentList);
        View row = list.getExpandableListAdapter().getChildView(stop, pupil, false, null, list);
        row.findViewById(R.id.kid_card_backgroud).performLongClick();
        answer(waitForDialog("the boarding question"), true);
    }

    @Test
    public void startAndStopOnAPhone() {
        busAt(52.0864, 5.1048);
        StopStudent trip = openTrip("Route 2 Drop-off", StopStudent.class);
        runPushLocation();
        // Opening the trip also started StudentDetection.
        assertTrue(servicesAsked.contains(StudentDetection.class.getName()));
        String tripId = Helper.loadSavedPreferenceString("tripId", app);

        trip.findViewById(R.id.startbus).performClick();
        Dialog start = waitForDialog("the start question");
        assertEquals("Start the trip for Basisschool De Regenboog, Route 2 Drop-off, Afternoon?", text(start));
        answer(start, true);
        // The first uploaded position marks the start, and the server then holds status 1502.
        waitFor("the first position", () -> !server.positions().isEmpty());
        assertEquals(1502, server.tripStatus(tripId));
        assertEquals("YES", Helper.loadSavedPreferenceString("isBuStarted", app));
        // The home button is gone while the trip runs.
        assertEquals(View.GONE, trip.findViewById(R.id.home).getVisibility());

        trip.findViewById(R.id.startbus).performClick();
        Dialog stop = waitForDialog("the stop question");
        assertEquals("Stop the trip for Basisschool De Regenboog, Route 2 Drop-off, Afternoon?", text(stop));
        answer(stop, true);
        nextScreen(Home.class);
        assertEquals(1503, server.tripStatus(tripId));
        assertEquals("NO", Helper.loadSavedPreferenceString("isBuStarted", app));
        assertTrue(Helper.getDataBaseHandlerObject(app).getAllChildInfo(102).isEmpty());
        assertEquals(PushLocation.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void atTheSpeedCheckTheBusMustStopFirst() {
        // With speedCheck "0" the start click is met by the stop-the-bus notice, and the trip
        // stays at 1501.
        server.setConfig("speedCheck", "0");
        StopStudent trip = openTrip("Route 2 Drop-off", StopStudent.class);
        trip.findViewById(R.id.startbus).performClick();
        assertEquals(label(1, "stopbus"), text(waitForDialog("the stop-the-bus notice")));
        assertEquals(1501, server.tripStatus(Helper.loadSavedPreferenceString("tripId", app)));
    }

    @Test
    public void aPupilOnBoardBeforeTheLastStopGivesAWarning() {
        busAt(52.0864, 5.1048);
        StopStudent trip = openTrip("Route 2 Drop-off", StopStudent.class);
        trip.findViewById(R.id.startbus).performClick();
        answer(waitForDialog("the start question"), true);
        waitFor("the start", () -> Helper.loadSavedPreferenceString("isBuStarted", app).equals("YES"));
        // The first pupil of the first stop boards; stopping now gives the warning instead, and
        // the trip stays at 1502.
        boards(trip, 0, 0);

        trip.findViewById(R.id.startbus).performClick();
        assertEquals(label(1, "sureAllStudentCheckedOut"), text(waitForDialog("the warning")));
        assertEquals(1502, server.tripStatus(Helper.loadSavedPreferenceString("tripId", app)));
    }

    @Test
    public void stopAtTheSchoolChecksOutThePupilsStillOnBoard() throws Exception {
        // With speedCheck "1000", unlike the "0" above, the bus button starts the trip.
        server.setConfig("speedCheck", "1000");
        busAt(52.08, 5.10);
        StopStudent trip = openTrip("Route 1 Pickup", StopStudent.class);
        runPushLocation();
        String tripId = Helper.loadSavedPreferenceString("tripId", app);
        trip.findViewById(R.id.startbus).performClick();
        answer(waitForDialog("the start question"), true);
        waitFor("the start", () -> Helper.loadSavedPreferenceString("isBuStarted", app).equals("YES"));
        // The first pupil of the second stop boards; the wait then holds until the saved stopType
        // reads 2903, which the wait names as the bus being at the school.
        boards(trip, 1, 0);
        waitFor("the replayed bus at the school", () -> Helper.loadSavedPreferenceInteger("stopType", app) == 2903);

        trip.findViewById(R.id.startbus).performClick();
        Dialog checkOut = waitForDialog("the check-out question");
        // The count in the question is the one pupil still on board.
        assertEquals("1 students are not checked out yet. Check them out and stop the trip?", text(checkOut));
        answer(checkOut, true);
        nextScreen(Home.class);
        assertEquals(1503, server.tripStatus(tripId));
        // Two check-ins: the boarding, then the check-out made by the stop, with typeId "1202" at
        // stopId "204".
        waitFor("the check-out", () -> server.checkIns().size() == 2);
        assertEquals("1202", server.checkIns().get(1).getString("typeId"));
        assertEquals("204", server.checkIns().get(1).getString("stopId"));
    }
}
