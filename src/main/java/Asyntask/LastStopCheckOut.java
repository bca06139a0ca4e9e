/*
 * Records a drop-off for students not yet checked out, using the last uploaded location, then
 * refreshes the screens and can go on to stop the trip. onPostExecute calls the check-in service,
 * then refreshes the KidStop adapter or sends a refresh broadcast to StopStudent, whichever is
 * running. With stopTripOrNot set to 1 the loader stays up until, 500 ms later, it is dismissed
 * and StopTrip runs with 1.
 */
package Asyntask;

import Model.StudentNotCheckedOut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import com.dexit.gotrackdriver.R;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.KidStop;
import garrivel.dex.com.garrivel_driver.PushLocation;
import garrivel.dex.com.garrivel_driver.StopStudent;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.List;

public class LastStopCheckOut extends AsyncTask<Void, Void, Void> {
    private Context context;
    private TransparentProgressDialog progressDialog;

    private Activity activity;
    private List<StudentNotCheckedOut> studentsNotCheckedOut;
    private DatabaseHandler databaseHandler;
    /**
     * Only 1 shows the loader and chains StopTrip; any other value performs just the update and
     * the refresh.
     */
    private int stopTripOrNot = 0;

    public LastStopCheckOut(Activity activity1, Context ctx, List<StudentNotCheckedOut> studentsNotCheckedOut1, int stopTripOrnot1) {
        context = ctx;
        studentsNotCheckedOut = studentsNotCheckedOut1;
        activity = activity1;
        stopTripOrNot = stopTripOrnot1;
        progressDialog = new TransparentProgressDialog(ctx, R.drawable.loader, "");
        databaseHandler = Helper.getDataBaseHandlerObject(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (stopTripOrNot == 1) {
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        // The check-in service is called after the local drop-off rows have been written in
        // doInBackground.
        Helper.callCheckInService(context);
        if (KidStop.isActivityRunning) {
            Helper.setStudentAdapter(context);
        }

        if (StopStudent.isStopStudentRunning) {
            // StopStudent's list is refreshed through this broadcast action instead of a direct
            // call.
            Intent intent = new Intent("broadcastReceiverRefreshList");
            activity.sendBroadcast(intent);
        }

        if (stopTripOrNot == 1) {
            // Created in onPostExecute on the main thread, so the delayed dismiss and StopTrip
            // start run there after 500 ms.
            new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                progressDialog.dismiss();
                StopTrip stopTrip = new StopTrip(activity, context, 1);
                stopTrip.execute();
            }
        }, 500);
        }



    }

    @Override
    protected Void doInBackground(Void... args) {
        // The drop-off update runs here, off the main thread, on the fix read once since the
        // service may replace it meanwhile. Without a last uploaded location no drop-off time is
        // written.
        Location location = PushLocation.lastUploadedLocation;
        if (location != null) {
            databaseHandler.upDateDropOffTimeForManyKid(studentsNotCheckedOut, Helper.localTimeSave(), Integer.valueOf(Constant.manualCheckin), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), Constant.checkOut);
        }

        return null;
    }


}
