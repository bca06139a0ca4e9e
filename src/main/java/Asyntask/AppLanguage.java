/*
 * Downloads the app's language list and label texts from the GetAppResources service, stores them
 * in the local database, and then opens either the home screen or the login screen. onPreExecute
 * shows a progress dialog. doInBackground sends the cached date, replaces stored rows when the
 * response carries new ones, and keeps the parsed body in object and the HTTP result in
 * statusCode. onPostExecute reads those two fields to decide whether to navigate or to show an
 * alert. The two parse methods fill the list fields and hand each finished list to the database in
 * one call.
 */
package Asyntask;

import Model.LanguageId;
import Model.LanguageValue;
import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.dexit.gotrackdriver.R;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.Home;
import garrivel.dex.com.garrivel_driver.Login;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLanguage extends AsyncTask<Void, Void, Void>
{
    /**
     * Parsed response body; set only when the request returns HTTP 200, and read in onPostExecute
     * only under that same condition.
     */
    private JSONObject object;
    private Context ctx;
    Activity activity;
    DatabaseHandler databaseHandler;
    private TransparentProgressDialog progressDialog;
    /**
     * Holds the HTTP status from the request or the code derived from a caught exception; stays 0
     * if neither sets it.
     */
    int statusCode=0;
    /**
     * Both lists are filled by the parse methods and written to the database after their loops; a
     * new task starts with them empty.
     */
    List<LanguageId> languageIdList=new ArrayList<>();
    List<LanguageValue> languageValueList=new ArrayList<>();

    public AppLanguage(Activity activity,Context ctx)
    {
        this.ctx=ctx;
        this.activity=activity;
        databaseHandler= Helper.getDataBaseHandlerObject(this.ctx);
        progressDialog = new TransparentProgressDialog(this.ctx, R.drawable.loader, "");

    }
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        try
        {
            // Showing the dialog is wrapped because it can throw, for example when the window is
            // gone; the failure becomes an alert instead.
            progressDialog.show();
        }
        catch (Exception e)
        {
            Helper.ShowAlertByStatusCode(Helper.HandleException(e,ctx).getStatusCode(), activity,ctx);
        }

    }
    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            System.out.println("Number Of Row : "+databaseHandler.getNumberOfRow());
            String pre_date="";
            // The sentinel date asks for everything. With 0 stored rows it is sent even if a cache
            // date was saved, and with 5 rows it is still sent while the saved value equals
            // "default". Otherwise the date saved after the last update is sent, so only later
            // changes come back.
            if(databaseHandler.getNumberOfRow()==0 || Helper.loadSavedPreferenceString("languageCacheDate",ctx).equalsIgnoreCase("default"))
                pre_date="0000-00-00 00:00:00";
            else
                pre_date=Helper.loadSavedPreferenceString("languageCacheDate",ctx);


            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("typeId", Constant.typeId);
            pairs.put("languageCacheDate", pre_date);
            System.out.println("Pairs : "+pairs);
            ServiceResponse services = Helper.ExecuteHttpRequest("GetAppResources", pairs, ctx);
            statusCode=services.getStatusCode();
            System.out.println("ResponseText : "+services.getStatusCode());
            System.out.println("ResponseText : "+services.getResponseText());
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                object = new JSONObject(services.getResponseText());
                // Only the first element of the data array is read; both arrays must exist in it,
                // or getJSONArray throws and the catch below sets statusCode.
                JSONObject dataObject = object.getJSONArray("data").getJSONObject(0);
                JSONArray languageIdArray=dataObject.getJSONArray("appLanguage");
                System.out.println("langIdArray : "+languageIdArray.length());
                JSONArray languageValueArray=dataObject.getJSONArray("appResource");
                // Old rows are deleted only when replacements arrived, so an empty array keeps the
                // current cache. The cache date is stored before parsing and only when language
                // ids arrive; label rows alone leave it unchanged.
                if(languageIdArray.length()>0)
                {
                    databaseHandler.deleteLangId();
                    Helper.savePreferenceString("languageCacheDate",Helper.utcDateTime(),ctx);
                    parseLanguageId(languageIdArray);
                }
                if(languageValueArray.length()>0)
                {
                    databaseHandler.deleteLangValue();
                    parseLanguageValueName(languageValueArray);
                }

            }
        }
        catch (Exception e)
        {
            // Replaces the HTTP status, so onPostExecute takes the alert branch even when the
            // request itself returned 200.
            statusCode = Helper.HandleException(e,ctx).getStatusCode();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {

            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // With status 200 the body's errorCode decides: success navigates, failure shows
                // the server's msg, and any other value leaves the screen as it is once the dialog
                // closes.
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    callActivity();
                }else if(object.getInt("errorCode")==Constant.errorCodeFail) {
                    Helper.showCustomAlertForInternet(ctx, object.getString("msg"));
                }
            }
            else {
                Helper.ShowAlertByStatusCode(statusCode, activity,ctx);
            }
        }
        catch (Exception e)
        {
            statusCode = Helper.HandleException(e,ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode, activity,ctx);
        }

    }
    /**
     * Waits one second on a Handler, then starts Home with timerStatus true when the saved
     * isLoggedIn value is "YES" in any letter case, or Login otherwise. In both cases the calling
     * activity is finished, so Back does not return to it.
     */
    private void callActivity()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Helper.loadSavedPreferenceString("isLoggedIn",ctx.getApplicationContext()).equalsIgnoreCase("YES")) {
                    Intent intent = new Intent(ctx.getApplicationContext(), Home.class);
                    intent.putExtra("timerStatus",true);
                    ctx.startActivity(intent);
                    activity.finish();
                }else {
                    Intent intent=new Intent(ctx, Login.class);
                    ctx.startActivity(intent);
                    activity.finish();
                }
            }
        }, 1000);
    }
    /**
     * Builds LanguageId objects, using -1 for a missing id and null for a missing name or short
     * code, then stores the whole list in one addLangId call.
     */
    private void parseLanguageId(JSONArray array)
    {
        for (int i = 0; i < array.length(); i++) {
            // A JSONException on one entry is reported and the loop moves on. A non-numeric id
            // throws NumberFormatException instead, which leaves this method, so addLangId is not
            // reached.
            try
            {
                JSONObject languageObject = array.getJSONObject(i);
                int languageId=-1;
                String languageName=null,languageShortCode=null;
                if (!languageObject.isNull("languageId"))
                    languageId=Integer.valueOf(languageObject.optString("languageId"));
                if (!languageObject.isNull("languageName"))
                    languageName = languageObject.optString("languageName");
                if (!languageObject.isNull("languageShortCode"))
                    languageShortCode = languageObject.optString("languageShortCode");

                System.out.println(" "+ languageId+"  "+languageName+ " "+languageShortCode);
                languageIdList.add(new LanguageId(languageId,languageShortCode,languageName));


            } catch (JSONException e)
            {
                System.out.println("Exception : "+e);
                statusCode = Helper.HandleException(e,ctx).getStatusCode();
                Helper.ShowAlertByStatusCode(statusCode, activity,ctx);
            }
        }
        databaseHandler.addLangId(languageIdList);

    }
    /**
     * Follows the same scheme as parseLanguageId for labels: id and languageId default to -1,
     * labelName and labelValue default to null, and addLanguageValue receives the full list after
     * the loop.
     */
    private void parseLanguageValueName(JSONArray array)
    {
        for (int i = 0; i < array.length(); i++) {
            try
            {
                JSONObject labelObject = array.getJSONObject(i);
                int languagePrId=-1,languageId=-1;
                String labelName=null,labelValue=null;


                if (!labelObject.isNull("id"))
                    languagePrId=Integer.valueOf(labelObject.optString("id"));
                if (!labelObject.isNull("languageId"))
                    languageId=Integer.valueOf(labelObject.optString("languageId"));
                if (!labelObject.isNull("labelName"))
                    labelName = labelObject.optString("labelName");
                if (!labelObject.isNull("labelValue"))
                    labelValue = labelObject.optString("labelValue");

                languageValueList.add(new LanguageValue(languagePrId,languageId,labelName,labelValue));


            } catch (JSONException e)
            {
                statusCode=Helper.HandleException(e,ctx).getStatusCode();
                Helper.ShowAlertByStatusCode(statusCode, activity,ctx);
            }
        }
        databaseHandler.addLanguageValue(languageValueList);

    }


}
