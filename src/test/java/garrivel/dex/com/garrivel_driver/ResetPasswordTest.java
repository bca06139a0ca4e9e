/*
 * Every test starts from Login through open, which clicks "forgot password" and then one button on
 * ResetPassword, and fills fields through type. On the SMS path the backend records the request
 * with a token and a PIN under "cd". The PIN screen must carry the same token and accept only that
 * PIN before it opens the reset page. Field checks show toasts and send nothing, while server
 * refusals and unknown numbers show the server's message and start no screen.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/**
 * From Login's "forgot password" the driver resets the password by SMS (a PIN, then
 * the reset page) or by email (a link).
 */
public class ResetPasswordTest extends AppTestBase {

    @Test
    public void smsPinOpensTheResetPage() throws Exception {
        ResetPasswordUsingSms sms = open(R.id.resetSMS, ResetPasswordUsingSms.class);
        type(sms, R.id.phoneNumber, PHONE).findViewById(R.id.submit).performClick();

        EnterPin pin = nextScreen(EnterPin.class);
        // The first recorded request holds both the token handed to EnterPin and the PIN the
        // driver would get by SMS.
        JSONObject sent = server.resetRequests().get(0);
        assertEquals(sent.getString("token"), pin.getIntent().getStringExtra("token"));
        // "x" is not the recorded PIN, so only a toast follows and no screen opens.
        type(pin, R.id.phoneNumber, "x").findViewById(R.id.submit).performClick();
        assertEquals("Wrong PIN", latestToast());
        type(pin, R.id.phoneNumber, sent.getString("cd")).findViewById(R.id.submit).performClick();

        Webview page = nextScreen(Webview.class);
        // The page loaded is the backend's base URL plus "page/reset", and EnterPin finishes
        // behind it.
        assertEquals(server.baseUrl() + "page/reset",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void smsNumberChecksAndAnUnknownNumber() {
        ResetPasswordUsingSms sms = open(R.id.resetSMS, ResetPasswordUsingSms.class);
        // First an empty field, then "061234" with six digits; both are rejected by toasts before
        // any request is sent.
        sms.findViewById(R.id.submit).performClick();
        assertEquals("Number Field is Required", latestToast());
        type(sms, R.id.phoneNumber, "061234").findViewById(R.id.submit).performClick();
        assertEquals("Number should be of 10 digit", latestToast());
        assertTrue(server.resetRequests().isEmpty());

        // Ten digits pass the checks, but the server knows no driver for this number, so its
        // message shows and nothing starts.
        type(sms, R.id.phoneNumber, "0699999999").findViewById(R.id.submit).performClick();
        assertEquals("No driver is registered with this phone number", text(waitForDialog("the server's msg")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRefusedPinRequestShowsTheServersMessage() {
        // The server answers SendPin with this message instead of a PIN.
        server.refuse("SendPin", "SMS is not available at the moment");
        ResetPasswordUsingSms sms = open(R.id.resetSMS, ResetPasswordUsingSms.class);
        type(sms, R.id.phoneNumber, PHONE).findViewById(R.id.submit).performClick();

        assertEquals("SMS is not available at the moment", text(waitForDialog("the server's msg")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emailLinkShowsItsDialogWhichClosesTheScreen() {
        ResetPasswordUsingEmail email = open(R.id.resetEmail, ResetPasswordUsingEmail.class);
        // "driver@" has no domain and is rejected by a toast; the full address is then sent with
        // channel "email".
        type(email, R.id.email, "driver@").findViewById(R.id.submit).performClick();
        assertEquals("Enter valid email address", latestToast());
        type(email, R.id.email, "driver@example.com").findViewById(R.id.submit).performClick();

        Dialog dialog = waitForDialog("the link-sent dialog");
        assertEquals(app.getString(R.string.password_change_via_email), text(dialog));
        assertEquals("email", server.resetRequests().get(0).optString("channel"));
        // Confirming the link-sent dialog closes the email screen.
        answer(dialog, true);
        assertTrue(email.isFinishing());
    }

    /**
     * Returns the screen that the button opens, as seen by nextScreen.
     */
    private <T extends Activity> T open(int button, Class<T> screen) {
        startApp().findViewById(R.id.forgetpassword).performClick();
        nextScreen(ResetPassword.class).findViewById(button).performClick();
        return nextScreen(screen);
    }

    /**
     * Returns the same screen so a click can follow on one line; setText works on any TextView,
     * EditText included.
     */
    private static Activity type(Activity screen, int field, String value) {
        ((TextView) screen.findViewById(field)).setText(value);
        return screen;
    }
}
