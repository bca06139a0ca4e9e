/*
 * Walks the app screen by screen. Each launch intent becomes an Activity through Robolectric and
 * its visible texts are printed; the main looper is then idled in small steps while the latest
 * dialog and the next started activity are polled. A started activity that names a component
 * becomes the next screen, while one without a component only prints its action. The walk ends
 * when a screen starts nothing within the quiet period, and the backend is then stopped.
 */
package garrivel.dex.com.garrivel_driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays the host's part under Robolectric. It starts the stand-in backend, points
 * Constant.BASEURL at it, launches the manifest's launcher activity, runs the main looper and
 * prints each screen the app opens (class and visible texts) until the app rests on a screen.
 * Not a test: the default test run leaves it out; run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Wall-clock budget per screen, counted from when it was printed; a dialog does not reset it.
     */
    private static final long QUIET_MILLIS = 5000;

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        Constant.BASEURL = server.baseUrl();
        System.out.println("Backend stand-in at " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Remembers the last printed dialog, since getLatestDialog keeps returning it on later
        // rounds; it is kept across screens.
        Dialog shownDialog = null;
        while (next != null) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the intent on gives the screen its extras; setup takes it through create,
            // start and resume before printing.
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            print("Screen " + screen.getSimpleName(), activity.getWindow().getDecorView());
            next = null;
            long quietSince = System.currentTimeMillis();
            while (next == null && System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
                // Each round moves the looper clock 100 ms and runs whatever falls due, then
                // sleeps 50 ms of real time so background threads such as network calls can make
                // progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                    shownDialog = dialog;
                    print("Dialog", dialog.getWindow().getDecorView());
                }
                // Taking the next started activity removes it from the shadow's queue, so each
                // intent is handled once.
                next = shadowOf(app).getNextStartedActivity();
                // An intent with no component points outside the app, such as an implicit action;
                // it is reported and the wait goes on.
                if (next != null && next.getComponent() == null) {
                    System.out.println("== Outside the app: " + next.getAction());
                    next = null;
                }
                Thread.sleep(50);
            }
        }
        System.out.println("The app rests on this screen.");
        server.stop();
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field shows its hint instead; the hint may be null, hence the check below.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                // Blank texts are dropped, and the rest are trimmed with line breaks turned into
                // spaces so each text takes one output line.
                System.out.println("   " + text.toString().trim().replace('\n', ' '));
            }
        }
        // Children are visited in order, depth first, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
