/*
 * Checks that a beacon sighting during an open trip checks a pupil in and is posted to the
 * backend. Each test gives a GPS fix, opens a route on the phone or tablet layout, runs the
 * StudentDetection service that the trip screen starts, feeds sightings through BeaconManager,
 * then waits for one check-in and one detection on the server. record() joins a posted record's
 * fields so each assertion checks student, type, one chosen field and stop at once.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.gimbal.android.BeaconManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Beacon sightings check pupils in (mode 1301) and, with recordStudentDetectionFlag 1,
 * are recorded as detections.
 */
public class BeaconCheckInTest extends AppTestBase {

    @Test
    public void pickupSightingAboveTheRangeChecksThePupilInAndIsRecorded() {
        server.setConfig("dummyRoutes", "");
        StopStudent trip = openTripWithDetection("Route 1 Pickup", StopStudent.class);
        // Starts the trip through its confirmation dialog and waits for the saved isBuStarted
        // flag, so the sightings come after the trip is running.
        trip.busStatus.performClick();
        answer(waitForDialog("the start question"), true);
        waitFor("the trip to start", () -> Helper.loadSavedPreferenceString("isBuStarted", app).equals("YES"));

        // Two sightings go in, yet the wait below expects exactly one check-in and one detection.
        BeaconManager.deliverSighting("M1KR-JY64A", -80);
        BeaconManager.deliverSighting("K82S-ZPJYQ", -70);
        waitFor("the check-in and the detection on the server",
                () -> server.checkIns().size() == 1 && server.detections().size() == 1);

        assertEquals("1/3", ((TextView) trip.findViewById(R.id.sumAllStudent)).getText().toString());
        assertEquals("8/1201/1301/201", record(server.checkIns().get(0), "modeId"));
        assertEquals("8/1201/K82S-ZPJYQ/201", record(server.detections().get(0), "beaconName"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void dropOffSightingAtTheSchoolChecksThePupilInOnATablet() {
        openTripWithDetection("Route 2 Drop-off", KidStop.class);
        // The tablet counter reads 0 before the sighting, so the 1 asserted below comes from this
        // sighting.
        assertEquals("0", KidStop.detectedStudentOutOfTotal.getText().toString());

        BeaconManager.deliverSighting("KYQ6-JTHGV", -60);
        waitFor("the check-in and the detection on the server",
                () -> server.checkIns().size() == 1 && server.detections().size() == 1);

        assertEquals("1", KidStop.detectedStudentOutOfTotal.getText().toString());
        assertEquals("9/1201/1301/211", record(server.checkIns().get(0), "modeId"));
        assertEquals("9/1202/KYQ6-JTHGV/211", record(server.detections().get(0), "beaconName"));
    }

    /**
     * Opens the trip at the first stop's position and builds the StudentDetection service that
     * the trip screen starts.
     */
    private <T extends Activity> T openTripWithDetection(String routeName, Class<T> tripScreen) {
        // The fix is given before the trip opens, so the app already has a position when the route
        // starts.
        giveFix(52.08, 5.1);
        T trip = openTrip(routeName, tripScreen);
        runStartedService(StudentDetection.class);
        return trip;
    }

    private static String record(JSONObject record, String third) {
        return record.optString("studentId") + "/" + record.optString("typeId") + "/" + record.optString(third)
                + "/" + record.optString("stopId");
    }
}
