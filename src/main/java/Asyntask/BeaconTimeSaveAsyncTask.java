/*
 * Sends the beacon detections recorded for the saved route to the RecordStudentDetection service
 * and updates their rows according to the result. onPreExecute reads the rows, builds the JSON
 * array and passes the rows to updateDetectedStudentPre. doInBackground posts the array, then
 * passes the same list to updateDetectedStudentPost on HTTP 200 or to updateDetectedStudentNormal
 * otherwise. The detectedStudents field carries the rows between the two steps.
 */
package Asyntask;

import Model.DetectedStudent;
import Model.ServiceResponse;

import android.content.Context;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconTimeSaveAsyncTask extends AsyncTask<Void, Void, Void>{


    private Context context;
    private DatabaseHandler databaseHandler;
    List<DetectedStudent> detectedStudents;
    private JSONArray  arrayOfStudentToSend;

    private JSONObject object;
    int statusCode = 0;
    public BeaconTimeSaveAsyncTask(Context context){
        this.context = context;
        databaseHandler = Helper.getDataBaseHandlerObject(this.context);


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The empty list is replaced at once by the database result; the query is keyed by the
        // routeId preference.
        detectedStudents = new ArrayList<DetectedStudent>();
        detectedStudents =databaseHandler.getAllStudentWhoBeaconDetected(Helper.loadSavedPreferenceInteger("routeId",context));

        arrayOfStudentToSend = new JSONArray();
        // Each row becomes one object with eight fields; if a put throws, the partly filled object
        // is still appended.
        for(int i=0; i<detectedStudents.size(); i++){
            JSONObject child = new JSONObject();
            try{
                child.put("studentId",detectedStudents.get(i).getStudentId());
                child.put("beaconName", detectedStudents.get(i).getBeaconId());
                child.put("tripId",detectedStudents.get(i).getTripId());
                child.put("stopId",detectedStudents.get(i).getStopId());
                child.put("typeId",detectedStudents.get(i).getTypeId());
                child.put("detectionDatetime",detectedStudents.get(i).getTime());
                child.put("latitude",detectedStudents.get(i).getLatitude());
                child.put("longitude",detectedStudents.get(i).getLongitude());


            }catch (Exception ex){

            }
            arrayOfStudentToSend.put(child);
        }
        // Runs before the request is sent, on the thread that called execute.
        databaseHandler.updateDetectedStudentPre(detectedStudents);

    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        try
        {
            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("studentDetectionData", arrayOfStudentToSend.toString());
            System.out.println("Pairs Beacon : "+pairs);
            ServiceResponse services = Helper.ExecuteHttpRequest("RecordStudentDetection", pairs, context);
            statusCode=services.getStatusCode();
            System.out.println("Pairs check Response : "+statusCode);


            // If the request or parsing throws, neither follow-up update runs and the catch only
            // changes statusCode.
            if (statusCode == HttpURLConnection.HTTP_OK && statusCode < 299) {
                object = new JSONObject(services.getResponseText());
                databaseHandler.updateDetectedStudentPost(detectedStudents);

            } else {
                databaseHandler.updateDetectedStudentNormal(detectedStudents);
            }
        } catch (Exception e) {
            statusCode = Helper.HandleException(e, context).getStatusCode();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
    }
