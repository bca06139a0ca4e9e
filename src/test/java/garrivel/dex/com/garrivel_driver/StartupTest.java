package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app starts, loads its configuration and languages, and opens Login or Home.
 */
public class StartupTest extends AppTestBase {

    @Test
    public void firstStartSavesConfigurationAndLabelsAndOpensLogin() {
        startApp();

        // Values come from the backend's configuration; "forgetPassword" is built on the backend's
        // base URL, here plus "page/reset".
        assertEquals("0.0", Helper.loadSavedPreferenceString("speed", app));
        assertEquals(2000, Helper.loadSavedPreferenceInteger("pushLocationTime", app));
        assertEquals(20, Helper.loadSavedPreferenceInteger("speedCheck", app));
        assertEquals(server.baseUrl() + "page/reset", Helper.loadSavedPreferenceString("forgetPassword", app));
        assertTrue(Constant.TERM_CONDITION.contains("Terms and conditions"));
        assertTrue(Arrays.asList(AppData.DummyRoutes).contains("101"));
        // Two languages are stored, and label picks by language id: 1 gives "Login" and 2 gives
        // "Inloggen".
        assertEquals(2, Helper.getDataBaseHandlerObject(app).getAllLanguage().size());
        assertEquals("Login", label(1, "login"));
        assertEquals("Inloggen", label(2, "login"));
    }

    @Test
    public void savedLoginOpensHome() {
        // A saved "YES" under isLoggedIn is enough for Splash to open Home.
        Helper.savePreferenceString("isLoggedIn", "YES", app);
        Robolectric.buildActivity(Splash.class).setup();
        nextScreen(Home.class);
    }

    @Test
    public void withoutNetworkShowsTheNoticeInEnglishAndStays() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the notice is shown, no screen starts and the server gets no trip
        // request.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Splash.class).setup();

        Dialog notice = waitForDialog("the no-network notice");
        assertEquals(Constant.noConnectionErrorMessage, text(notice));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.trips().isEmpty());
    }

    @Test
    public void aRefusedConfigurationShowsTheServersMessage() {
        // The backend answers the configuration request with this message.
        server.refuse("GetDriverAppConfiguration", "This app version is no longer supported");
        Robolectric.buildActivity(Splash.class).setup();

        assertEquals("This app version is no longer supported", text(waitForDialog("the server's msg")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
