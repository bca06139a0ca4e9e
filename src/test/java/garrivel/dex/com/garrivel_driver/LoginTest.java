/*
 * Tests Login against the fake server. The right credentials lead to Home with both routes and
 * save the session in preferences. A wrong password shows the unauthorised label and leaves the
 * token at its default. Empty fields are reported one at a time, phone first. fill writes both
 * fields and returns the same screen, so a tap can be chained onto it.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The driver logs in on Login and lands on Home with the server's routes.
 */
public class LoginTest extends AppTestBase {

    @Test
    public void rightCredentialsOpenHomeWithTheServersRoutes() {
        Home home = logIn();

        ListView routes = (ListView) home.findViewById(R.id.route_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < routes.getAdapter().getCount(); i++) {
            // Names are collected in adapter order, which must be route 1 and then route 2.
            names.add(((TextView) routes.getAdapter().getView(i, null, routes).findViewById(R.id.route_name_row)).getText().toString());
        }
        assertEquals(List.of("Route 1 Pickup", "Route 2 Drop-off"), names);
        assertEquals("YES", Helper.loadSavedPreferenceString("isLoggedIn", app));
        assertEquals("Jan Visser", Helper.loadSavedPreferenceString("driverName", app));
        // A device token on the server shows that the verification call after login reached it.
        assertNotNull("VerifyDriver reached the server with the token", server.lastDeviceToken());
        // The test reads "default" as the answer for a key that was never saved, so the password
        // was not stored.
        assertEquals("the password is not kept", "default", Helper.loadSavedPreferenceString("password", app));
    }

    @Test
    public void wrongPasswordShowsUnauthorisedAndStaysOnLogin() {
        Login login = fill(startApp(), PHONE, "wrong");
        login.findViewById(R.id.pass_verify).performClick();

        assertEquals(label(1, "unauthorised"), text(waitForDialog("the unauthorised message")));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A refused login leaves the token at the same "default" value.
        assertEquals("default", Helper.loadSavedPreferenceString("userToken", app));
    }

    @Test
    public void anEmptyFieldShowsItsRequiredLabel() {
        Login login = startApp();
        login.findViewById(R.id.pass_verify).performClick();
        // With both fields empty, the tap reports the missing phone first.
        Dialog phoneRequired = waitForDialog("phone_require");
        assertEquals(label(1, "phone_require"), text(phoneRequired));
        answer(phoneRequired, true);

        // PHONE from AppTestBase fills the phone field, so only the empty password is left to
        // report.
        fill(login, PHONE, "").findViewById(R.id.pass_verify).performClick();
        assertEquals(label(1, "password_require"), text(waitForDialog("password_require")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static Login fill(Login login, String phone, String password) {
        ((TextView) login.findViewById(R.id.take_input)).setText(phone);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        return login;
    }
}
