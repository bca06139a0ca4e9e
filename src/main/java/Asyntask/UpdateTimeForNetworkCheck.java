/*
 * Sends the saved route id and a UTC time string to the "UpdateLocationTime" call on a background
 * thread. The outcome travels from doInBackground to onPostExecute through the statusCode and
 * object fields. On the UI thread, a status equal to Constant.sessionTimeOut shows a
 * session-expired confirmation, at most once per set of the expiredSession preference.
 */
package Asyntask;

import Model.ServiceResponse;

import android.content.Context;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateTimeForNetworkCheck extends AsyncTask<Void,Void,Void> {

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter only after
     * the former returns. It starts at 0, which matches neither HTTP_OK nor a timeout unless
     * Constant.sessionTimeOut is 0.
     */
    int statusCode = 0;
    private JSONObject object;
    Context ctx;

    public UpdateTimeForNetworkCheck(Context ctx){
        this.ctx = ctx;
    }
    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }
    @Override
    protected Void doInBackground(Void... voids) {

        try {

            HashMap<String,String> parameters = new HashMap<>();
            // The saved route id is an integer preference, but the parameter map holds only
            // strings, so it is converted with String.valueOf.
            parameters.put("routeId", String.valueOf(Helper.loadSavedPreferenceInteger("routeId", ctx)));
            parameters.put("time", Helper.utcTime());
            ServiceResponse response = Helper.ExecuteHttpRequest("UpdateLocationTime", parameters, ctx);
            statusCode = response.getStatusCode();
            if(statusCode == HttpURLConnection.HTTP_OK)
                object = new JSONObject(response.getResponseText());

        }catch (Exception ex){
            // Any exception, including a JSON parse failure on a 200 body, replaces the status
            // with the code derived by Helper.HandleException.
            statusCode = Helper.HandleException(ex,ctx).getStatusCode();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void Void) {
        super.onPostExecute(Void);

        try{
            if(statusCode == HttpURLConnection.HTTP_OK){

            }else if(statusCode!=HttpURLConnection.HTTP_OK){

                if(statusCode == Constant.sessionTimeOut)
                {

                    // The flag is reset to 0 before the dialog is shown. If several of these tasks
                    // end in a timeout, they run onPostExecute one after another on the UI thread,
                    // so only the first to see 1 shows the dialog.
                    if(Helper.loadSavedPreferenceInteger("expiredSession", ctx) == 1){
                        Helper.savePreferenceInteger("expiredSession", 0, ctx);
                        DatabaseHandler dataBaseHandlerObject = Helper.getDataBaseHandlerObject(ctx);
                        // The label text is looked up by Constant.languageId and the
                        // "sessionexpired" key, and the dialog is shown on Constant.context and
                        // Constant.activity rather than on ctx.
                        Helper.Confirmation(Constant.context, dataBaseHandlerObject.getTextForLabel(Constant.languageId, "sessionexpired"), 1, Constant.activity);
                    }
                }

            }

        }catch (Exception ex){}

    }
}
