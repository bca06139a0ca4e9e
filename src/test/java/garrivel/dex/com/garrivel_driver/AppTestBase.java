package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app against a fresh stand-in backend for each test. The app keeps process-wide state in
 * static fields, which Robolectric keeps from one test to the next: the ones that hold the last
 * test's database, request queue or screens are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PHONE = "0612345678";
    protected static final String PASSWORD = "bus1234";

    protected BackendServer server;
    protected Application app;

    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        setStatic(DatabaseHandler.class, "sInstance", null);
        setStatic(DatabaseHandler.class, "db", null);
        setStatic(VolleySingleInstance.class, "mVolleySingleInstance", null);
        Constant.opendActivity.clear();
        Constant.languageId = 1;
        PushLocation.lastUploadedLocation = null;
        KidStop.isActivityRunning = false;
        MobileMap.isMobileMapIsRunning = false;
        MobileMap.googleMap = null;
        server = BackendServer.start();
        Constant.BASEURL = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Destroys the services the test ran (the last one first), then stops the backend.
     */
    @After
    public void stopServicesAndBackend() {
        try {
            for (int i = services.size() - 1; i >= 0; i--) {
                services.get(i).destroy();
            }
        } finally {
            services.clear();
            server.stop();
        }
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper (its clock moving 100 ms a round) while background tasks and HTTP
     * calls finish on their own threads, until condition holds; fails after 20 s.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the app to start a screen, checks it is the expected one and opens it.
     */
    protected <T extends Activity> T nextScreen(Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /**
     * Plays the system's part: takes the started services in order until one of the given class
     * (failing if there is none), runs it (create, then startCommand) and returns it. It is
     * destroyed after the test.
     */
    protected <S extends Service> S runStartedService(Class<S> service) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            if (started == null) {
                fail("the app started no " + service.getSimpleName());
            }
        } while (started.getComponent() == null || !service.getName().equals(started.getComponent().getClassName()));
        ServiceController<S> controller = Robolectric.buildService(service, started).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    /**
     * Gives the app a GPS fix at the given position, timed now, through LocationManager.
     */
    protected void giveFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Both shifts start now, so both routes are current at any time of day. */
    protected void startShiftsNow() {
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        String later = LocalTime.now().plusHours(1).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        server.setShift("101", now, later);
        server.setShift("102", now, later);
    }

    /**
     * A first start: Splash loads the configuration and the languages, then opens Login.
     */
    protected Login startApp() {
        Robolectric.buildActivity(Splash.class).setup();
        return nextScreen(Login.class);
    }

    /**
     * Starts the app and logs the fixture's driver in, ending on Home.
     */
    protected Home logIn() {
        Login login = startApp();
        ((TextView) login.findViewById(R.id.take_input)).setText(PHONE);
        ((TextView) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.pass_verify).performClick();
        return nextScreen(Home.class);
    }

    /**
     * Logs in and taps the route with the given name on Home; the trip screen (StopStudent on a
     * phone, KidStop on a tablet) opens.
     */
    protected <T extends Activity> T openTrip(String routeName, Class<T> tripScreen) {
        tapRoute(logIn(), routeName);
        return nextScreen(tripScreen);
    }

    protected static void tapRoute(Home home, String routeName) {
        ListView routes = (ListView) home.findViewById(R.id.route_list);
        for (int i = 0; i < routes.getAdapter().getCount(); i++) {
            View row = routes.getAdapter().getView(i, null, routes);
            if (((TextView) row.findViewById(R.id.route_name_row)).getText().toString().equals(routeName)) {
                row.findViewById(R.id.header).performClick();
                return;
            }
        }
        throw new AssertionError("no route " + routeName + " on Home");
    }

    /**
     * Waits for a shown dialog built on the confirmation layout and returns it.
     */
    protected static Dialog waitForDialog(String what) {
        waitFor(what, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.header_content) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.header_content)).getText().toString();
    }

    /**
     * Presses the dialog's yes (true) or no (false) button.
     */
    protected static void answer(Dialog dialog, boolean yes) {
        View button = dialog.findViewById(yes ? R.id.delete_layout : R.id.cancel_layout);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The label as the server defines it for the language, read from the app's own table.
     */
    protected String label(int languageId, String name) {
        return Helper.getDataBaseHandlerObject(app).getTextForLabel(languageId, name);
    }

    /** The row of the list whose pupil name starts with firstName. */
    protected static View row(Activity screen, int listId, String firstName) {
        ListView list = (ListView) screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.kid_name_row)).getText().toString().startsWith(firstName)) {
                return row;
            }
        }
        throw new AssertionError("no pupil " + firstName);
    }
}
