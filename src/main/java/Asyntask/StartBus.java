/*
 * Starts the saved trip by calling the "StartTrip" service with the trip id and the device time.
 * On success it sets isBuStarted to "YES" and broadcasts "sendFirstLatLangAfterTripStart". On
 * tablets it then updates KidStop's static button and home view directly, while on phones it
 * broadcasts "broadcastReceiverForTripStatusChange" for the screen to update itself. The progress
 * dialog is tied to KidStop or StopStudent being the running screen.
 */
package Asyntask;

import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.dexit.gotrackdriver.R;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.KidStop;
import garrivel.dex.com.garrivel_driver.StopStudent;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class StartBus extends AsyncTask<Void, Void, Void>
{
    Activity activity;
    private Context ctx;
    private JSONObject object;
    /**
     * Starts at 0 and is overwritten in doInBackground by the response status or by the code
     * HandleException returns.
     */
    int statusCode = 0;
    private TransparentProgressDialog progressDialog;

    public StartBus(Activity activity, Context ctx)
    {
        this.ctx = ctx;
        this.activity = activity;
        progressDialog = new TransparentProgressDialog(this.ctx, R.drawable.loader, "");
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        try
        {

            // The dialog is shown only while one of these screens is running, so a trip started
            // from elsewhere shows no progress UI.
            if(KidStop.isActivityRunning || StopStudent.isStopStudentRunning)
            progressDialog.show();
        } catch (Exception exception)
        {
            int code = Helper.HandleException(exception, ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(code, activity, ctx);

        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            // The trip id is read from preferences, so it must be saved before this task runs.
            nameValuePairs.put("tripId",Helper.loadSavedPreferenceString("tripId", ctx));
            nameValuePairs.put("deviceDateTime", Helper.localTimeSave());

            ServiceResponse serviceResponse = Helper.ExecuteHttpRequest("StartTrip", nameValuePairs, ctx);
            statusCode = serviceResponse.getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                // Set only on 200; onPostExecute reads it only inside that branch.
                object = new JSONObject(serviceResponse.getResponseText());

            }
        } catch (Exception ex)
        {
            statusCode = Helper.HandleException(ex, ctx).getStatusCode();
        }
        return null;
    }

    protected void onPostExecute(Void i)
    {
        super.onPostExecute(i);
        try
        {
            // Same condition as in onPreExecute, evaluated again after the request.
            if(KidStop.isActivityRunning || StopStudent.isStopStudentRunning) {
                progressDialog.dismiss();
            }
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                if (object.getInt("errorCode") == Constant.errorCodeSuccess)
                {
                    // Set before the broadcast, so receivers of the broadcast see the trip as
                    // started in preferences.
                    Helper.savePreferenceString("isBuStarted","YES",ctx);
                    activity.sendBroadcast(new Intent("sendFirstLatLangAfterTripStart"));
                    if(Helper.isTablet(ctx))
                    {
                        // Writes to KidStop's static views on the UI thread; this branch requires
                        // the KidStop view fields to be populated.
                        KidStop.busStatus.setText(R.string.stoptrip);
                        KidStop.home.setVisibility(View.INVISIBLE);
                        KidStop.busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_bus_30, 0);
                        Helper.Sound(ctx);
                    }else {
                        Intent intent = new Intent("broadcastReceiverForTripStatusChange");
                        activity.sendBroadcast(intent);
                        Helper.Sound(ctx);
                    }
                } else if (object.getInt("errorCode") == Constant.errorCodeFail)
                {
                    // Only an explicit fail code shows the server message; any other errorCode on
                    // a 200 produces no feedback.
                    Helper.showCustomAlertForInternet(ctx, object.getString("msg"));
                }
            } else if (statusCode == Constant.sessionTimeOut)
            {
                int expiredSession = Helper.loadSavedPreferenceInteger("expiredSession", ctx);
                // The session-expired prompt shows only when the flag is 1, and it is cleared
                // first so repeated timeouts show it once.
                if (expiredSession == 1)
                {
                    Helper.savePreferenceInteger("expiredSession", 0, ctx);
                    DatabaseHandler databaseHandler = Helper.getDataBaseHandlerObject(ctx);
                    Helper.Confirmation(ctx,databaseHandler.getTextForLabel(Constant.languageId,"sessionexpired"),1,activity);
                }
            } else
            {
                Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
            }
        } catch (Exception e)
        {
            statusCode = Helper.HandleException(e, ctx).getStatusCode();
            // Covers exceptions thrown while handling the response, for example a missing
            // "errorCode" key.
            Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
        }
    }
}
