/*
 * Ends the saved trip through the "StopTrip" service. On success it clears the local trip data,
 * stops the services and resets the trip preferences. Only when classCalledFrom is 1 does it also
 * update the screen: tablets reset KidStop's static button and return to Home, and phones
 * broadcast "broadcastReceiverForStopTripStatusChange". Failures follow the same session-timeout
 * and status-alert branches as StartBus.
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
import garrivel.dex.com.garrivel_driver.Home;
import garrivel.dex.com.garrivel_driver.KidStop;
import garrivel.dex.com.garrivel_driver.StopStudent;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class StopTrip extends AsyncTask<Void, Void, Void>
{
    Activity activity;
    private Context ctx;
    private JSONObject object;
    DatabaseHandler databaseHandler;
    int statusCode = 0;
    /**
     * A value of 1 enables the screen update after a successful stop; any other value performs
     * only the data and preference reset.
     */
    int classCalledFrom;
    private TransparentProgressDialog progressDialog;

    public StopTrip(Activity activity, Context ctx,int classCalledFrom)
    {
        this.classCalledFrom=classCalledFrom;
        this.ctx = ctx;
        this.activity = activity;
        progressDialog = new TransparentProgressDialog(this.ctx, R.drawable.loader, "");
        // Created in the constructor so labels can be looked up in onPostExecute, including in the
        // session-timeout branch.
        databaseHandler=Helper.getDataBaseHandlerObject(ctx);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        try
        {


                // Home is also accepted here, so the dialog can appear on more screens than
                // StartBus allows.
                if(KidStop.isActivityRunning || Home.isHomeVisible || StopStudent.isStopStudentRunning) {
                    progressDialog.show();
                }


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
            nameValuePairs.put("tripId",Helper.loadSavedPreferenceString("tripId", ctx));
            nameValuePairs.put("deviceDateTime", Helper.localTimeSave());
            // A fixed type code sent with every stop request.
            nameValuePairs.put("typeId","1503");
            ServiceResponse serviceResponse = Helper.ExecuteHttpRequest("StopTrip", nameValuePairs, ctx);
            statusCode = serviceResponse.getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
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
            // Checked because the dialog may never have been shown if none of the screens were
            // running in onPreExecute.
            if(progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                if (object.getInt("errorCode") == Constant.errorCodeSuccess)
                {
                    // The local cleanup uses a new DatabaseHandler instance rather than the one
                    // created in the constructor.
                    DatabaseHandler db=new DatabaseHandler(ctx);
                    Helper.deleteStudent(ctx);
                    db.deleteStoredLatlang();
                    Helper.stopServiceBoth(ctx);
                    // Resets the trip-related preferences to their idle values: -1 for the integer
                    // keys and "NO" for the flags.
                    Helper.savePreferenceInteger("autoBusStart",-1,ctx);
                    Helper.savePreferenceString("isBuStarted","NO",ctx);
                    Helper.savePreferenceString("isStopBusClicked","NO",ctx);
                    Helper.savePreferenceInteger("stopSchoolId", -1, ctx);
                    // This check sits inside the success branch, so a failed stop never changes
                    // the screen, whatever the caller.
                    if(classCalledFrom==1) {
                        if (Helper.isTablet(ctx)) {
                            KidStop.busStatus.setText(databaseHandler.getTextForLabel(Constant.languageId, "starttrip"));
                            KidStop.home.setVisibility(View.VISIBLE);
                            KidStop.busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_bus_30, 0);
                            // Home is started before this activity finishes, so the app stays on a
                            // screen throughout the transition.
                            activity.startActivity(new Intent(ctx, Home.class));
                            activity.finish();
                        } else {
                            Intent intent = new Intent("broadcastReceiverForStopTripStatusChange");
                            activity.sendBroadcast(intent);
                        }
                    }
                } else if (object.getInt("errorCode") == Constant.errorCodeFail)
                {
                    Helper.showCustomAlertForInternet(ctx, object.getString("msg"));
                }
            } else if (statusCode == Constant.sessionTimeOut)
            {
                int expiredSession = Helper.loadSavedPreferenceInteger("expiredSession", ctx);
                // Same one-time prompt rule as StartBus: the flag is cleared to 0 before the
                // dialog is shown.
                if (expiredSession == 1)
                {
                    Helper.savePreferenceInteger("expiredSession", 0, ctx);
                    Helper.Confirmation(ctx,databaseHandler.getTextForLabel(Constant.languageId,"sessionexpired"),1,activity);
                }
            } else
            {
                Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
            }
        } catch (Exception e)
        {
            // An exception here, for example from a missing "msg" key, is reported through the
            // status alert instead.
            statusCode = Helper.HandleException(e, ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
        }
    }
}
