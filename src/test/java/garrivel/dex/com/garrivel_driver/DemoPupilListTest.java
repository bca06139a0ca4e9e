/*
 * Tests the demo KidListScreen, which loads three pupils from the fake server. While its detection
 * service runs, a beacon sighting posts a check-in and a later one a check-out, for the place
 * chosen by tab. The second test shows that a failed request (no login, so 401) brings up a retry
 * panel, and tapping it fetches the list again. The row helpers read a pupil's name and the
 * resource id behind the status icon.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gimbal.android.BeaconManager;

import demo.DemoStudentDetection.DemoStudentDetection;
import demo.KidListScreen.KidListScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The demo pupil list, and place check-ins by beacon while it is shown.
 */
public class DemoPupilListTest extends AppTestBase {

    @Test
    public void listsThePupilsAndASightingChecksOneInAndOutAtTheChosenPlace() throws Exception {
        // Logging in first gives the screen a valid token; the second test shows what happens
        // without one.
        logIn();
        KidListScreen screen = Robolectric.buildActivity(KidListScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.student_grid);
        waitFor("the pupils", () -> list.getChildCount() == 3);
        assertEquals("Daan Boer", name(list.getChildAt(1)));
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.kid_image)).getDrawable());

        // Tapping the lab tab marks it orange and the clinic tab dark grey, and the place chosen
        // this way is the placeId 2 sent with the check records.
        screen.findViewById(R.id.labTv).performClick();
        assertEquals(screen.getColor(R.color.orange), ((ColorDrawable) screen.findViewById(R.id.labTv).getBackground()).getColor());
        assertEquals(screen.getColor(R.color.dark_grey), ((ColorDrawable) screen.findViewById(R.id.clinicTv).getBackground()).getColor());
        // The detection service that the screen started has to run before any sighting is
        // delivered.
        runStartedService(DemoStudentDetection.class);
        // A sighting at -50 checks the pupil in, and a weaker one of the same beacon at -70 checks
        // them out.
        BeaconManager.deliverSighting("K82S-ZPJYQ", "beacon 8", -50);
        waitFor("the check-in", () -> server.placeCheckIns().size() == 1);
        assertEquals(R.drawable.checkedin, status(list.getChildAt(1)));
        BeaconManager.deliverSighting("K82S-ZPJYQ", "beacon 8", -70);
        waitFor("the check-out", () -> server.placeCheckIns().size() == 2);
        assertEquals(R.drawable.checkedout, status(list.getChildAt(1)));

        // Each record is flattened as studentId, placeId and actionType: student 8 at place 2,
        // with action 1 for the check-in and 0 for the check-out.
        JSONObject in = server.placeCheckIns().get(0), out = server.placeCheckIns().get(1);
        assertEquals("8 2 1", in.getString("studentId") + " " + in.getString("placeId") + " " + in.getString("actionType"));
        assertEquals("8 2 0", out.getString("studentId") + " " + out.getString("placeId") + " " + out.getString("actionType"));
    }

    @Test
    public void aFailedAnswerShowsTheRetryPanelAndTappingItAsksAgain() {
        KidListScreen screen = Robolectric.buildActivity(KidListScreen.class).setup().get();
        View retry = screen.findViewById(R.id.errorRl);
        waitFor("the retry panel (no login, so 401)", () -> retry.getVisibility() == View.VISIBLE);

        logIn();
        // After logging in, a tap on the same screen retries the fetch, and the panel hides once
        // the list arrives.
        retry.performClick();
        RecyclerView list = screen.findViewById(R.id.student_grid);
        waitFor("the pupils", () -> list.getChildCount() == 3);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("Emma Jansen", name(list.getChildAt(0)));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.kid_name_row)).getText().toString();
    }

    private static int status(View row) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.onlymanualcheckout)).getDrawable()).getCreatedFromResId();
    }
}
