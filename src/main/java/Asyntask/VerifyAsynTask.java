/*
 * Verifies this device through the "VerifyDriver" call, sending the saved device token and the
 * local time. On success it stores the driver's details and route list, then opens Home. The
 * constructor builds a progress dialog, onPreExecute shows it and onPostExecute dismisses it.
 * doInBackground leaves the HTTP status and the parsed body in fields. onPostExecute branches
 * first on the status and then on the body's errorCode. Success saves preferences, replaces the
 * stored route rows, starts Home and finishes the calling activity. errorCodeFail shows an
 * "unauthorised" alert. Any other status goes to Helper.ShowAlertByStatusCode.
 */
package Asyntask;

import Model.RouteInfo;
import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dexit.gotrackdriver.R;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.Home;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyAsynTask extends AsyncTask<Void,Void,Void> {

    private Context ctx;
    private JSONObject object;
    int statusCode;
    /**
     * Built in the constructor from ctx, so ctx must be able to host a dialog. Dismissing it is
     * the first step of onPostExecute, so it closes on every path, including failures.
     */
    private TransparentProgressDialog progressDialog;
    private long time;
    /**
     * Used to start Home, to finish itself and to host alerts. ctx is used for preferences and the
     * database.
     */
    private Activity activity;

    public VerifyAsynTask(Activity activity,Context ctx){
        this.activity = activity;
        this.ctx = ctx;
        progressDialog = new TransparentProgressDialog(this.ctx, R.drawable.loader, "");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progressDialog.show();
        }catch (Exception ex){

            Helper.ShowAlertByStatusCode(Helper.HandleException(ex,ctx).getStatusCode(), activity, ctx);

        }
    }
    @Override
    protected Void doInBackground(Void... voids) {

        try {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("deviceToken", Helper.loadSavedPreferenceString("deviceToken", ctx));
            parameters.put("deviceDatetime", Helper.localTimeSave());
            ServiceResponse response = Helper.ExecuteHttpRequest("VerifyDriver", parameters, ctx);
            statusCode = response.getStatusCode();
            // The body is parsed only on a 200. onPostExecute reads object only inside the
            // matching status branch.
            if (statusCode == HttpURLConnection.HTTP_OK)
                object = new JSONObject(response.getResponseText());
        }catch (Exception ex){
            statusCode = Helper.HandleException(ex,ctx).getStatusCode();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void Void) {
        super.onPostExecute(Void);

        try {
            progressDialog.dismiss();

            if(statusCode == HttpURLConnection.HTTP_OK){

                // Any errorCode other than errorCodeSuccess and errorCodeFail falls through both
                // branches. The dialog is closed and nothing else happens.
                if(object.getInt("errorCode") == Constant.errorCodeSuccess){

                    JSONArray jsonArrayData = object.getJSONArray("data");
                    // Only the first element of "data" is used. An empty array throws a
                    // JSONException, which is caught below and shown as an alert.
                    JSONObject dataObject = jsonArrayData.getJSONObject(0);

                    // Stored before the rest of the payload is read, so it stays "YES" even if a
                    // later step throws.
                    Helper.savePreferenceString("isLoggedIn", "YES", ctx);

                    JSONArray schoolShift = dataObject.getJSONArray("schoolsRoutesShifts");
                    System.out.println("SchoolShift : "+schoolShift);

                    JSONObject driverDetail = dataObject.getJSONObject("driverDetail");

                    Helper.savePreferenceString("driverName",driverDetail.getString("firstName")+" "+driverDetail.getString("lastName"), ctx);

                    Helper.savePreferenceString("driverId", driverDetail.getString("driverId"), ctx);

                    DatabaseHandler dataBaseHandlerObject = Helper.getDataBaseHandlerObject(ctx);

                    // Stored route combinations are cleared before the loop, so afterwards the
                    // table holds only this response's entries. An empty schoolsRoutesShifts
                    // leaves it empty.
                    dataBaseHandlerObject.deleteRouteCombination();

                    for(int i=0;i<schoolShift.length();i++) {
                        JSONObject routeInfo = schoolShift.getJSONObject(i);
                        // The ids arrive as strings and go through Integer.parseInt; for example,
                        // "12" becomes 12. A non-numeric value throws NumberFormatException, which
                        // lands in the catch below.
                        dataBaseHandlerObject.addRouteInfo(new RouteInfo(Integer.parseInt(routeInfo.getString("schoolId")),
                                routeInfo.getString("schoolName"), Integer.parseInt(routeInfo.getString("routeId")), routeInfo.getString("routeName"),
                                Integer.parseInt(routeInfo.getString("schoolShiftId")), routeInfo.getString("shiftName"), routeInfo.getString("typeId"), routeInfo.getString("shiftStartTime"),routeInfo.getString("shiftEndTime")));
                    }

                    Intent i = new Intent(ctx, Home.class);
                    i.putExtra("timerStatus", true);
                    activity.startActivity(i);
                    // Finishing the verifying activity after starting Home removes it from the
                    // back stack.
                    activity.finish();

                }else if(object.getInt("errorCode") == Constant.errorCodeFail){
                  DatabaseHandler handler = new DatabaseHandler(ctx);
                  Helper.showCustomAlertForInternet(ctx, handler.getTextForLabel(Constant.languageId,"unauthorised"));

                }

            }else {
                Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Every exception in this method is turned into a status code by
            // Helper.HandleException and shown through the same alert path as a non-200 response.
            Helper.ShowAlertByStatusCode(Helper.HandleException(ex, ctx).getStatusCode(), activity, ctx);
        }
    }
}
