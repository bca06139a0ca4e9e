/*
 * Fetches the current trip for the stored route and shift from the server on a background thread
 * and turns the answer into local state. doInBackground sends the request and saves the trip id,
 * status and shift name to preferences. Unless the trip status is 1502, addAllInfo then resets
 * per-trip preferences and replaces stored students, stops, route coordinates and guardians; the
 * parse methods fill the list fields, which are written in bulk at the end. onPostExecute reads
 * statusCode and the kept JSON object on the UI thread. It either asks whether to continue the
 * running trip or opens the stop screen, and errors become alerts keyed by status code.
 */
package Asyntask;

import Model.ChildInfo;
import Model.DetectedStudent;
import Model.ParentInfo;
import Model.RouteLatLangServer;
import Model.ServiceResponse;
import Model.StopServer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dexit.gotrackdriver.R;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.KidStop;
import garrivel.dex.com.garrivel_driver.StopStudent;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTripDetails extends AsyncTask<Void, Void, Void> {
    private TransparentProgressDialog progressDialog;
    private Activity activity;
    private Context ctx;
    DatabaseHandler databaseHandler;
    /**
     * The parsed response, kept so onPostExecute can read errorCode and msg again; it is only
     * assigned on HTTP 200, and onPostExecute only reads it in that branch.
     */
    private JSONObject object;
    /**
     * Written in doInBackground, from the HTTP result or from HandleException on failure, and read
     * in onPostExecute to choose the outcome.
     */
    int statusCode = 0;
    /**
     * The five lists below are filled one element at a time by the parse methods and written to
     * the database in one call each at the end of addAllInfo.
     */
    List<ChildInfo> allChildInfo = new ArrayList();
    List<StopServer> allStopInfo = new ArrayList();
    List<DetectedStudent> detectedStudent = new ArrayList();
    List<RouteLatLangServer> allRouteInfo = new ArrayList();
    List<ParentInfo> parentInfoList = new ArrayList();
    /**
     * Holds the continue-trip dialog so that a second call dismisses the earlier one before
     * building a new one.
     */
    Dialog dialogPreview = null;
    Typeface avenir;

    /**
     * Loads the saved language id into Constant.languageId, which every later label lookup in this
     * class uses, and loads the font the confirmation dialog applies.
     */
    public GetTripDetails(Activity activity1, Context ctx1) {
        activity = activity1;
        ctx = ctx1;
        progressDialog = new TransparentProgressDialog(ctx, R.drawable.loader, "");
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", ctx);
        databaseHandler = Helper.getDataBaseHandlerObject(ctx1);
        avenir = Typeface.createFromAsset(ctx.getAssets(), "Avenir-Book.otf");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Sets expiredSession to 1 before the request starts; the continue-trip Yes button sets
        // the same flag again.
        Helper.savePreferenceInteger("expiredSession", 1, ctx);
        // If the loader cannot be shown, the failure becomes a status-code alert and the request
        // still runs.
        try {
            progressDialog.show();
        } catch (Exception ex) {
            ServiceResponse serviceResponse = Helper.HandleException(ex, ctx);
            Helper.ShowAlertByStatusCode(serviceResponse.getStatusCode(), activity, ctx);
        }

    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            // The request carries route and shift from Constant, the device time, and two cache
            // dates read from the preferences lastRouteDate and lastStopDate respectively.
            HashMap<String, String> queryValues = new HashMap<>();
            queryValues.put("routeId", String.valueOf(Constant.ROUTE_ID));
            queryValues.put("schoolShiftId", String.valueOf(Constant.SHIFT_ID));
            queryValues.put("deviceDateTime", Helper.localTimeSave());
            queryValues.put("stopCacheDate", Helper.loadSavedPreferenceString("lastRouteDate", ctx));
            queryValues.put("coordCacheDate", Helper.loadSavedPreferenceString("lastStopDate", ctx));
            System.out.println("SchoolShiftId: " + queryValues);
            ServiceResponse serviceResponse = Helper.ExecuteHttpRequest("GetTripDetails", queryValues, ctx);
            statusCode = serviceResponse.getStatusCode();
            // Only HTTP 200 with the success errorCode is parsed; any other status leaves object
            // null and statusCode holding the code for onPostExecute.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                object = new JSONObject(serviceResponse.getResponseText());
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    // Only the first element of the data array is used; an empty array throws and
                    // is handled by the catch below.
                    JSONObject data = object.getJSONArray("data").getJSONObject(0);
                    Helper.savePreferenceString("tripId", data.getString("tripId"), ctx);
                    // tripStatusTypeId arrives as a string and is parsed to an int; a non-numeric
                    // value throws after tripId has already been saved.
                    Helper.savePreferenceInteger("tripStatusTypeId", Integer.valueOf(data.getString("tripStatusTypeId")), ctx);
                    Helper.savePreferenceString("shiftName", data.getString("shiftName"), ctx);
                    JSONArray students = data.getJSONArray("students");
                    JSONArray stops = data.getJSONArray("stops");
                    JSONArray coordinates = data.getJSONArray("routeCoordinates");
                    JSONArray parentInfo = data.getJSONArray("studentGuardians");
                    // Reads back the status just saved. For status 1502 no local data is replaced
                    // and the stored location is left alone. Any other status resets the location
                    // to 0,0 and replaces all route data.
                    if (Helper.loadSavedPreferenceInteger("tripStatusTypeId", ctx) != 1502) {
                        Helper.setLocation(0.0, 0.0, ctx);
                        addAllInfo(students, stops, coordinates, parentInfo);
                    }
                }
            }
        } catch (Exception ex) {
            // Network, JSON and parse failures are all mapped to a status code here, and
            // onPostExecute branches on that code.
            ServiceResponse serviceResponse = Helper.HandleException(ex, ctx);
            statusCode = serviceResponse.getStatusCode();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void unused) {
        super.onPostExecute(unused);
        try {
            // The loader is dismissed first, so any alert or dialog that follows is not left under
            // it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Session timeout is checked before HTTP 200; a status code that matches neither shows
            // nothing here.
            if (statusCode == Constant.sessionTimeOut) {
                Helper.Confirmation(ctx, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, activity);
            } else if (statusCode == HttpURLConnection.HTTP_OK) {
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    // The status is read from the preference saved in doInBackground, so this
                    // branch matches the 1502 check made there.
                    if (Helper.loadSavedPreferenceInteger("tripStatusTypeId", ctx) == 1502) {
                        confirmationForRunnigTrip();
                    } else {
                        // A pick-up route starts from the depot stop type and any other route type
                        // from the school stop type; the choice is kept both in Constant and in
                        // the stopType preference.
                        if (Helper.loadSavedPreferenceString("routeType", ctx).equalsIgnoreCase(Constant.pickUpRoute)) {
                            Constant.STOP_TYPE = Constant.STOP_TYPE_DEPO;
                            Helper.savePreferenceInteger("stopType", Constant.STOP_TYPE_DEPO, ctx);
                        } else {
                            Constant.STOP_TYPE = Constant.STOP_TYPE_SCHOOL;
                            Helper.savePreferenceInteger("stopType", Constant.STOP_TYPE_SCHOOL, ctx);
                        }
                        // Tablets open KidStop and phones open StopStudent; the current activity
                        // is finished in both cases.
                        if (Helper.isTablet(ctx)) {
                            Intent intent = new Intent(activity.getApplicationContext(), KidStop.class);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            Intent intent = new Intent(activity.getApplicationContext(), StopStudent.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }

                    }

                } else if (object.getInt("errorCode") == Constant.errorCodeFail) {
                    Helper.showCustomAlertForInternet(ctx, object.getString("msg"));
                } else {
                    Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
                }
            }
        } catch (Exception ex) {
            // Failures while reading the response here, such as a missing errorCode or msg, are
            // shown as a status-code alert.
            ServiceResponse serviceResponse = Helper.HandleException(ex, ctx);
            statusCode = serviceResponse.getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
        }
    }

    /**
     * Builds one ChildInfo entry from a student JSON object, with defaults for null fields, and
     * appends it to allChildInfo. The full name joins first, middle and last with single spaces,
     * so a missing middle name gives two spaces, for example "Ann  Lee". The entry starts not
     * checked in or out, with the pick-up or drop-off unchecked status chosen by routeType. An
     * exception drops only this student.
     */
    public void parseStudent(JSONObject studentObject) {
        try {
            ChildInfo childInfo = new ChildInfo();
            childInfo.setRouteId(Helper.loadSavedPreferenceInteger("routeId", ctx));
            String uri = Helper.loadSavedPreferenceString("BASE_URL", ctx);
            String lastName = !studentObject.isNull("lastName") ? studentObject.getString("lastName") : "";
            String firstName = !studentObject.isNull("firstName") ? studentObject.getString("firstName") : "";
            String middleName = !studentObject.isNull("middleName") ? studentObject.getString("middleName") : "";
            String studentFullName = firstName + " " + middleName + " " + lastName;
            int stopId = !studentObject.isNull("stopId") ? studentObject.getInt("stopId") : 0;
            String beaconName = !studentObject.isNull("beaconName") ? studentObject.getString("beaconName") : "";
            int studentId = !studentObject.isNull("studentId") ? studentObject.getInt("studentId") : 0;
            String grade = !studentObject.isNull("grade") ? studentObject.getString("grade") : "";
            int newStudent = !studentObject.isNull("newStudent") ? Integer.parseInt(studentObject.getString("newStudent")) : 0;
            // A null photoUrl keeps the BASE_URL preference set above, and an empty one also falls
            // back to BASE_URL; only a non-empty value is used as given.
            uri = !studentObject.isNull("photoUrl") ? studentObject.getString("photoUrl").isEmpty() ? Helper.loadSavedPreferenceString("BASE_URL", ctx) : studentObject.getString("photoUrl") : uri;
            // schoolId arrives as a string; an absent value becomes -1.
            int studentsSchoolId = !studentObject.isNull("schoolId") ? Integer.parseInt(studentObject.getString("schoolId")) : -1;
            if (Helper.loadSavedPreferenceString("routeType", ctx).equalsIgnoreCase(Constant.pickUpRoute)) {
                // tripId is parsed from the preference saved in doInBackground, so students must
                // be parsed after that save. stopId is passed in two argument positions.
                allChildInfo.add(new ChildInfo(Helper.loadSavedPreferenceInteger("routeId", ctx), studentFullName, studentId, stopId, beaconName, Constant.studentNotCheckedIn, Constant.studentNotCheckedOut, 0, 0, "0", stopId, 0, 0, uri, grade, 0, 0, 0.0, 0.0, 0.0, 0.0, "0", "0", Integer.valueOf(Helper.loadSavedPreferenceString("tripId", ctx)), Helper.localTimeSave(), Constant.unCheckStatusPickUp, "0", 0, Constant.stopNotArrivalStatus, newStudent, studentsSchoolId));
            } else {
                allChildInfo.add(new ChildInfo(Helper.loadSavedPreferenceInteger("routeId", ctx), studentFullName, studentId, stopId, beaconName, Constant.studentNotCheckedIn, Constant.studentNotCheckedOut, 0, 0, "0", stopId, 0, 0, uri, grade, 0, 0, 0.0, 0.0, 0.0, 0.0, "0", "0", Integer.valueOf(Helper.loadSavedPreferenceString("tripId", ctx)), Helper.localTimeSave(), Constant.unCheckStatusDropOff, "0", 0, Constant.stopNotArrivalStatus, newStudent, studentsSchoolId));

            }

        } catch (Exception ex) {
            Helper.HandleException(ex, ctx);
        }
    }

    /**
     * Builds one StopServer from a stop JSON object whose numeric fields arrive as strings.
     * Missing fields default to -1 for stop id and number, 0.0 for coordinates, 50 for detection
     * range, 0 for type and -2 for school id. A bad value drops only this stop.
     */
    public void parseStop(JSONObject stopObject) {
        try {
            int stopSchoolId;
            int stopId;
            int stopNumber;
            double latitude;
            double longitude;
            String stopTime;
            double detectionRange;
            int typeId;

            stopId = !stopObject.isNull("stopId") ? Integer.valueOf(stopObject.getString("stopId")) : -1;
            String stopName = !stopObject.isNull("stopName") ? stopObject.getString("stopName") : "";
            latitude = !stopObject.isNull("latitude") ? Double.valueOf(stopObject.getString("latitude")) : 0.0;
            longitude = !stopObject.isNull("longitude") ? Double.valueOf(stopObject.getString("longitude")) : 0.0;
            stopNumber = !stopObject.isNull("stopNumber") ? Integer.valueOf(stopObject.getString("stopNumber")) : -1;
            // A 24-hour stopTime such as "14:05:00" is stored as "02:05 PM" (the marker text
            // follows the default locale); a missing time is stored as "00-00-00".
            if (!stopObject.isNull("stopTime")) {
                stopTime = convertTo12Hour(stopObject.getString("stopTime"));
                System.out.println("Parsing stop Time : " + stopTime);
            } else {
                stopTime = "00-00-00";
            }
            detectionRange = !stopObject.isNull("detectionRange") ? Double.valueOf(stopObject.getString("detectionRange")) : 50;
            typeId = !stopObject.isNull("typeId") ? Integer.valueOf(stopObject.getString("typeId")) : 0;
            stopSchoolId = !stopObject.isNull("schoolId") ? Integer.valueOf(stopObject.optString("schoolId")) : -2;

            // The route id comes from the routeId preference, not from Constant.ROUTE_ID used in
            // the request, and each stop is stamped with the current UTC time.
            allStopInfo.add(new StopServer(Helper.loadSavedPreferenceInteger("routeId", ctx), stopName, stopId, stopNumber, latitude, longitude, Helper.utcDateTime(), stopTime, 0, detectionRange, typeId, stopSchoolId));

        } catch (Exception ex) {
            Helper.HandleException(ex, ctx);
        }
    }

    /**
     * Adds one route point per coordinate object; a missing latitude or longitude becomes 0.0, and
     * a non-numeric value drops the point.
     */
    private void parseCoordinates(JSONObject object) {
        try {
            double latitude = !object.isNull("latitude") ? Double.valueOf(object.getString("latitude")) : 0.0;
            double longitude = !object.isNull("longitude") ? Double.valueOf(object.getString("longitude")) : 0.0;

            allRouteInfo.add(new RouteLatLangServer(Helper.loadSavedPreferenceInteger("routeId", ctx), latitude, longitude, Helper.utcDateTime()));
        } catch (Exception ex) {
            Helper.HandleException(ex, ctx);
        }
    }

    /**
     * Adds one guardian record; missing text fields become "UnKnown" and a missing studentId
     * becomes -1.
     */
    private void parseParentInfo(JSONObject parentInfoObject) {
        try {
            int studentId = !parentInfoObject.isNull("studentId") ? Integer.valueOf(parentInfoObject.getString("studentId")) : -1;
            String studentName = !parentInfoObject.isNull("studentName") ? parentInfoObject.getString("studentName") : "UnKnown";
            String guardian_name = !parentInfoObject.isNull("guardian_name") ? parentInfoObject.getString("guardian_name") : "UnKnown";
            String phoneNumber = !parentInfoObject.isNull("phoneNumber") ? parentInfoObject.getString("phoneNumber") : "UnKnown";
            String email = !parentInfoObject.isNull("email") ? parentInfoObject.getString("email") : "UnKnown";

            parentInfoList.add(new ParentInfo(studentId, studentName, guardian_name, phoneNumber, email, Helper.loadSavedPreferenceInteger("routeId", ctx)));
        } catch (Exception ex) {
            Helper.HandleException(ex, ctx);
        }
    }

    /**
     * Parses an "HH:mm:ss" time and reformats it as 12-hour time with an AM/PM marker, for example
     * "07:30:00" becomes "07:30 AM"; both formats use the default locale.
     */
    private static String convertTo12Hour(String time) {

        DateFormat inFormat = new SimpleDateFormat("HH:mm:ss");

        Date date = null;
        try {
            date = inFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DateFormat outFormat = new SimpleDateFormat("hh:mm aaa");

        return outFormat.format(date);
    }

    private void confirmationForRunnigTrip() {
        if (dialogPreview != null) {
            dialogPreview.dismiss();
        }
        dialogPreview = new Dialog(ctx, R.style.DialogSlideAnim_from_down);

        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialogPreview.setContentView(R.layout.confirmationdialog);

        // The copied window attributes take full width, wrap-content height and 0.8 dim, and are
        // applied only after show() further down.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialogPreview.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.dimAmount = 0.8f;
        // Not cancelable, so the dialog closes only through its two buttons.
        dialogPreview.setCancelable(false);

        TextView header_content = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout delete_layout = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancel_layout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView delete_text = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancel_text = (TextView) dialogPreview.findViewById(R.id.cancel_text);

        // Header text size is 30 on tablets and 18 on phones.
        if (Helper.isTablet(ctx)) {
            header_content.setTextSize(30);
        } else {
            header_content.setTextSize(18);
        }
        header_content.setText(databaseHandler.getTextForLabel(Constant.languageId, "wantToContinueTrip").replaceAll("@routeName", Helper.loadSavedPreferenceString("routeName", ctx)).replaceAll("@shiftName", Helper.loadSavedPreferenceString("shiftName", ctx)));
        delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));

        header_content.setTypeface(avenir);
        cancel_text.setTypeface(avenir);
        delete_text.setTypeface(avenir);


        cancel_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();

                // LastStopCheckOut passes 1 in the same position when it starts StopTrip.
                StopTrip stopTrip = new StopTrip(activity, ctx, 0);
                stopTrip.execute();
            }
        });
        delete_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the trip is not resumed and only a connection message is
                // shown. In either case the dialog is dismissed afterwards.
                if (Helper.isNetworkAvailable(ctx)) {
                    Helper.savePreferenceString("isBuStarted", "YES", ctx);
                    Helper.savePreferenceInteger("autoBusStart", 1, ctx);
                    Helper.savePreferenceInteger("expiredSession", 1, ctx);
                    // Restores the stop school id from its preference, because addAllInfo, which
                    // resets it to -1, is skipped for status 1502.
                    Constant.STOP_SCHOOL_ID = Helper.loadSavedPreferenceInteger("stopSchoolId", ctx);
                    if (Helper.isTablet(ctx)) {
                        Intent intent = new Intent(activity.getApplicationContext(), KidStop.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity.getApplicationContext(), StopStudent.class);
                        activity.startActivity(intent);
                    }
                    // Drops the last entry of the shared opendActivity list as this activity
                    // finishes.
                    Constant.opendActivity.remove(Constant.opendActivity.size() - 1);
                    activity.finish();
                } else {

                    Helper.Confirmation(ctx, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, activity);
                }
                dialogPreview.dismiss();
            }
        });

        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(wmlp);


    }

    /**
     * Resets the per-trip preferences: bus not started, school not arrived, stop number and
     * position 0, stop school id -1. For each non-empty array it deletes the stored rows and
     * parses the elements. An empty stops array instead marks the arrived stop and deletes stored
     * positions. An empty student, coordinate or guardian array leaves the stored rows in place.
     */
    private void addAllInfo(JSONArray studentInfo, JSONArray stopInfo, JSONArray routeInfo, JSONArray parentInfo) {
        // Logs the stop school id before it is reset below.
        System.out.println("Stop School Id: " + Helper.loadSavedPreferenceInteger("stopSchoolId", ctx));
        Helper.savePreferenceInteger("autoBusStart", -1, ctx);
        Helper.savePreferenceString("isBuStarted", "NO", ctx);
        Helper.savePreferenceString("isSchoolArrived", "NO", ctx);
        Helper.savePreferenceInteger("stopNumber", 0, ctx);
        Helper.savePreferenceInteger("stopPosition", 0, ctx);
        Helper.savePreferenceInteger("stopSchoolId", -1, ctx);
        Constant.STOP_SCHOOL_ID = -1;
        try {
            if (studentInfo.length() > 0) {
                // Students are deleted through Helper without a route id, while stops, coordinates
                // and guardians are deleted per route.
                Helper.deleteStudent(ctx);
                for (int i = 0; i < studentInfo.length(); i++) {
                    parseStudent(studentInfo.getJSONObject(i));

                }

            }
            if (stopInfo.length() > 0) {
                databaseHandler.deleteStopOfRoute(Helper.loadSavedPreferenceInteger("routeId", ctx));
                for (int i = 0; i < stopInfo.length(); i++) {
                    parseStop(stopInfo.getJSONObject(i));
                }
            } else {
                Helper.setStatusOfArrivedStop(ctx);
                databaseHandler.deleteStoredLatlang();
            }
            if (routeInfo.length() > 0) {
                databaseHandler.deleteCoordinateOfRoute(Helper.loadSavedPreferenceInteger("routeId", ctx));
                for (int i = 0; i < routeInfo.length(); i++) {
                    parseCoordinates(routeInfo.getJSONObject(i));
                }
            }
            if (parentInfo.length() > 0) {
                databaseHandler.deleteParentInfo(Helper.loadSavedPreferenceInteger("routeId", ctx));
                for (int i = 0; i < parentInfo.length(); i++) {
                    parseParentInfo(parentInfo.getJSONObject(i));
                }
            }

            // Inserts happen only after all deletes. Parse failures drop single items, so if every
            // item fails the old rows are already gone and nothing is inserted.
            if (allChildInfo.size() > 0) {
                databaseHandler.addChildFromServer(allChildInfo);
            }
            if (allStopInfo.size() > 0) {
                databaseHandler.addStopFromServer(allStopInfo);
            }
            if (allRouteInfo.size() > 0) {
                databaseHandler.addRouteOfServer(allRouteInfo);
            }
            if (parentInfoList.size() > 0) {
                databaseHandler.addParentInfo(parentInfoList);
            }

        } catch (Exception e) {
            // On failure the status code is recorded, an alert is shown and the stopId step below
            // is skipped.
            ServiceResponse serviceResponse = Helper.HandleException(e, ctx);
            statusCode = serviceResponse.getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
            return;
        }
        try {
            // Stores the id of the first stop that getAllStop returns as stopId; an empty list
            // throws and is ignored, leaving the previous stopId.
            List<StopServer> stopServerList = databaseHandler.getAllStop(Helper.loadSavedPreferenceInteger("routeId", ctx));
            StopServer stop = stopServerList.get(0);
            Helper.savePreferenceInteger("stopId", stop.getStopId(), ctx);
        } catch (Exception ex) {

        }

    }

}
