/*
 * Checks the route map on both layouts. On the phone it is MobileMap, reached from the trip
 * screen; on the tablet the xlarge-land qualifier gives KidStop, with map and pupil list on one
 * screen behind a toggle button. Both screens expose their GoogleMap through a static field set
 * once the map is ready, so the tests wait for it before reading polylines and markers. Stop
 * markers carry titles and the bus marker has none, which is how titles and bus tell them apart.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The route map, opened from the phone's trip screen or toggled on the tablet's.
 */
public class RouteMapTest extends AppTestBase {

    /**
     * Stop titles in the order the map holds their markers.
     */
    private static final List<String> STOPS =
            Arrays.asList("Busdepot Noord", "Kerkplein", "Lindenlaan", "Basisschool De Regenboog");

    @Test
    public void phoneMapDrawsTheRouteAndFollowsTheBus() {
        // Sets dummyRoutes to an empty value in the configuration before the trip is opened.
        server.setConfig("dummyRoutes", "");
        StopStudent trip = openTrip("Route 1 Pickup", StopStudent.class);
        // Runs the PushLocation service that the trip screen started, as the system would.
        runStartedService(PushLocation.class);
        trip.findViewById(R.id.startbus).performClick();
        answer(waitForDialog("the start question"), true);
        waitFor("the trip started", () -> "YES".equals(Helper.loadSavedPreferenceString("isBuStarted", app)));

        trip.findViewById(R.id.mapMobileButton).performClick();
        MobileMap map = nextScreen(MobileMap.class);
        // The map and its route are set up asynchronously, so the test waits for both the static
        // field and a drawn polyline.
        waitFor("the route drawn", () -> MobileMap.googleMap != null && !MobileMap.googleMap.getPolylines().isEmpty());
        GoogleMap googleMap = MobileMap.googleMap;
        assertEquals(1, googleMap.getPolylines().size());
        assertEquals(15, googleMap.getPolylines().get(0).getPoints().size());
        assertEquals(STOPS, titles(googleMap));
        assertEquals(new LatLng(52.08, 5.10), googleMap.getCameraPosition().target);

        // The map screen saves "map" as the current view, and the fixes are given only after that.
        waitFor("the map view saved", () -> "map".equals(Helper.loadSavedPreferenceString("view", app)));
        giveFix(52.08120, 5.10000);
        // Each fix must move the untitled bus marker to its latitude. 52.08120 and 52.08160 lie
        // 0.0004 degrees apart, forty times the tolerance in near, so the second wait cannot pass
        // on the old position.
        waitFor("the bus on the map", () -> bus(googleMap) != null && near(bus(googleMap), 52.08120));
        giveFix(52.08160, 5.10000);
        waitFor("the bus moved", () -> near(bus(googleMap), 52.08160));
        // Three more seconds of main-looper time must leave the bus marker visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(bus(googleMap).isVisible());

        map.back.performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletButtonSwitchesBetweenPupilsAndMap() {
        KidStop trip = openTrip("Route 1 Pickup", KidStop.class);
        waitFor("the route drawn", () -> KidStop.googleMap != null && !KidStop.googleMap.getPolylines().isEmpty());
        assertEquals(1, KidStop.googleMap.getPolylines().size());
        assertEquals(15, KidStop.googleMap.getPolylines().get(0).getPoints().size());
        assertEquals(STOPS, titles(KidStop.googleMap));

        // Each press swaps which layout is visible and sets the button text to the label for the
        // other view: "students" while the map shows, "mapview" while the pupils show.
        KidStop.showMapstudent.performClick();
        assertEquals(View.VISIBLE, KidStop.mapViewLayout.getVisibility());
        assertEquals(View.GONE, KidStop.studentViewLayout.getVisibility());
        assertEquals(label(1, "students"), KidStop.showMapstudent.getText().toString());

        KidStop.showMapstudent.performClick();
        assertEquals(View.GONE, KidStop.mapViewLayout.getVisibility());
        assertEquals(View.VISIBLE, KidStop.studentViewLayout.getVisibility());
        assertEquals(label(1, "mapview"), KidStop.showMapstudent.getText().toString());
    }

    /**
     * Collects titled markers in map order and skips the untitled bus marker, so the list can be
     * compared with STOPS.
     */
    private static List<String> titles(GoogleMap googleMap) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : googleMap.getMarkers()) {
            if (marker.getTitle() != null) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    /**
     * The bus marker is the one without a title.
     */
    private static Marker bus(GoogleMap googleMap) {
        for (Marker marker : googleMap.getMarkers()) {
            if (marker.getTitle() == null) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Compares latitude only, within 0.00001 degrees: 52.081205 against 52.08120 differs by
     * 0.000005 and passes.
     */
    private static boolean near(Marker marker, double latitude) {
        return Math.abs(marker.getPosition().latitude - latitude) < 0.00001;
    }}
