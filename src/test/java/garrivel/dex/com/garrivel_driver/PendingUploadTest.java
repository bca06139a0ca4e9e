package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * Issue 20: pending uploads when the network returns, and error reports.
 */
public class PendingUploadTest extends AppTestBase {

    @Test
    public void checkInStoredOfflineIsSentWhenTheNetworkReturns() {
        // NetworkStatusChangeReceiver is declared in the manifest and waits 5 s (waitFor moves the clock).
        giveFix(52.08, 5.1);
        StopStudent trip = openTrip("Route 1 Pickup", StopStudent.class);
        trip.findViewById(R.id.onBoardMobileButton).performClick();
        OnBoardMobile onBoard = nextScreen(OnBoardMobile.class);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ListView list = (ListView) onBoard.findViewById(R.id.onboardmobilestatus);
        list.getAdapter().getView(0, null, list).findViewById(R.id.kid_card_backgroud).performLongClick();
        answer(waitForDialog("the boarding question"), true);
        assertEquals("1", ((TextView) onBoard.findViewById(R.id.checked_student)).getText().toString());
        AtomicBoolean flushed = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> flushed.set(true));
        waitFor("the uploads started so far", flushed::get);
        assertTrue(server.checkIns().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the check-in on the server", () -> server.checkIns().size() == 1);
        assertEquals("1302", server.checkIns().get(0).optString("modeId"));
    }

    @Test
    public void handledExceptionReachesTheErrorLog() {
        Helper.HandleException(new IllegalStateException("pupil list is empty"), app);
        waitFor("the error log", () -> !server.errorLogs().isEmpty());
        assertEquals("ANDROID_DRIVER_ERROR java.lang.IllegalStateException: pupil list is empty", server.errorLogs().get(0));
    }
}
