/*
 * Tests the language dialog on Login. Picking the second of the server's two languages and
 * confirming it saves its id, sets Constant.languageId and rebuilds Login in Dutch. Cancelling
 * leaves English in place. pickSecondLanguage drives the dialog up to the selection. The
 * confirming test registers lifecycle callbacks first, so lastCreated captures the screen created
 * after the switch.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The driver switches the app's language in ChooseLanguage's dialog on Login.
 */
public class ChangeLanguageTest extends AppTestBase {

    /**
     * Holds the activity created most recently after watchCreatedScreens runs, and stays null
     * until then.
     */
    private Activity lastCreated;

    @Test
    public void confirmingTheSecondLanguageRecreatesLoginInIt() {
        Login login = startApp();
        // The callbacks are registered after startApp, so the first Login is not recorded and the
        // next creation must be the rebuilt screen.
        watchCreatedScreens();
        Dialog dialog = pickSecondLanguage(login);
        dialog.findViewById(R.id.selectsubmit).performClick();
        // Idling the main looper lets the work posted by the submit click run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, Helper.loadSavedPreferenceInteger("languageId", app));
        assertEquals(2, Constant.languageId);
        // A different instance shows that Login was created again, not just relabelled.
        assertNotSame(login, lastCreated);
        assertEquals("Inloggen", ((TextView) lastCreated.findViewById(R.id.pass_verify)).getText().toString());
        assertEquals("Nederlands", ((TextView) lastCreated.findViewById(R.id.chooseLanguage)).getText().toString());
    }

    @Test
    public void cancelKeepsEnglish() {
        Login login = startApp();
        pickSecondLanguage(login).findViewById(R.id.selectcancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Language id 1 with the name English are the saved values, and cancelling leaves them
        // untouched.
        assertEquals(1, Helper.loadSavedPreferenceInteger("languageId", app));
        assertEquals("English", Helper.loadSavedPreferenceString("languageName", app));
        assertEquals(1, Constant.languageId);
        // Login still being alive shows that cancelling did not recreate it.
        assertFalse(login.isDestroyed());
    }

    /**
     * Taps the saved language's name, checks the dialog lists the server's two languages and
     * taps the second.
     */
    private static Dialog pickSecondLanguage(Login login) {
        assertEquals("English", ((TextView) login.findViewById(R.id.chooseLanguage)).getText().toString());
        login.findViewById(R.id.chooseLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.languageList);
        // The list holds the two languages the server offers.
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for position 1, whether or not it
        // is on screen.
        TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.languagename);
        assertEquals("Nederlands", second.getText().toString());
        // The click only selects the language; the dialog stays open for the caller to confirm or
        // cancel.
        second.performClick();
        return dialog;
    }

    private void watchCreatedScreens() {
        // Only onActivityCreated records anything, and the other callbacks are empty because the
        // interface requires them.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { lastCreated = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }
}
