/*
 * Sends an error text to the "ErrorLog" service in the background, without showing any UI.
 * Failures are silently dropped, so the caller never learns whether the report arrived.
 */
package Asyntask;

import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.Helper;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class SendError extends AsyncTask<Void, Void, Void>
{

    Context ctx;
    int statusCode;
    JSONObject object;
    /**
     * Sent with the prefix "ANDROID_DRIVER_ERROR " and a space, so "timeout" is sent as
     * "ANDROID_DRIVER_ERROR timeout".
     */
    String error;
    Activity activity;

    public SendError(Context ctx, String error)
    {
        this.ctx = ctx;
        this.error = error;
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("errorText", "ANDROID_DRIVER_ERROR" + " " + error);

            ServiceResponse serviceResponse = Helper.ExecuteHttpRequest("ErrorLog", nameValuePairs, ctx);
            statusCode = serviceResponse.getStatusCode();

            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                // The parsed response is kept in the field but no method here reads it.
                object = new JSONObject(serviceResponse.getResponseText());
            }
        } catch (Exception ex)
        {
        }
        return null;
    }

    protected void onPostExecute(Void i)
    {
        super.onPostExecute(i);
    }
}
