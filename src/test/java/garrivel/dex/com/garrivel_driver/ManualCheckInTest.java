/*
 * Tests checking pupils in and out by hand from the on-board lists, on a phone (OnBoardMobile) and
 * on a tablet (OnBoardStatus). A fix is given first because a check is recorded only with a
 * position; without one the app shows a location notice and uploads nothing. checkDaanInAndOut
 * takes one pupil through boarding, getting off at a stop other than their own, and a third,
 * refused attempt. After each step it checks the screen counters and the server's records. counts
 * and records flatten screen and server state into short strings for comparison.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The driver checks pupils in and out by hand, and the on-board screens count them.
 */
public class ManualCheckInTest extends AppTestBase {

    @Test
    public void phoneChecksAPupilInAndOutOnTheOnBoardList() {
        // The fix is given before anything else, so a position is known when the checks are made.
        giveFix(52.08, 5.10);
        StopStudent trip = openTrip("Route 1 Pickup", StopStudent.class);
        trip.findViewById(R.id.onBoardMobileButton).performClick();
        OnBoardMobile onBoard = nextScreen(OnBoardMobile.class);
        // The counts read total, in, out and remaining: three pupils, none checked yet.
        assertEquals("3 0 0 3", counts(onBoard));

        checkDaanInAndOut(onBoard, R.id.onboardmobilestatus);
        // Two records, the check-in and then the check-out, both for student 8 at stop 201.
        assertEquals("1201/1302/8/201 1202/1302/8/201", records());

        // A long press on a pupil's photo, not on the card, opens the dialog that lists both
        // guardians.
        row(onBoard, R.id.onboardmobilestatus, "Sophie").findViewById(R.id.kid_image).performLongClick();
        String guardians = text(waitForDialog("the guardians"));
        assertTrue(guardians, guardians.contains("Lisa Bakker") && guardians.contains("Mark Bakker"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletChecksAPupilInAndOutOnOnBoardStatusAtTheSchool() {
        // This fix is at the school, and the records below carry stop 211.
        giveFix(52.0864, 5.1048);
        KidStop trip = openTrip("Route 2 Drop-off", KidStop.class);
        trip.findViewById(R.id.onboard).performClick();
        OnBoardStatus onBoard = nextScreen(OnBoardStatus.class);

        checkDaanInAndOut(onBoard, R.id.studentlistonboarded);
        assertEquals("1201/1302/8/211 1202/1302/8/211", records());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void atTheSchoolOfAPickupRouteOnBoardStatusOffersOnlyCheckOut() {
        giveFix(52.0864, 5.1048);
        KidStop trip = openTrip("Route 1 Pickup", KidStop.class);
        Helper.savePreferenceInteger("stopType", 2903, app); // as PushLocation saves it on arrival at the school
        trip.findViewById(R.id.onboard).performClick();
        OnBoardStatus onBoard = nextScreen(OnBoardStatus.class);

        // With stop type 2903 on a pickup route, the long press does not ask about boarding and
        // only shows the notice.
        row(onBoard, R.id.studentlistonboarded, "Daan").findViewById(R.id.kid_card_backgroud).performLongClick();
        assertEquals(label(1, "offboarded_or_not_boarded"), text(waitForDialog("the notice")));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onBoardStatusResumedSeveralTimesLeavesTheOpenScreenListOnBack() {
        KidStop trip = openTrip("Route 2 Drop-off", KidStop.class);
        trip.findViewById(R.id.onboard).performClick();
        OnBoardStatus onBoard = nextScreen(OnBoardStatus.class);
        // Pausing and resuming the screen twice must not leave it in Constant.opendActivity after
        // back is pressed.
        Instrumentation system = new Instrumentation();
        for (int i = 0; i < 2; i++) { // the screen locked and unlocked twice
            system.callActivityOnPause(onBoard);
            system.callActivityOnResume(onBoard);
        }
        onBoard.onBackPressed();
        assertFalse(Constant.opendActivity.contains(onBoard));
    }

    @Test
    public void withoutAPositionNothingIsRecorded() {
        StopStudent trip = openTrip("Route 2 Drop-off", StopStudent.class);
        ExpandableListView stops = (ExpandableListView) trip.findViewById(R.id.stopStudentList);
        // A long press on the first pupil of the first stop, with no fix given in this test.
        stops.getExpandableListAdapter().getChildView(0, 0, false, null, stops)
                .findViewById(R.id.kid_card_backgroud).performLongClick();
        answer(waitForDialog("the boarding question"), true);

        // Without a position, the app answers the boarding yes with the location notice.
        assertEquals(label(1, "location"), text(waitForDialog("the location notice")));
        AtomicBoolean flushed = new AtomicBoolean();
        // Once this queued task runs, every upload queued earlier on the serial executor has run
        // as well, so an empty record list means nothing was sent.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> flushed.set(true));
        waitFor("the uploads started so far", flushed::get);
        assertTrue(server.checkIns().isEmpty());
        // The counter stays at zero of three.
        assertEquals("0/3", ((TextView) trip.findViewById(R.id.sumAllStudent)).getText().toString());
    }

    /**
     * Checks Daan (stop Kerkplein) in, then out at another stop, then asks once more.
     */
    private void checkDaanInAndOut(Activity screen, int listId) {
        row(screen, listId, "Daan").findViewById(R.id.kid_card_backgroud).performLongClick();
        Dialog ask = waitForDialog("the boarding question");
        assertEquals("Is Daan de Boer boarding the bus?", text(ask));
        answer(ask, true);
        waitFor("the check-in on the server", () -> server.checkIns().size() == 1);
        // The counts go from "3 0 0 3" to "3 1 0 2": one in and two left.
        assertEquals("3 1 0 2", counts(screen));

        row(screen, listId, "Daan").findViewById(R.id.kid_card_backgroud).performLongClick();
        ask = waitForDialog("the off-boarding question");
        assertEquals("Is Daan de Boer getting off the bus?", text(ask));
        answer(ask, true);
        // The current stop is not the pupil's own, so a second question asks whether to let them
        // off anyway.
        ask = waitForDialog("the other-stop question");
        assertEquals("The stop of Daan de Boer is Kerkplein. Let the student get off here anyway?", text(ask));
        answer(ask, true);
        waitFor("the check-out on the server", () -> server.checkIns().size() == 2);
        // Checked out rises to 1 while checked in stays at 1 and remaining at 2.
        assertEquals("3 1 1 2", counts(screen));

        row(screen, listId, "Daan").findViewById(R.id.kid_card_backgroud).performLongClick();
        // A third long press finds the pupil already off and shows only a notice.
        assertEquals(label(1, "already_off_boarded"), text(waitForDialog("the already-off notice")));
    }

    /** Total, checked in, checked out and remaining, as the screen shows them. */
    private static String counts(Activity screen) {
        StringBuilder counts = new StringBuilder();
        for (int id : new int[]{R.id.totalstudent, R.id.checked_student, R.id.checked_student_out, R.id.unchecked_student}) {
            // Each field is trimmed and the values are joined by single spaces, for example "3 1 0
            // 2".
            counts.append(' ').append(((TextView) screen.findViewById(id)).getText().toString().trim());
        }
        return counts.toString().trim();
    }

    /** The server's check records as typeId/modeId/studentId/stopId. */
    private String records() {
        StringBuilder records = new StringBuilder();
        for (JSONObject record : server.checkIns()) {
            // optString returns an empty string for a missing field, so the slashes stay in place
            // even when a field is absent.
            records.append(' ').append(record.optString("typeId")).append('/').append(record.optString("modeId"))
                    .append('/').append(record.optString("studentId")).append('/').append(record.optString("stopId"));
        }
        return records.toString().trim();
    }
}
