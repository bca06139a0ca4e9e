/*
 * Authenticates the driver against the "Login" service, sending the saved phone number, the given
 * password, device details and a best-effort location. onPreExecute runs on the UI thread and
 * fills latitude and longitude before doInBackground reads them to build the request.
 * doInBackground parses the body into the object field only on HTTP 200, and onPostExecute reads
 * that field only in the 200 branch. A successful login hands off to VerifyAsynTask; every
 * rejection path shows the "unauthorised" label through Helper.Confirmation.
 */
package Asyntask;

import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.dexit.gotrackdriver.R;

import garrivel.dex.com.garrivel_driver.AppLocationService;
import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs in with the saved phone number and the password it is given (kept in memory only). On
 * success it stores the token and user id, then runs VerifyAsynTask. The progress dialog is shown
 * in onPreExecute and dismissed at the end of onPostExecute.
 */
public class LoginAsynTask extends AsyncTask<Void, Void, Void>
{
    private Activity activity;
    private Context ctx;
    private JSONObject object;
    /**
     * Holds the HTTP status from doInBackground, or the code Helper.HandleException maps a thrown
     * exception to; onPostExecute branches on it.
     */
    int statusCode = 0;
    private TransparentProgressDialog progressDialog;
    private String password;
    /**
     * Stay 0.0 when neither provider returns a fix, so the request then carries "0.0" for both
     * coordinates.
     */
    double latitude;
    double longitude;

    public LoginAsynTask(Activity activity, Context ctx, String password)
    {
        this.activity = activity;
        this.ctx = ctx;
        this.password = password;
        progressDialog = new TransparentProgressDialog(this.ctx, R.drawable.loader, "");
    }

    protected void onPreExecute()
    {
        super.onPreExecute();

        try
        {
            progressDialog.show();


            AppLocationService appLocationService = null;
            Location gpsLocation = null;
            Location networkLocation = null;

            // The location lookup runs here on the UI thread, so the fields are set before
            // doInBackground starts.
            appLocationService = new AppLocationService(ctx);

            // Prefer the GPS fix, fall back to the network provider
            gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);

            if (gpsLocation != null)
            {
                latitude = gpsLocation.getLatitude();
                longitude = gpsLocation.getLongitude();
            } else
            {
                // Only queried when GPS gave nothing; if this is also null, the coordinates keep
                // their earlier values.
                networkLocation = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
                if (networkLocation != null)
                {
                    latitude = networkLocation.getLatitude();
                    longitude = networkLocation.getLongitude();
                }
            }


        } catch (Exception exception)
        {
            System.out.println("val of click in getting loc error");
            // A failure here is reported to the user, but the task still continues to
            // doInBackground with whatever coordinates were set.
            int code = Helper.HandleException(exception, ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(code, activity, ctx);

        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            String phoneNumber;
            // The user name sent is the phone number saved by an earlier step, not one passed to
            // this task.
            phoneNumber = Helper.loadSavedPreferenceString("phoneNumber", ctx);

            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", phoneNumber);
            nameValuePairs.put("password", password);
            nameValuePairs.put("deviceModal", Helper.getDeviceName());
            nameValuePairs.put("deviceDatetime", Helper.localTimeSave());
            nameValuePairs.put("os", "Android");
            nameValuePairs.put("version", Helper.getDeviceOS());
            nameValuePairs.put("latitude", String.valueOf(latitude));
            nameValuePairs.put("longitude", String.valueOf(longitude));
            nameValuePairs.put("ipAddress", Helper.getIPAddress());
            nameValuePairs.put("typeId", Constant.typeId);
            nameValuePairs.put("roleId", "300");

            ServiceResponse serviceResponse = Helper.ExecuteHttpRequest("Login", nameValuePairs, ctx);
            statusCode = serviceResponse.getStatusCode();

            if (statusCode == HttpURLConnection.HTTP_OK)
            {

                // Left null for any non-200 status; onPostExecute only reads it inside the 200
                // branch.
                object = new JSONObject(serviceResponse.getResponseText());

            }
        } catch (Exception ex)
        {
            // The exception is turned into a status code, so onPostExecute reports it through the
            // same status branches as an HTTP failure.
            statusCode = Helper.HandleException(ex, ctx).getStatusCode();
        }
        return null;
    }

    protected void onPostExecute(Void i)
    {
        super.onPostExecute(i);

        // Created before the try so every Confirmation branch below can look up the localised
        // "unauthorised" text.
        DatabaseHandler databaseHandler = Helper.getDataBaseHandlerObject(ctx);
        try
        {
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                // An errorCode that is neither success nor fail shows nothing; the task just
                // dismisses the dialog.
                if (object.getInt("errorCode") == Constant.errorCodeSuccess)
                {

                    JSONArray jsonArray = object.getJSONArray("data");
                    if (jsonArray.length() > 0)
                    {
                        // Only the first element of "data" is read; any further elements are
                        // ignored.
                        JSONObject dataObj = jsonArray.getJSONObject(0);

                        // The token is stored already prefixed with "Bearer ", for example "abc"
                        // becomes "Bearer abc".
                        Helper.savePreferenceString("userToken", "Bearer " + dataObj.getString("token"), ctx);

                        JSONObject userData = dataObj.getJSONObject("userData");

                        Helper.savePreferenceString("userId", userData.getString("userId"), ctx);
                        // Overwrites the saved phone number with the user name the server returns.
                        Helper.savePreferenceString("phoneNumber", userData.getString("userName"), ctx);

                        // Verification starts only after the token and user id are saved, so it
                        // runs with the new session values.
                        new VerifyAsynTask(activity, ctx).execute();
                    } else
                    {
                        Helper.Confirmation(ctx, databaseHandler.getTextForLabel(Constant.languageId, "unauthorised"), 0, activity);
                    }
                } else if (object.getInt("errorCode") == Constant.errorCodeFail)
                {
                    Helper.Confirmation(ctx, databaseHandler.getTextForLabel(Constant.languageId, "unauthorised"), 0, activity);
                }
            } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST)
            {
                Helper.Confirmation(ctx, databaseHandler.getTextForLabel(Constant.languageId, "unauthorised"), 0, activity);
            } else
            {
                Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
            }
        } catch (Exception nfp)
        {
            int code = Helper.HandleException(nfp, ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(code, activity, ctx);
        }
        // Sits after the try/catch, so the dialog closes both after a normal branch and after a
        // caught exception.
        progressDialog.dismiss();
    }
}
