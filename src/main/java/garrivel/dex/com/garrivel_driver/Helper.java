package garrivel.dex.com.garrivel_driver;

import Asyntask.BeaconTimeSaveAsyncTask;
import Asyntask.CheckStudent;
import Asyntask.SendError;
import Asyntask.UpdateTimeForNetworkCheck;
import Model.NewStudentStopInRoute;
import Model.ParentInfo;
import Model.ServiceResponse;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Shared helpers: preferences, the database handle, HTTP calls, error handling, alerts, date and
 * time formats, trip state, the tablet lists and screen utilities.
 * <p>
 * The alert helpers may be called from any thread and with any context: they run on the main
 * looper and show a Dialog only for a live Activity, otherwise a Toast.
 */
public class Helper {

    /**
     * Status that HandleException gives to a missing connection; ShowAlertByStatusCode shows the
     * "internetConnectionNet" label for it.
     */
    private static final int NO_CONNECTION = 503;

    private static final int TIME_OUT = 408;
    private static final int UNKNOWN_ERROR = 500;

    private static final String PREFERENCE_FILE = "driver_preferences";
    private static final String DEFAULT_STRING = "default";

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME_FORMAT = "HH:mm:ss";
    /**
     * The format GetTripDetails.convertTo12Hour writes to the stop times (default locale).
     */
    private static final String TIME_12_FORMAT = "hh:mm aaa";

    public Helper() {
    }

    // ------------------------------------------------------------------ preferences

