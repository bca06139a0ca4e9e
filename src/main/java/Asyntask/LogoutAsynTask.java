/*
 * Logs the driver out by sending the saved userId to the "Logout" service behind a progress
 * dialog. doInBackground stores the status and, on HTTP 200, the parsed body. onPostExecute then
 * acts on them. On success it marks the user logged out, opens Login and finishes every activity
 * listed in Constant.opendActivity.
 */
package Asyntask;

import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dexit.gotrackdriver.R;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.Login;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class LogoutAsynTask extends AsyncTask<Void, Void, Void>
{
    private Activity activity;
    private Context ctx;
    private JSONObject object;
    /**
     * Filled in doInBackground or by the catch in onPostExecute; there is no explicit initial
     * value, so it defaults to 0.
     */
    int statusCode;
    private TransparentProgressDialog progressDialog;

    public LogoutAsynTask(Activity activity, Context ctx)
    {
        this.activity = activity;
        this.ctx = ctx;
        progressDialog = new TransparentProgressDialog(this.ctx, R.drawable.loader, "");
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        try
        {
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
            nameValuePairs.put("userId",Helper.loadSavedPreferenceString("userId", ctx));

            ServiceResponse serviceResponse = Helper.ExecuteHttpRequest("Logout", nameValuePairs, ctx);
            statusCode = serviceResponse.getStatusCode();

            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                // Parsed only on 200; onPostExecute reads it only in that branch.
                object = new JSONObject(serviceResponse.getResponseText());
            }
        } catch (Exception ex)
        {
            statusCode = Helper.HandleException(ex, ctx).getStatusCode();
        }
        return null;
    }

    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        try
        {
            // Dismissed first, so the dialog closes before any navigation or alert below.
            progressDialog.dismiss();

            // Runs whatever the outcome, so the services stop even when the logout request fails
            // or is rejected.
            Helper.stopServiceBoth(ctx);

            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                // Only errorCode success logs out. Any other errorCode on a 200 response leaves
                // the user logged in and shows the server's message.
                if (object.getInt("errorCode") == Constant.errorCodeSuccess)
                {
                    // Written before Login starts, so the saved flag already reads "NO" when the
                    // login screen opens.
                    Helper.savePreferenceString("isLoggedIn", "NO", ctx);
                    Intent startLogin = new Intent(ctx, Login.class);
                    activity.startActivity(startLogin);

                    // Finishes each tracked activity in list order; the newly started Login
                    // activity remains.
                    for(int i=0;i<Constant.opendActivity.size();i++)
                    {
                        Constant.opendActivity.get(i).finish();
                    }
                } else
                {
                    Helper.showCustomAlertForInternet(ctx, object.getString("msg"));
                }
            } else
            {
                // Covers non-200 codes, including those produced by HandleException in
                // doInBackground.
                Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
            }
        } catch (Exception e)
        {
            statusCode = Helper.HandleException(e, ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
        }
    }
}
