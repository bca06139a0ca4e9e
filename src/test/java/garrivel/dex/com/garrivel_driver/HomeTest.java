/*
 * Tests Home's route list against shift times set on the fake server relative to the current time
 * of day. The toggle button switches between the current routes and all routes. When no route is
 * current, a notice shows and the list is hidden. A single route whose shift starts now is
 * coloured and opened on its own once autoRouteSelectionTime has passed. Logging out returns to
 * Login and clears the logged-in flag.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * Home lists the current routes, switches to all routes, opens a single route about to
 * start by itself, and logs out.
 */
public class HomeTest extends AppTestBase {

    /**
     * A shift time the given number of minutes from now. The app compares times of day only, so
     * a current route has a shift time at now itself, and the others hours away.
     */
    private static String inMinutes(int minutes) {
        // LocalTime wraps past midnight, so at 23:30 inMinutes(60) gives "00:30:00".
        return LocalTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    /** The names of the routes listed. */
    private static List<String> routes(Home home) {
        ListView list = (ListView) home.findViewById(R.id.route_list);
        List<String> names = new ArrayList<>();
        // Rows are built from the adapter without a convert view, so every entry is read whether
        // or not it is on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.route_name_row)).getText().toString());
        }
        return names;
    }

    private static String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCurrentRoutesTogglesToAllAndLogsOut() {
        // Route 101's shift runs from an hour ago to now and counts as current, while route 102
        // starts three hours from now.
        server.setShift("101", inMinutes(-60), inMinutes(0));
        server.setShift("102", inMinutes(180), inMinutes(240));
        Home home = logIn();

        assertEquals("Jan Visser", text(home, R.id.driver_name));
        assertEquals(Arrays.asList("Route 1 Pickup"), routes(home));
        // Each click changes both the listed routes and the button's label.
        assertEquals("Show all routes", text(home, R.id.showmoreroute));
        home.findViewById(R.id.showmoreroute).performClick();
        assertEquals(Arrays.asList("Route 1 Pickup", "Route 2 Drop-off"), routes(home));
        assertEquals("Show current routes", text(home, R.id.showmoreroute));
        home.findViewById(R.id.showmoreroute).performClick();
        assertEquals(Arrays.asList("Route 1 Pickup"), routes(home));

        home.findViewById(R.id.logout).performClick();
        // Logging out starts Login, and isFinishing shows that Home closed itself.
        nextScreen(Login.class);
        assertEquals("NO", Helper.loadSavedPreferenceString("isLoggedIn", app));
        assertTrue(home.isFinishing());
    }

    @Test
    public void withNoCurrentRouteSaysSoAndListsAllOnRequest() {
        // Neither shift covers now: 101 starts in two hours and 102 ended three hours ago.
        server.setShift("101", inMinutes(120), inMinutes(180));
        server.setShift("102", inMinutes(-240), inMinutes(-180));
        Home home = logIn();

        assertEquals(View.VISIBLE, home.findViewById(R.id.nocurrentroute).getVisibility());
        // The notice shows the language 1 label under the key "current".
        assertEquals(label(1, "current"), text(home, R.id.nocurrentroute));
        assertEquals(View.GONE, home.findViewById(R.id.routelistlayout).getVisibility());
        home.findViewById(R.id.showmoreroute).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.routelistlayout).getVisibility());
        assertEquals(2, routes(home).size());
    }

    @Test
    public void singleRouteAboutToStartIsHighlightedAndOpenedByItself() {
        server.setConfig("autoRouteSelectionTime", "3000");
        server.setShift("101", inMinutes(0), inMinutes(60));
        server.setShift("102", inMinutes(180), inMinutes(240));
        Home home = logIn();

        ListView list = (ListView) home.findViewById(R.id.route_list);
        // The first row is the route whose shift starts now, drawn in #fc3600.
        View row = list.getChildAt(0);
        assertEquals(Color.parseColor("#fc3600"), ((TextView) row.findViewById(R.id.route_name_row)).getCurrentTextColor());
        // The route is not opened at once; no activity has started yet even after the row is bound
        // again.
        list.getAdapter().getView(0, row, list); // the row is bound again, as on a redraw
        assertNull(shadowOf(app).getNextStartedActivity());
        nextScreen(StopStudent.class);
        assertEquals(101, Constant.ROUTE_ID);
        // Opening the route set Constant.ROUTE_ID to 101 and fetched exactly one trip.
        assertEquals(1, server.trips().size());
        AtomicBoolean flushed = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so once this task sets the flag,
        // every trip fetch queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> flushed.set(true));
        waitFor("the trip fetches started so far", flushed::get);
        // Another started activity here would mean the route was opened a second time, for example
        // by the rebind.
        assertNull("the route opened once", shadowOf(app).getNextStartedActivity());
    }
}