    private static SharedPreferences preferences(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Saves a string; a null value removes the key, so a later load gives "default".
     */
    public static void savePreferenceString(String key, String value, Context ctx) {
        if (value == null) {
            preferences(ctx).edit().remove(key).apply();
        } else {
            preferences(ctx).edit().putString(key, value).apply();
        }
    }

    /**
     * Returns "default" when the key is missing; never null.
     */
    public static String loadSavedPreferenceString(String key, Context ctx) {
        return preferences(ctx).getString(key, DEFAULT_STRING);
    }

    public static void savePreferenceInteger(String key, int value, Context ctx) {
        preferences(ctx).edit().putInt(key, value).apply();
    }

    /**
     * Returns -1 when the key is missing.
     */
    public static int loadSavedPreferenceInteger(String key, Context ctx) {
        return preferences(ctx).getInt(key, -1);
    }

    // ------------------------------------------------------------------ database and trip state

    public static DatabaseHandler getDataBaseHandlerObject(Context ctx) {
        return DatabaseHandler.getInstance(ctx);
    }

    /**
     * Copies the route chosen in RouteAdapter from the preferences into Constant.
     */
    public static void schoolRouteShiftName(Context ctx) {
        Constant.SCHOOL_NAME = loadSavedPreferenceString("schoolName", ctx);
        Constant.ROUTE_NAME = loadSavedPreferenceString("routeName", ctx);
        Constant.SHIFT_NAME = loadSavedPreferenceString("shiftName", ctx);
        Constant.ROUTE_TYPE = loadSavedPreferenceString("routeType", ctx);
        Constant.SCHOOL_ID = loadSavedPreferenceInteger("schoolId", ctx);
        Constant.ROUTE_ID = loadSavedPreferenceInteger("routeId", ctx);
        Constant.SHIFT_ID = loadSavedPreferenceInteger("shiftId", ctx);
    }

    /**
     * Marks the selected route as mocked when its id is listed in AppData.DummyRoutes.
     */
    public static void setDummyRoutes(int routeId) {
        AppData.isSelectedRouteMocked = AppData.DummyRoutes != null
                && Arrays.asList(AppData.DummyRoutes).contains(Integer.toString(routeId));
    }

    /**
     * Saves the first fix as strings; PushLocation reads them back with Double.valueOf, and 0.0
     * means "not set".
     */
    public static void setLocation(double latitude, double longitude, Context ctx) {
        savePreferenceString("firstLatitude", String.valueOf(latitude), ctx);
        savePreferenceString("firstLongitude", String.valueOf(longitude), ctx);
    }

    /**
     * Deletes the stored students of the saved route.
     */
    public static void deleteStudent(Context ctx) {
        getDataBaseHandlerObject(ctx).deleteChildren(loadSavedPreferenceInteger("routeId", ctx));
    }

    /**
     * Resets the arrived flag of every stop of the saved route.
     */
    public static void setStatusOfArrivedStop(Context ctx) {
        getDataBaseHandlerObject(ctx).upDateStopArrived(loadSavedPreferenceInteger("routeId", ctx));
    }

    /**
     * Sends the pending check-ins and check-outs, and the beacon sightings when the server asked
     * for them (recordStudentDetectionFlag 1). Runs on the main looper, since CheckStudent builds a
     * dialog. Offline it sends nothing: the records stay pending, and NetworkStatusChangeReceiver
     * sends them when the network returns.
     */
    public static void callCheckInService(final Context ctx) {
        if (!isNetworkAvailable(ctx)) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new CheckStudent(ctx).execute();
                if (loadSavedPreferenceInteger("recordStudentDetectionFlag", ctx) == 1) {
                    new BeaconTimeSaveAsyncTask(ctx).execute();
                }
            }
        });
    }

    /**
     * Tells the server the bus is still online (UpdateLocationTime).
     */
    public static void hitTimeServiceForNewworkCheck(Context ctx) {
        new UpdateTimeForNetworkCheck(ctx).execute();
    }

    /**
     * The question asked before a pupil is dropped at a stop that is not the pupil's own: label
     * "dropOffOtherStop" with @studentName and @stopName replaced.
     */
    public static String getTextForDropOff(Context ctx, String studentName, int stopId) {
        String stopName = getDataBaseHandlerObject(ctx).getStopNameFromStopId(stopId);
        String text = label(ctx, "dropOffOtherStop",
                "@studentName's stop is @stopName. Do you still want to drop @studentName off here?");
        return text.replace("@studentName", studentName == null ? "" : studentName.trim())
                .replace("@stopName", stopName == null ? "" : stopName);
    }

    // ------------------------------------------------------------------ network

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * POSTs the parameters as a UTF-8 form to Constant.BASEURL + method, with the saved userToken
     * as Authorization once there is one. Every HTTP status comes back as a ServiceResponse (the
     * body of an error status is read from the error stream); only I/O failures throw.
     */
    public static ServiceResponse ExecuteHttpRequest(String method, HashMap<String, String> params, Context ctx) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        byte[] body = form.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(Constant.BASEURL + method).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(Constant.sessionWriteConnectTimeout);
            connection.setReadTimeout(Constant.sessionReadConnectTimeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            String token = loadSavedPreferenceString("userToken", ctx);
            if (!token.equals(DEFAULT_STRING)) {
                connection.setRequestProperty("Authorization", token);
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new ServiceResponse(status, readStream(in), connection.getResponseMessage());
        } finally {
            connection.disconnect();
        }
    }

    private static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Gives a Volley request the session read timeout and no retries (the reset requests are not
     * idempotent).
     */
    public static void increaseVolleyTimeOut(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(Constant.sessionReadConnectTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceOS() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The first non-loopback IPv4 address, or "" when there is none.
     */
    public static String getIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // ------------------------------------------------------------------ errors and alerts

    /**
     * Maps an exception to a status for the caller: 408 for a timeout, NO_CONNECTION when the
     * server cannot be reached, the HTTP error status a VolleyError carries, otherwise 500 (so
     * never 200, nor the 400/401 that callers treat as login or session answers). Sends the
     * exception's text to ErrorLog; touches no UI, so it is safe on any thread.
     */
    public static ServiceResponse HandleException(Exception e, Context ctx) {
        int status = UNKNOWN_ERROR;
        if (e instanceof SocketTimeoutException || e instanceof TimeoutError) {
            status = TIME_OUT;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException || e instanceof NoConnectionError) {
            status = NO_CONNECTION;
        } else if (e instanceof VolleyError && ((VolleyError) e).networkResponse != null
                && ((VolleyError) e).networkResponse.statusCode >= 300) {
            status = ((VolleyError) e).networkResponse.statusCode;
        }
        String text = String.valueOf(e);
        if (e != null) {
            e.printStackTrace();
        }
        new SendError(ctx, text).execute();
        return new ServiceResponse(status, null, text);
    }

    /**
     * Shows the message that fits an HTTP or HandleException status; 401 opens the session-expired
     * confirmation (flag 1). activity may be null.
     */
    public static void ShowAlertByStatusCode(int statusCode, Activity activity, Context ctx) {
        Context context = ctx != null ? ctx : activity;
        if (context == null) {
            return;
        }
        if (statusCode == Constant.sessionTimeOut) {
            Confirmation(context, label(context, "sessionexpired", "Your session has expired. Please log in again."), 1, activity);
        } else if (statusCode == NO_CONNECTION) {
            Confirmation(context, label(context, "internetConnectionNet", Constant.noConnectionErrorMessage), 0, activity);
        } else if (statusCode == TIME_OUT) {
            Confirmation(context, Constant.timeOutErrorMessage, 0, activity);
        } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            Confirmation(context, label(context, "unauthorised", "You are not authorised."), 0, activity);
        } else {
            Confirmation(context, label(context, "unknownerror", Constant.someErrorMsg), 0, activity);
        }
    }

    /**
     * A one-button message. flag 0: OK dismisses; 1: session expired, OK logs out (stops both
     * services, isLoggedIn "NO", opens Login in a new task, finishes every Constant.opendActivity);
     * 2: OK dismisses and finishes activity. Without a live Activity to show it on, the message is
     * a Toast and the OK action runs at once.
     */
    public static void Confirmation(Context ctx, String message, int flag, final Activity activity) {
        final Context context = ctx != null ? ctx : activity;
        if (context == null) {
            return;
        }
        Runnable onOk = null;
        if (flag == 1) {
            onOk = new Runnable() {
                @Override
                public void run() {
                    logOut(context);
                }
            };
        } else if (flag == 2) {
            onOk = new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            };
        }
        // Labels are missing only before the first language load, which failed for want of a
        // network (Splash's notice on a first start), so the English no-connection text stands in.
        showMessage(context, activity, message == null ? Constant.noConnectionErrorMessage : message, onOk);
    }

    private static void logOut(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        stopServiceBoth(appContext);
        savePreferenceString("isLoggedIn", "NO", appContext);
        Intent login = new Intent(appContext, Login.class);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(login);
        for (Activity opened : new ArrayList<Activity>(Constant.opendActivity)) {
            opened.finish();
        }
    }

    /**
     * An informational message: a dialog on a live Activity, otherwise a Toast.
     */
    public static void showCustomAlertForInternet(Context ctx, String message) {
        if (ctx == null) {
            return;
        }
        showMessage(ctx, null, message == null ? Constant.someErrorMsg : message, null);
    }

    /**
     * A Toast saying there is no connection (the caller passes the Application context).
     */
    public static void showAlertInternet(Context ctx) {
        showToast(ctx, label(ctx, "internetConnectionNet", Constant.noConnectionErrorMessage), Toast.LENGTH_LONG);
    }

    /**
     * Lists the guardians (type 0, Model.ParentInfo rows) or the pupils new to the route (type 1,
     * Model.NewStudentStopInRoute rows: flag 1 is a stop header, 0 a pupil under it) in the
     * one-button dialog.
     */
    public void infoDialog(List<?> items, Context ctx, Activity activity, int type) {
        Context context = ctx != null ? ctx : activity;
        if (context == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (type == 0) {
            text.append(label(context, "guardianDetails", "Guardian details"));
            for (Object item : items) {
                ParentInfo parent = (ParentInfo) item;
                text.append("\n\n").append(parent.getGaurdianName())
                        .append('\n').append(parent.getGaurdianContactNumber())
                        .append('\n').append(parent.getGarudianEmailId());
            }
        } else {
            text.append(label(context, "newStudentAdded", "New students added to the route"));
            for (Object item : items) {
                NewStudentStopInRoute row = (NewStudentStopInRoute) item;
                if (row.getFlag() == 1) {
                    text.append("\n\n").append(row.getName());
                } else {
                    text.append("\n    ").append(row.getName());
                }
            }
        }
        showMessage(context, activity, text.toString(), null);
    }

    public static void showSmallToast(Context ctx, String message) {
        showToast(ctx, message, Toast.LENGTH_SHORT);
    }

    /**
     * Plays the default notification tone, if the device has one.
     */
    public static void Sound(Context ctx) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (uri == null) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(ctx, uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * The label in the current language, or the English fallback while labels are not loaded.
     */
    private static String label(Context ctx, String name, String fallback) {
        String text = getDataBaseHandlerObject(ctx).getTextForLabel(Constant.languageId, name);
        return text == null ? fallback : text;
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static Activity liveActivity(Context ctx, Activity activity) {
        if (ctx instanceof Activity && isLive((Activity) ctx)) {
            return (Activity) ctx;
        }
        if (isLive(activity)) {
            return activity;
        }
        return null;
    }

    private static boolean isLive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static void showToast(final Context ctx, final String message, final int length) {
        if (ctx == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx.getApplicationContext(), message, length).show();
            }
        });
    }

    /**
     * Shows message in the one-button confirmation dialog when ctx or activity is a live
     * Activity, otherwise as a Toast; onOk (may be null) runs when OK is pressed, or at once after
     * the Toast.
     */
    private static void showMessage(final Context ctx, final Activity activity, final String message, final Runnable onOk) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity host = liveActivity(ctx, activity);
                if (host == null) {
                    Toast.makeText(ctx.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    if (onOk != null) {
                        onOk.run();
                    }
                    return;
                }
                final Dialog dialog = new Dialog(host, R.style.DialogSlideAnim_from_down);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.confirmationdialog);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.dimAmount = 0.8f;
                dialog.setCancelable(false);

                Typeface avenir = Typeface.createFromAsset(host.getAssets(), "Avenir-Book.otf");
                TextView headerText = (TextView) dialog.findViewById(R.id.header_content);
                RelativeLayout okButton = (RelativeLayout) dialog.findViewById(R.id.delete_layout);
                RelativeLayout cancelButton = (RelativeLayout) dialog.findViewById(R.id.cancel_layout);
                TextView okText = (TextView) dialog.findViewById(R.id.delete_text);
                TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
                if (isTablet(host)) {
                    headerText.setTextSize(30);
                    okText.setTextSize(30);
                } else {
                    headerText.setTextSize(18);
                    okText.setTextSize(18);
                }
                headerText.setText(message);
                okText.setText(label(host, "yes", "OK"));
                cancelText.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                headerText.setTypeface(avenir);
                okText.setTypeface(avenir);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(layoutParams);
            }
        });
    }

    // ------------------------------------------------------------------ dates and times

    private static String format(String pattern, Locale locale, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        if (zone != null) {
            format.setTimeZone(zone);
        }
        return format.format(new Date());
    }

    /**
     * Local "yyyy-MM-dd HH:mm:ss"; callers split it on the space.
     */
    public static String localTimeSave() {
        return format(DATE_TIME_FORMAT, Locale.US, null);
    }

    /**
     * Local "HH:mm:ss".
     */
    public static String getlocalTime() {
        return format(TIME_FORMAT, Locale.US, null);
    }

    /**
     * Local "HH:mm:ss", compared with the shift start and end times.
     */
    public static String getCurrentTimeInLocalFormat() {
        return format(TIME_FORMAT, Locale.US, null);
    }

    /**
     * time2 - time1 in milliseconds, both "HH:mm:ss" (the server's time settings are in ms).
     * Long.MAX_VALUE when either cannot be parsed, i.e. "far apart".
     */
    public static long getDiffernceBetweenTimeStartEndRoute(String time1, String time2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            return format.parse(time2).getTime() - format.parse(time1).getTime();
        } catch (ParseException | NullPointerException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Local "hh:mm aaa", the format of the stop times.
     */
    public static String localTime() {
        return format(TIME_12_FORMAT, Locale.getDefault(), null);
    }

    /**
     * How far apart two "hh:mm aaa" times are, e.g. "5 min"; "" when either cannot be parsed (a
     * stop without a time is "00-00-00").
     */
    public static String getDiffernceBetweenTime(String now, String stopTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME_12_FORMAT, Locale.getDefault());
            long minutes = Math.abs(format.parse(now).getTime() - format.parse(stopTime).getTime()) / 60000;
            return minutes + " min";
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * "Delay" when now is after the stop time, otherwise "Early" (also when unparsable).
     */
    public static String delayEarly(String now, String stopTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME_12_FORMAT, Locale.getDefault());
            return format.parse(now).after(format.parse(stopTime)) ? "Delay" : "Early";
        } catch (ParseException | NullPointerException e) {
            return "Early";
        }
    }

    /**
     * UTC "yyyy-MM-dd HH:mm:ss".
     */
    public static String utcDateTime() {
        return format(DATE_TIME_FORMAT, Locale.US, TimeZone.getTimeZone("UTC"));
    }

    /**
     * UTC "yyyy-MM-dd HH:mm:ss", sent as the bus's last-seen time.
     */
    public static String utcTime() {
        return format(DATE_TIME_FORMAT, Locale.US, TimeZone.getTimeZone("UTC"));
    }

    /**
     * A localTimeSave value as a display time "hh:mm a"; other input (e.g. "00-00-00") is
     * returned unchanged.
     */
    public static String convertDateInLocalFormat(String dateTime) {
        try {
            Date date = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime);
            return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
        } catch (ParseException | NullPointerException e) {
            return dateTime;
        }
    }

    // ------------------------------------------------------------------ services and tablet lists

    /**
     * Stops the two trip services, PushLocation and StudentDetection.
     */
    public static void stopServiceBoth(Context ctx) {
        ctx.stopService(new Intent(ctx, PushLocation.class));
        ctx.stopService(new Intent(ctx, StudentDetection.class));
    }

    public static boolean isMyServiceRunning(Context ctx, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes KidStop's student list (tablet), if KidStop has one. The adapter is built with
     * KidStop.context whatever ctx is.
     */
    public static void setStudentAdapter(final Context ctx) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (KidStop.studentListView != null && KidStop.context != null) {
                    KidStop.studentListView.setAdapter(new StudentAdapter(KidStop.context));
                }
            }
        });
    }

    /**
     * Refreshes KidStop's stop list (tablet), if KidStop has one. It must not refresh the student
     * list: StudentAdapter calls this method.
     */
    public static void setStopAdapter(final Context ctx) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (KidStop.stopListView != null && KidStop.context != null) {
                    KidStop.stopListView.setAdapter(new StopAdapter(KidStop.context));
                }
            }
        });
    }

    /**
     * location when there is one, otherwise GpsTracker's last known fix (may be null).
     */
    public static Location checkNullLocation(Location location, Context ctx) {
        if (location != null) {
            return location;
        }
        return new GpsTracker(ctx).getLocation();
    }

    /**
     * Switches Bluetooth on for beacon detection, where the device and permissions allow it.
     */
    public static void onBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            if (!adapter.isEnabled()) {
                adapter.enable();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ screen helpers

    /**
     * True for large and extra-large screens, which get the tablet UI.
     */
    public static boolean isTablet(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Draws the layout beneath the status bar (toolbars are padded by getStatusBarHeight); the bar
     * is transparent when transparent is true, black otherwise.
     */
    public static void setStatusBarColor(Activity activity, boolean transparent) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(transparent ? Color.TRANSPARENT : Color.BLACK);
    }

    public static int getStatusBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Stores the screen height in pixels in Constant.heightOfScreen.
     */
    public static void HeightOfScreen(Activity activity) {
        Constant.heightOfScreen = activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * "V " + the installed versionName, or "" when it is unknown.
     */
    public static String replaceAppVersion(Context ctx) {
        try {
            String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return versionName == null ? "" : "V " + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void logMessage(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Debug print.
     */
    public static void sop(String message) {
        System.out.println(message);
    }

    /**
     * Debug print; ctx is not used.
     */
    public static void sop(Context ctx, String message) {
        System.out.println(message);
    }
}
