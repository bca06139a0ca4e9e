/*
 * Fetches SOS message templates for the saved route and then opens the SosView screen. The
 * constructor reads the locally cached templates. doInBackground sends the date of the last cached
 * one as SOSCacheDate and stores each template the server returns through addSOSFromServer.
 * onPostExecute opens SosView on any HTTP 200, and otherwise shows a one-time session-expired
 * prompt or a status alert.
 */
package Asyntask;

import Model.ServiceResponse;
import Model.Sos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dexit.gotrackdriver.R;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.SosView;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SosAsyncTask extends AsyncTask<Void,Void,Void> {
    JSONObject object;
    int statusCode;
    TransparentProgressDialog progressDialog;
    Activity activity;
    Context ctx;
    List<Sos> sosList;
    DatabaseHandler databaseHandler;
    public SosAsyncTask(Context context,Activity activity){
        this.activity=activity;
        ctx=context;
        this.progressDialog = new TransparentProgressDialog(ctx, R.drawable.loader, "");
        databaseHandler= Helper.getDataBaseHandlerObject(ctx);
        // Read on the thread that constructs the task, before execute; doInBackground uses it only
        // to pick the cache date.
        sosList=databaseHandler.getAllSos();
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progressDialog.show();
        }catch (Exception e){
            int responseCode =  Helper.HandleException(e,ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(responseCode,activity,ctx);
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            String sosTemplateDate;
            if(sosList.size()>0) {
                // Uses the date of the last element in whatever order getAllSos returns.
                sosTemplateDate = sosList.get(sosList.size() - 1).getDate();
            }else {
                // Sent when nothing is cached, in place of a real date.
                sosTemplateDate="0000-00-00";
            }
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("SOSCacheDate", sosTemplateDate);
            // The route id is stored as an integer preference and sent as its decimal string.
            nameValuePairs.put("routeId",String.valueOf(Helper.loadSavedPreferenceInteger("routeId", ctx)));
            ServiceResponse serviceResponse = Helper.ExecuteHttpRequest("GetSOSTemplate", nameValuePairs, ctx);
            statusCode = serviceResponse.getStatusCode();


            if (statusCode == HttpURLConnection.HTTP_OK) {
                object = new JSONObject(serviceResponse.getResponseText());
                if(object.getInt("errorCode")== Constant.errorCodeSuccess) {
                    JSONArray dataArray = object.getJSONArray("data");
                    // Assumes data holds at least one element; an empty array throws and is
                    // handled by the catch below.
                    JSONObject sosTemplateObj = dataArray.getJSONObject(0);
                    JSONArray arraySosTemplate = sosTemplateObj.getJSONArray("sos_templates");
                    if (arraySosTemplate.length() > 0) {
                        for (int i = 0; i < arraySosTemplate.length(); i++) {
                            // This local shadows the object field holding the whole response.
                            JSONObject object = arraySosTemplate.getJSONObject(i);
                            // The id comes as a string; a non-numeric value throws
                            // NumberFormatException, the catch replaces statusCode, and SosView is
                            // then not opened.
                            int id = Integer.valueOf(object.getString("notificationTemplateId"));
                            String sosTemplate = object.getString("notificationText");
                            // Each template is stamped with the current UTC time, not a date from
                            // the server.
                            databaseHandler.addSOSFromServer(new Sos(id,Helper.utcDateTime(), sosTemplate));
                        }
                    }
                }
            }
        } catch (Exception ex){
            statusCode = Helper.HandleException(ex,ctx).getStatusCode();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            progressDialog.dismiss();
            // Depends only on the HTTP status, so SosView opens on a 200 even if errorCode was not
            // success.
            if(statusCode==HttpURLConnection.HTTP_OK) {
                Intent i=new Intent(ctx, SosView.class);
                activity.startActivity(i);
            }else if(statusCode== Constant.sessionTimeOut){
                int expiredSession = Helper.loadSavedPreferenceInteger("expiredSession", ctx);
                // The flag is cleared before the prompt, so the session-expired dialog appears
                // once until something sets it back to 1.
                if (expiredSession == 1) {
                    Helper.savePreferenceInteger("expiredSession", 0, ctx);
                    Helper.Confirmation(ctx,databaseHandler.getTextForLabel(Constant.languageId,"sessionexpired"),1,activity);
                }
            }else {
                Helper.ShowAlertByStatusCode(statusCode,activity,ctx);
            }
        }catch (Exception e){
            int responseCode =  Helper.HandleException(e,ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(responseCode,activity,ctx);
        }
    }
}
