/*
 * Sends the pending check-in and check-out records for the current trip to the
 * CheckInCheckOutStudents service. onPreExecute reads detected students for the saved route and
 * turns each pending pick-up or drop-off into a JSON object. It also records each sent child id
 * with its type id in two parallel lists, which it passes to preSentKidId. doInBackground posts
 * the array with the saved tripId, then passes those lists to upDatePickUpSentKidId on HTTP 200 or
 * to detectionStageKidId otherwise. onPostExecute closes the progress dialog and, on a session
 * time-out, shows a one-time expiry prompt.
 */
package Asyntask;

import Model.ChildInfo;
import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dexit.gotrackdriver.R;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckStudent extends AsyncTask<Void, Void, Void>
{

    Context ctx;
    DatabaseHandler databaseHandler;
    int statusCode;
    JSONObject object;
    /**
     * kidId and typeIdList grow together, so index n in both describes the n-th entry of
     * jsonArray. A child with both a pending pick-up and a pending drop-off appears twice, once
     * with each type id.
     */
    ArrayList<Integer> kidId = new ArrayList<>();
    ArrayList<String> typeIdList = new ArrayList<>();
    /**
     * Built in onPreExecute and sent as studentCICOData; when no record qualifies it is empty and
     * is still sent.
     */
    JSONArray jsonArray;
    Activity activity;
    TransparentProgressDialog progressDialog;

    public CheckStudent(Context ctx)
    {
        this.ctx = ctx;
        databaseHandler = Helper.getDataBaseHandlerObject(ctx);
        progressDialog = new TransparentProgressDialog(ctx, R.drawable.loader, "");
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        try
        {
            System.out.println("StopTripValue: c" + Helper.loadSavedPreferenceString("isStopBusClicked", ctx));
            // The dialog is shown only while the saved isStopBusClicked value is "YES", and
            // onPostExecute checks the same value before dismissing it.
            if (Helper.loadSavedPreferenceString("isStopBusClicked", ctx).equalsIgnoreCase("YES"))
            progressDialog.show();

            List<ChildInfo> childInfoList = databaseHandler.getDetectedStudent(Helper.loadSavedPreferenceInteger("routeId",ctx));

            jsonArray = new JSONArray();
            System.out.println("Child Array Size: "+childInfoList.size());

            for (int i = 0; i < childInfoList.size(); i++)
            {
                // sent status 1 or 3 means the record still has to be sent
                if (childInfoList.get(i).getSentStatusPickUp() == 1 || childInfoList.get(i).getSentStatusPickUp() == 3)
                    checkIn(childInfoList, i);
                // Pick-up and drop-off are checked separately, so one child can add both a
                // check-in and a check-out entry in the same pass.
                if (childInfoList.get(i).getSentStatusDropOff() == 1 || childInfoList.get(i).getSentStatusDropOff() == 3)
                    checkOut(childInfoList, i);

            }
            databaseHandler.preSentKidId(kidId, typeIdList);
        } catch (Exception e)
        {
            Helper.ShowAlertByStatusCode(Helper.HandleException(e, ctx).getStatusCode(), activity, ctx);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try
        {
            HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("tripId", Helper.loadSavedPreferenceString("tripId", ctx));

            pairs.put("studentCICOData", jsonArray.toString());
            System.out.println("Pairs Check : "+pairs);
            ServiceResponse services = Helper.ExecuteHttpRequest("CheckInCheckOutStudents", pairs, ctx);
            statusCode = services.getStatusCode();
            System.out.println("Pairs check Response : "+statusCode);
            System.out.println("Pairs Check : "+services.getResponseText());
            // If an exception is thrown, neither database update here runs and the catch only
            // changes statusCode.
            if (statusCode == HttpURLConnection.HTTP_OK) {

                object = new JSONObject(services.getResponseText());
                setSentStatus();

            } else {
                databaseHandler.detectionStageKidId(kidId,typeIdList);

            }
        } catch (Exception e) {
            statusCode = Helper.HandleException(e,ctx).getStatusCode();
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        try

        {
            if (Helper.loadSavedPreferenceString("isStopBusClicked", ctx).equalsIgnoreCase("YES"))
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            // The expiredSession flag is reset to 0 before the prompt, so later tasks that also
            // get the time-out code do not show it again until the flag is set back to 1. The
            // prompt text comes from the label table for the current language.
            if(statusCode!=HttpURLConnection.HTTP_OK && statusCode==Constant.sessionTimeOut) {
                if (Helper.loadSavedPreferenceInteger("expiredSession", ctx) == 1) {
                    Helper.savePreferenceInteger("expiredSession", 0, ctx);
                    Helper.Confirmation(Constant.context, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, Constant.activity);
                }
            } }
        catch (Exception ex)
        {

        }

    }
    /**
     * Marks the ids and type ids sent in this request, in the order they were added.
     */
    private void setSentStatus() {
        databaseHandler.upDatePickUpSentKidId(kidId,typeIdList);
    }
    /**
     * Adds entry i only when its mode equals the auto or the manual check-in constant, each parsed
     * to int, and its type id equals checkIn ignoring case. The object uses the boarded stop, the
     * check-in time and the student's position.
     */
    private void checkIn(List<ChildInfo> childInfoList,int i)
    {
        if ((childInfoList.get(i).getModeId() == Integer.valueOf(Constant.autoCheckIn).intValue() || childInfoList.get(i).getModeId() == Integer.valueOf(Constant.manualCheckin).intValue()) && childInfoList.get(i).getTypeId().equalsIgnoreCase(Constant.checkIn))
        {
            try
            {
                JSONObject jsonObjectCheck = new JSONObject();
                jsonObjectCheck.put("studentId", childInfoList.get(i).getChildId());
                jsonObjectCheck.put("modeId", childInfoList.get(i).getModeId());
                jsonObjectCheck.put("typeId", childInfoList.get(i).getTypeId());
                jsonObjectCheck.put("stopId", childInfoList.get(i).getBoardedStopId());
                jsonObjectCheck.put("datetime", childInfoList.get(i).getCheckInTime());
                jsonObjectCheck.put("latitude", childInfoList.get(i).getStudentLatitude());
                jsonObjectCheck.put("longitude", childInfoList.get(i).getStudentLongitude());
                jsonArray.put(jsonObjectCheck);
                // The ids are recorded only after the object is in jsonArray, so a failed put
                // leaves the array and both lists unchanged.
                kidId.add(Integer.valueOf(childInfoList.get(i).getChildId()));
                typeIdList.add(childInfoList.get(i).getTypeId());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * The filter uses the check-in mode from getModeId, while the modeId sent is getCheckoutMode.
     * The type must equal checkOut ignoring case, and the stop, time and position are the
     * off-boarding ones.
     */
    private void checkOut(List<ChildInfo> childInfoList,int i)
    {
        if ((childInfoList.get(i).getModeId() == Integer.valueOf(Constant.autoCheckIn).intValue() || childInfoList.get(i).getModeId() == Integer.valueOf(Constant.manualCheckin).intValue()) && childInfoList.get(i).getTypeIdCheckOut().equalsIgnoreCase(Constant.checkOut))
        {
            try
            {
                JSONObject jsonObjectCheck = new JSONObject();
                jsonObjectCheck.put("studentId", childInfoList.get(i).getChildId());
                jsonObjectCheck.put("modeId", childInfoList.get(i).getCheckoutMode());
                jsonObjectCheck.put("typeId", childInfoList.get(i).getTypeIdCheckOut());
                jsonObjectCheck.put("stopId", childInfoList.get(i).getOffBoardedStopId());
                jsonObjectCheck.put("datetime", childInfoList.get(i).getCheckOutTime());
                jsonObjectCheck.put("latitude", childInfoList.get(i).getStudentCheckoutLatitude());
                jsonObjectCheck.put("longitude", childInfoList.get(i).getStudentCheckOutLongitude());
                jsonArray.put(jsonObjectCheck);
                kidId.add(Integer.valueOf(childInfoList.get(i).getChildId()));
                typeIdList.add(childInfoList.get(i).getTypeIdCheckOut());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
