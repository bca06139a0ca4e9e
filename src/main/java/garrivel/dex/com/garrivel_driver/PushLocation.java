/*
 * Runs as a background Android service that tracks the bus, detects arrival at stops, uploads
 * positions to the server and auto-checks-out students. onCreate starts four self-reposting
 * Handler loops on the main thread through startTimer. startGettingLocation reads the latest fix
 * or a mocked route point, runs stop detection, moves the map marker and computes speed.
 * sendLocation uploads once the bus has moved far enough, or auto-starts the trip if it has not
 * started; updateTime checks out students and networkUpdateRun pings a time service. The static
 * lastUploadedLocation is written by the location callbacks (LocationManager on tablets, the fused
 * location client on phones) and read by the location and upload loops.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;
import Model.RouteLatLangServer;
import Model.StopServer;
import Model.StoredLatLong;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushLocation extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * One Handler per loop; each runnable reposts itself on its own handler, so onDestroy must
     * remove each runnable from the matching handler.
     */
    Handler callUpdateLocationHandler, getLocationHandler, updateTimeHandler, networkUpDate;
    DatabaseHandler databaseHandler;
    /**
     * Route points for the route; GetMockedLocation replays them in order when the selected route
     * is mocked.
     */
    List<RouteLatLangServer> routeData = null;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Both values are set by startCheckOutTimeService from route-type preferences; the first is
     * the updateTime repost delay in milliseconds, the second the threshold compared with the
     * detection-time difference.
     */
    int serviceHitIntervalTimeForStudentOffBoard;
    int studentDropTimeInterval;
    /**
     * Next routeData index to replay; it grows by one per location tick and GetMockedLocation
     * clamps it to the last point.
     */
    int coordIndex = 0;
    Marker marker;
    /**
     * Position captured when the last upload was built; it starts at 0,0, so the first fix is far
     * from it and passes the distance check.
     */
    double lastLatitude = 0, lastLongitude = 0;
    double firstLatitude = 0, firstLongitude = 0;
    List<StopServer> stopList = null;
    MyLocationListener myNewListener;
    LatLng latLng;
    /**
     * False while an UpdateDriverLocation task is in flight, so sendLocation does not start a
     * second upload on top of it.
     */
    boolean isServicehitted = true;
    private LocationManager locationManager = null;
    /**
     * Previous fix used by speedCalculation; a latitude of 0 means no previous fix yet.
     */
    double lastLatitudeForSpeed = 0, lastLongitudeForSpeed = 0;
    private boolean isTablet = false;
    private LocationRequest mLocationRequest;
    /**
     * Latest known position shared by all loops; it stays null until a listener, GpsTracker or
     * onConnected supplies one.
     */
    public static Location lastUploadedLocation;

    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            try {
                // Check-outs run only while the trip is marked started; the loop keeps ticking
                // either way.
                if (Helper.loadSavedPreferenceString("isBuStarted", PushLocation.this).equalsIgnoreCase("YES")) {
                    checkOutAfterParticularInterval();
                }
                // Marks the check-out loop as running so startCheckOutThread does not start a
                // second copy; an exception clears the flag instead.
                Constant.isCheckOutThreadStarted = true;
            } catch (Exception e) {
                Constant.isCheckOutThreadStarted = false;
            }
            // The delay is read at each repost, so a new interval from startCheckOutTimeService
            // takes effect on the next tick.
            updateTimeHandler.postDelayed(updateTime, serviceHitIntervalTimeForStudentOffBoard);
        }
    };

    private Runnable networkUpdateRun = new Runnable() {
        @Override
        public void run() {
            try {
                if (Helper.loadSavedPreferenceString("isBuStarted", PushLocation.this).equalsIgnoreCase("YES")) {
                    if (Helper.isNetworkAvailable(PushLocation.this)) {
                        Helper.hitTimeServiceForNewworkCheck(PushLocation.this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposts on every tick, even after an exception, using the updateLastLocationTime
            // preference as the delay in milliseconds.
            networkUpDate.postDelayed(networkUpdateRun, Helper.loadSavedPreferenceInteger("updateLastLocationTime", PushLocation.this));
        }
    };

    private Runnable startGettingLocation = new Runnable() {
        @Override
        public void run() {

            try {
                // Nothing but speed work happens until a first real fix exists, and that includes
                // mock replay.
                if (PushLocation.lastUploadedLocation != null) {
                    if (Helper.loadSavedPreferenceString("isBuStarted", PushLocation.this).equalsIgnoreCase("YES")) {
                        if (AppData.isSelectedRouteMocked == true) {
                            // Post-increment makes the first mocked tick use route point 0, the
                            // next point 1, and so on.
                            PushLocation.lastUploadedLocation = GetMockedLocation(coordIndex++);
                        }
                        // Stop detection runs before the marker moves, so arrival handling uses
                        // the same fix the map then shows.
                        stopArrivingReal();
                        latLng = new LatLng(PushLocation.lastUploadedLocation.getLatitude(), PushLocation.lastUploadedLocation.getLongitude());
                        if (Helper.loadSavedPreferenceString("view", PushLocation.this).equalsIgnoreCase("map")) {
                            animateAddMarker();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in detection or marker code falls back to a one-off GpsTracker fix
                // so the next tick has a location.
                getLocationAnyHow();
            }
            if (PushLocation.lastUploadedLocation != null) {
                // Speed is updated on every tick with a fix, whether or not the trip has started.
                speedCalculation(PushLocation.lastUploadedLocation);
            }

            // Repost delay is the pushLocationTime preference; speedCalculation divides by this
            // same value.
            getLocationHandler.postDelayed(startGettingLocation, Helper.loadSavedPreferenceInteger("pushLocationTime", PushLocation.this));
        }
    };

    private Runnable sendLocation = new Runnable() {
        @Override
        public void run() {
            // Once the trip has started, this loop uploads; before that it only watches for the
            // bus to move far enough to auto-start.
            if (Helper.loadSavedPreferenceString("isBuStarted", PushLocation.this).equalsIgnoreCase("YES")) {
                if (PushLocation.lastUploadedLocation != null) {
                    if (isServicehitted) {
                        if (Helper.isNetworkAvailable(PushLocation.this)) {
                            // Calculation returns metres, so the threshold is in metres: with a
                            // threshold of 50 and a move of 60 m since the last upload, a new
                            // upload starts.
                            if (sendCalculateDistance(lastLatitude, lastLongitude) > Double.valueOf(Helper.loadSavedPreferenceInteger("distanceBetweenLatLang", PushLocation.this))) {
                                new UpdateDriverLocation().execute();
                                if (Helper.loadSavedPreferenceString("view", PushLocation.this).equalsIgnoreCase("map")) {
                                    animateAddMarker();
                                }
                            }
                        } else {
                            // With no network the alert is shown again on every tick while the
                            // trip runs.
                            Helper.showCustomAlertForInternet(PushLocation.this, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"));
                        }
                    }
                }
            } else {
                // The unbraced if governs the nested if below: the trip auto-starts only after
                // moving more than autoStartBusDistance metres from the saved first position, with
                // autoBusStart not 1 and autoStartBusFlag equal to 1.
                if (firstCalculateDistance() > Double.valueOf(Helper.loadSavedPreferenceInteger("autoStartBusDistance", PushLocation.this)))
                    if (Helper.loadSavedPreferenceInteger("autoBusStart", PushLocation.this) != 1 && Helper.loadSavedPreferenceInteger("autoStartBusFlag", PushLocation.this) == 1) {
                        if (Helper.isTablet(PushLocation.this)) {
                            // On tablets the running KidStop activity is called directly through
                            // its static context; phones get a broadcast instead.
                            KidStop kidStop = (KidStop) KidStop.context;
                            kidStop.onStartTrip();
                        } else {
                            Intent startTripIntent = new Intent("broadcastReceiverStartTrip");
                            sendBroadcast(startTripIntent);
                        }
                    }
            }
            // Reposts unconditionally with the same pushLocationTime delay as the location loop.
            callUpdateLocationHandler.postDelayed(sendLocation, Helper.loadSavedPreferenceInteger("pushLocationTime", PushLocation.this));
        }
    };

    /**
     * On trip start, sends one upload at once, bypassing the distance threshold and the in-flight
     * flag, and fetches a fix first if none exists.
     */
    private BroadcastReceiver sendFirstLatLangAfterTripStart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PushLocation.lastUploadedLocation == null) {
                PushLocation.lastUploadedLocation = new GpsTracker(PushLocation.this).getLocation();
            }
            new UpdateDriverLocation().execute();
        }
    };

    /**
     * Reloads routeData for Constant.ROUTE_ID only when the argument equals "Dummy", ignoring
     * case; any other value leaves it unchanged.
     */
    public void routeRunning(String isRouteRunning) {
        if (isRouteRunning.equalsIgnoreCase("Dummy")) {
            routeData = databaseHandler.getAllRouteLatLang(Constant.ROUTE_ID);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Started-only service; binding returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start command re-requests updates, on tablets from the platform provider and on
        // phones through the client built in onCreate, which always runs first.
        if (Helper.isTablet(PushLocation.this)) {
            startGps();
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        } else {
            mGoogleApiClient.connect();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        firstLatitude = 0.0;
        firstLongitude = 0.0;
        // The language id is loaded before any label text is fetched from the database.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", this);
        databaseHandler = Helper.getDataBaseHandlerObject(this);
        LoadMockRouteData();

        if (Helper.isTablet(PushLocation.this)) {
            // The listener must exist before startGps, which passes it to requestLocationUpdates.
            myNewListener = new MyLocationListener();
            startGps();
            isTablet = true;
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        } else {
            buildGoogleApiClient();
        }

        // Handlers are created before startTimer because each runnable posts its repeat to them.
        callUpdateLocationHandler = new Handler();
        getLocationHandler = new Handler();
        updateTimeHandler = new Handler();
        networkUpDate = new Handler();
        // Runs each loop once at once; from then on they continue through their handlers.
        startTimer();
        stopList = databaseHandler.getAllStop(Constant.ROUTE_ID);
        // Listens for the trip-start broadcast and sends the first position right away.
        registerReceiver(sendFirstLatLangAfterTripStart, new IntentFilter("sendFirstLatLangAfterTripStart"));
    }

    /**
     * The saved route id is compared as a string against AppData.DummyRoutes. Here the mock flag
     * is only set to true; Helper.setDummyRoutes sets it for each route picked on Home.
     */
    private void LoadMockRouteData() {

        int routeID = Helper.loadSavedPreferenceInteger("routeId",this);
        if (AppData.DummyRoutes.length > 0 && Arrays.asList(AppData.DummyRoutes).contains(Integer.toString(routeID)) == true)
        {
            AppData.isSelectedRouteMocked = true;
        }
        // Route points are loaded whether or not the route is mocked.
        routeData = databaseHandler.getAllRouteLatLang(routeID);
    }

    /**
     * Builds a Location from routeData; for indexes past the end it keeps returning the last
     * point, so a mocked bus stays parked there. For example, with 3 points an index of 5 yields
     * point 2.
     */
    private Location GetMockedLocation(int index)
    {
        // Get a Location Object to return
        int coordinateListSize = routeData.size();
        Location loc = new Location("");
        if (index < coordinateListSize)
        {
            loc.setLongitude(routeData.get(index).getRouteLogitude());
            loc.setLatitude(routeData.get(index).getRouteLatitude());
        }
        else
        {
            // Default to last coordinate
            loc.setLongitude(routeData.get(coordinateListSize - 1).getRouteLogitude());
            loc.setLatitude(routeData.get(coordinateListSize - 1).getRouteLatitude());
        }

        return loc;
    }

    public void startTimer() {
        // Runs the location loop before the upload loop, so the first upload check already sees
        // any fix and mock point from this pass.
        startGettingLocation.run();
        sendLocation.run();
        // Started through startCheckOutTimeService, not directly, so check-out ticking begins only
        // for the stop type the route type requires.
        startCheckOutTimeService();
        networkUpdateRun.run();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every callback stops the loops; otherwise the handlers would keep reposting
        // after the service ends.
        callUpdateLocationHandler.removeCallbacks(sendLocation);
        getLocationHandler.removeCallbacks(startGettingLocation);
        updateTimeHandler.removeCallbacks(updateTime);
        networkUpDate.removeCallbacks(networkUpdateRun);
        unregisterReceiver(sendFirstLatLangAfterTripStart);
        // Clearing the flag lets a later instance of the service start its own check-out loop.
        Constant.isCheckOutThreadStarted = false;
        if (Helper.isTablet(PushLocation.this)) {
            locationManager.removeUpdates(myNewListener);
        } else {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Tests the current fix against every stop each tick, so any stop in range is handled, not
     * just the nearest.
     */
    public void stopArrivingReal() throws InterruptedException {
        for (int i = 0; i < stopList.size(); i++) {
            if (PushLocation.lastUploadedLocation != null)
                CompareDistance(Calculation(PushLocation.lastUploadedLocation.getLatitude(),
                   PushLocation.lastUploadedLocation.getLongitude(), stopList.get(i).getStopLatitude(),
                        stopList.get(i).getStopLongitude()), stopList.get(i).getStopDetectionRange(), i);
        }
    }

    /**
     * Haversine great-circle distance. The km result is rounded to four decimals and converted to
     * metres, giving 0.1 m resolution; for example 0.12345678 km becomes "0.1235" and then 123.5
     * m.
     */
    private double Calculation(double lat1, double lon1, double lat2, double lon2) {
        double dLat = toRadians(lat2 - lat1);
        double dLon = toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        int R = 6371; // Radius of the earth in km
        double distance = R * c * 1.0;

        // Locale.US keeps '.' as the decimal separator so Double.parseDouble can read the
        // formatted text back.
        String stringValue = String.format(Locale.US, "%.4f", distance);
        Double distanceValue = Double.parseDouble(stringValue);
        distanceValue = distanceValue * 1000.0;

        return distanceValue;
    }

    private double toRadians(double deg) {
        return deg * (Math.PI / 180);
    }

    private void CompareDistance(double distance, double distanceToArrive, int i) {
        // Inclusive bound: a stop 50 m away with a detection range of 50 counts as reached.
        if (distance <= distanceToArrive) {
            checkStopAlreadyArrived(i);
        }
    }

    /**
     * On pickup routes a school stop, and on drop routes a depot stop, is accepted only once at
     * least two stops are already marked arrived; every other stop is accepted at once.
     */
    private void CallingShowStop(int i) {
        int stopType = stopList.get(i).getStopType();
        if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
            if (stopType == Constant.STOP_TYPE_SCHOOL) {
                List<StopServer> arrivedStops = databaseHandler.getArrivedState(Constant.ROUTE_ID);
                if (arrivedStops.size() >= 2) {
                    showStop(i);
                }
            } else {
                showStop(i);
            }
        } else {
            if (stopType == Constant.STOP_TYPE_DEPO) {
                List<StopServer> arrivedStops = databaseHandler.getArrivedState(Constant.ROUTE_ID);
                if (arrivedStops.size() >= 2) {
                    showStop(i);
                }
            } else {
                showStop(i);
            }
        }
    }

    private void showStop(int i) {
        int stopNumber = stopList.get(i).getStopNumber();
        int stopId = stopList.get(i).getStopId();
        String stopArrivalTime = stopList.get(i).getStopTime();
        // Marking the stop arrived first makes the database reload in checkStopAlreadyArrived skip
        // it on later ticks, so each stop fires once.
        databaseHandler.upDateArrivedStop(stopId);
        if (PushLocation.lastUploadedLocation != null) {
            // Queues the arrival position tagged with the stop id; UpdateDriverLocation later
            // sends the queued rows.
            StoredLatLong storedLatLong = new StoredLatLong(0, PushLocation.lastUploadedLocation.getLatitude(), PushLocation.lastUploadedLocation.getLongitude(), Helper.localTimeSave(), stopId);
            databaseHandler.addLatLong(storedLatLong);
        }
        databaseHandler.updateStopArrivalStatusInChildTable(stopId, Constant.ROUTE_ID);
        // Preferences record the current stop for other screens and for startCheckOutTimeService,
        // which reads stopType.
        Helper.savePreferenceInteger("stopId", stopId, PushLocation.this);
        Helper.savePreferenceString("stopName", stopList.get(i).getStopName(), PushLocation.this);
        Helper.savePreferenceInteger("stopNumber", stopList.get(i).getStopNumber(), PushLocation.this);
        Helper.savePreferenceInteger("stopPosition", i, PushLocation.this);
        Helper.savePreferenceInteger("stopSchoolId", stopList.get(i).getStopSchoolId(), PushLocation.this);
        Helper.savePreferenceInteger("stopType", stopList.get(i).getStopType(), PushLocation.this);
        Constant.STOP_SCHOOL_ID = stopList.get(i).getStopSchoolId();
        Constant.STOP_TYPE = stopList.get(i).getStopType();
        // Broadcasts how early or late the arrival is against the scheduled stop time.
        setStopArrivalTime(stopArrivalTime);
        databaseHandler.upDateStudentArrivalStatus(Constant.ROUTE_ID, stopId);
        if (Helper.isTablet(PushLocation.this)) {
            // On tablets the adapters are refreshed only while KidStop is running, since its
            // static context is used.
            if (KidStop.isActivityRunning == true) {
                Helper.setStopAdapter(KidStop.context);
                Helper.setStudentAdapter(KidStop.context);
            }
        } else {
            Intent refreshListintent = new Intent("broadcastReceiverRefreshList");
            sendBroadcast(refreshListintent);
        }
        // Closes the current screen when it is one of three named screens, so the refreshed stop
        // state is shown elsewhere.
        if (Helper.loadSavedPreferenceString("openActivity", this).equalsIgnoreCase("OnBoardStatus")) {
            Constant.activity.finish();
        }
        if (Helper.loadSavedPreferenceString("openActivity", this).equalsIgnoreCase("OnBoardMobile")) {
            Constant.activity.finish();
        }
        if (Helper.loadSavedPreferenceString("openActivity", this).equalsIgnoreCase("MobileMap")) {
            Constant.activity.finish();
        }
        if (Helper.isTablet(PushLocation.this)) {
            // Announcing by voice is done only on tablets.
            speakStop(stopList.get(i).getStopName());
        }
        // Called after stopType is saved, so the check-out loop can start now that the bus is at a
        // matching stop.
        startCheckOutTimeService();
    }

    /**
     * The first call with a saved latitude of 0 stores the current fix as the start point and
     * returns 0. Later calls return the metres from that stored point. The local firstLatitude
     * reads the preference, not the field.
     */
    private double firstCalculateDistance() {
        double firstLatitude = Double.valueOf(Helper.loadSavedPreferenceString("firstLatitude", PushLocation.this));
        double distance = 0.0;
        if (firstLatitude == 0.0) {
            if (PushLocation.lastUploadedLocation != null) {
                Helper.setLocation(PushLocation.lastUploadedLocation.getLatitude(), PushLocation.lastUploadedLocation.getLongitude(), PushLocation.this);
            }
        } else {
            if (PushLocation.lastUploadedLocation != null) {
                distance = Calculation(Double.valueOf(Helper.loadSavedPreferenceString("firstLatitude", PushLocation.this)),
                        Double.valueOf(Helper.loadSavedPreferenceString("firstLongitude", PushLocation.this)),
                        PushLocation.lastUploadedLocation.getLatitude(), PushLocation.lastUploadedLocation.getLongitude());
            }
        }
        return distance;
    }

    private double sendCalculateDistance(double lastLatitude, double lastLongitude) {
        double distance = 0;
        // Returns 0 when there is no fix, which never passes the upload threshold.
        if (PushLocation.lastUploadedLocation != null) {
            distance = Calculation(lastLatitude, lastLongitude, PushLocation.lastUploadedLocation.getLatitude(), PushLocation.lastUploadedLocation.getLongitude());
        }
        return distance;
    }


    /**
     * onPreExecute, on the main thread, builds a JSON array of unsent stored positions plus the
     * current one. doInBackground posts it with the trip id, and onPostExecute handles session
     * expiry and re-enables uploads.
     */
    private class UpdateDriverLocation extends AsyncTask<Void, Void, Byte> {

        int statusCode;
        JSONArray jsonArray;
        private int intial;
        private int last;

        @Override
        protected void onPreExecute() {
            // Cleared before any work so sendLocation skips overlapping uploads until this task
            // finishes.
            isServicehitted = false;
            List<StoredLatLong> storedLatLong = databaseHandler.sendLatLong();
            jsonArray = new JSONArray();
            // The first and last sequence numbers give the range to mark sent; with no stored rows
            // both stay 0.
            if (storedLatLong.size() > 0) {
                intial = storedLatLong.get(0).getSequence();
                last = storedLatLong.get(storedLatLong.size() - 1).getSequence();
            }
            try {
                for (int i = 0; i < storedLatLong.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("stopId", storedLatLong.get(i).getStopId());
                    jsonObject.put("latitude", storedLatLong.get(i).getRouteLatitude());
                    jsonObject.put("longitude", storedLatLong.get(i).getRouteLongitude());
                    jsonObject.put("timeArrived", storedLatLong.get(i).getTime());
                    jsonArray.put(jsonObject);
                }

                JSONObject jsonObject = new JSONObject();
                // The current position goes last with stopId "0", so the server gets a live point
                // even when no arrivals are queued.
                jsonObject.put("stopId", "0");
                if (PushLocation.lastUploadedLocation != null) {
                    jsonObject.put("latitude", PushLocation.lastUploadedLocation.getLatitude());
                    jsonObject.put("longitude", PushLocation.lastUploadedLocation.getLongitude());
                }
                jsonObject.put("timeArrived", Helper.localTimeSave());
                jsonArray.put(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if building the JSON failed, so the next distance check is measured
                // from this position.
                if (PushLocation.lastUploadedLocation != null) {
                    lastLatitude = PushLocation.lastUploadedLocation.getLatitude();
                    lastLongitude = PushLocation.lastUploadedLocation.getLongitude();
                }
            }
        }

        @Override
        protected Byte doInBackground(Void... voids) {
            try {
                HashMap<String, String> stringMap = new HashMap<>();
                stringMap.put("tripId", Helper.loadSavedPreferenceString("tripId", PushLocation.this));
                stringMap.put("latLongData", jsonArray.toString());
                // Sends two form fields, tripId and latLongData, the serialised array.
                statusCode = Helper.ExecuteHttpRequest("PushBusLocation", stringMap, PushLocation.this).getStatusCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // Only a 200 response marks rows intial to last as sent; otherwise they stay
                    // queued and go out with the next upload.
                    databaseHandler.updateStoredLatLongStatus(intial, last);
                }
            } catch (Exception e) {
                // On an exception the flag is restored here as well, and the helper maps the error
                // to a status code for onPostExecute.
                isServicehitted = true;
                statusCode = Helper.HandleException(e, PushLocation.this).getStatusCode();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Byte aByte) {
            if (statusCode == Constant.sessionTimeOut) {
                try {
                    // The expiredSession preference is reset to 0 before the dialog, so the
                    // session-expired message shows once, not on every failed upload.
                    if (Helper.loadSavedPreferenceInteger("expiredSession", PushLocation.this) == 1) {
                        Helper.savePreferenceInteger("expiredSession", 0, PushLocation.this);
                        Helper.Confirmation(Constant.context, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, Constant.activity);
                    }
                } catch (Exception e) {
                }

            }
            // Re-enables uploads whatever the outcome.
            isServicehitted = true;
        }
    }

    /**
     * Treats the distance between consecutive ticks as covered in one tick, pushLocationTime
     * milliseconds: metres / seconds gives m/s, and × 3.6 gives km/h. For example, 20 m in a
     * 2000 ms tick gives 10 m/s, which is 36 km/h.
     */
    private void speedCalculation(Location location) {
        double latitude = 0;
        double longitude = 0;
        // With no previous fix both deltas are 0, so a is 0 and the first speed is 0 even though
        // the cosine uses latitude 0.
        if (lastLatitudeForSpeed != 0) {
            latitude = location.getLatitude() - lastLatitudeForSpeed;
            longitude = location.getLongitude() - lastLongitudeForSpeed;
        } else {
            latitude = location.getLatitude() - location.getLatitude();
            longitude = location.getLongitude() - location.getLongitude();
        }
        double distanceLat = toRadians(latitude);
        double distanceLog = toRadians(longitude);
        double a = Math.sin(distanceLat / 2) * Math.sin(distanceLat / 2)
                + Math.cos(toRadians(lastLatitudeForSpeed)) * Math.cos(toRadians(location.getLatitude()))
                * Math.sin(distanceLog / 2) * Math.sin(distanceLog / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        int R = 6371; // Radius of the earth in km
        double distance = R * c * 1.0;
        String stringValue = String.format(Locale.US, "%.4f", distance);
        Double distanceValue = Double.parseDouble(stringValue);
        distanceValue = distanceValue * 1000.0;
        // Metres divided by the tick length in seconds gives metres per second.
        distanceValue = distanceValue / (Helper.loadSavedPreferenceInteger("pushLocationTime", PushLocation.this) / 1000.0);
        double speed = distanceValue * 3.60;
        // Speed is stored as a string preference for other screens to read.
        Helper.savePreferenceString("speed", String.valueOf(speed), PushLocation.this);
        lastLatitudeForSpeed = location.getLatitude();
        lastLongitudeForSpeed = location.getLongitude();
    }

    /**
     * Creates the bus marker once on whichever map activity is running, tablet KidStop or phone
     * MobileMap, then animates it to latLng. The same Marker is reused on later calls, and errors
     * are ignored so the loops keep running.
     */
    public void animateAddMarker() {
        if (latLng != null) {
            if (isTablet) {

                try {
                    if (marker == null && KidStop.isActivityRunning) {
                        marker = KidStop.googleMap.addMarker(new MarkerOptions().position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)));

                    }
                    if (marker != null && KidStop.isActivityRunning) {
                        KidStop kidStop = (KidStop) KidStop.context;
                        kidStop.animateMarker(marker, latLng, false);
                    }
                } catch (Exception e) {
                }
            } else {
                try {
                    if (marker == null && MobileMap.isMobileMapIsRunning) {
                        marker = MobileMap.googleMap.addMarker(new MarkerOptions().position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)));
                    }
                    if (marker != null && MobileMap.isMobileMapIsRunning) {
                        MobileMap mobileMap = (MobileMap) MobileMap.context;
                        mobileMap.animateMarker(marker, latLng, false);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    public void getLocationAnyHow() {
        // Can leave lastUploadedLocation null if GpsTracker has no fix; latLng then keeps its
        // previous value.
        PushLocation.lastUploadedLocation = new GpsTracker(PushLocation.this).getLocation();

        if (PushLocation.lastUploadedLocation != null) {
            latLng = new LatLng(PushLocation.lastUploadedLocation.getLatitude(), PushLocation.lastUploadedLocation.getLongitude());
        }
    }

    /**
     * Tablet-path listener; it only publishes each fix to the shared static field for the loops to
     * read.
     */
    private class MyLocationListener implements android.location.LocationListener {
        public void onLocationChanged(Location location) {
            PushLocation.lastUploadedLocation = location;
        }

        public void onStatusChanged(String s, int i, Bundle b) {
        }

        public void onProviderDisabled(String s) {
        }

        public void onProviderEnabled(String s) {
        }
    }

    private void checkStopAlreadyArrived(int i) {
        // Reloads the stops to read the current arrived flag. stopArrivingReal reads
        // stopList.size() on each pass, so it goes on with this fresh list.
        stopList = databaseHandler.getAllStop(Constant.ROUTE_ID);
        if (stopList.get(i).getArrived() == 0) {
            CallingShowStop(i);
        }
    }

    /**
     * Picks the best enabled provider with fine accuracy, bearing and speed, and no cost. It
     * returns without requesting updates when neither location permission is granted, and ignores
     * any error.
     */
    private void startGps() {

        try {
            if (locationManager == null) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }
            if (locationManager != null) {
                Criteria criteria = new Criteria();
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(true);
                criteria.setCostAllowed(false);
                criteria.setSpeedRequired(true);
                String provider = locationManager.getBestProvider(criteria, true);
                if (provider != null) {
                    if (ActivityCompat.checkSelfPermission(PushLocation.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(PushLocation.this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Asks for updates at least 100 ms and 1 m apart, delivered to myNewListener.
                    locationManager.requestLocationUpdates(provider, 100, 1.0f, myNewListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works out the gap between now and the scheduled stop time, and whether it is early or late,
     * then broadcasts both. Tablets and phones listen on different actions.
     */
    private void setStopArrivalTime(String stopArrivalTime) {
        String stopArrivalTimeInLocal = Helper.localTime();
        String timeDelay = Helper.getDiffernceBetweenTime(stopArrivalTimeInLocal, stopArrivalTime);
        String delayOrEarly = Helper.delayEarly(stopArrivalTimeInLocal, stopArrivalTime);
        Intent setStopTimeIntent = null;
        if (Helper.isTablet(this)) {
            setStopTimeIntent = new Intent("garrivel.dex.com.garrivel_driver");
        } else {
            setStopTimeIntent = new Intent("broadcastReceiverStopArrivalTime");
        }
        setStopTimeIntent.putExtra("timeDelay", timeDelay);
        setStopTimeIntent.putExtra("delayOrEarly", delayOrEarly);
        sendBroadcast(setStopTimeIntent);
    }

    private void speakStop(String stopName) {
        try {
            // Depot stops are never announced.
            if (Constant.STOP_TYPE_DEPO != Helper.loadSavedPreferenceInteger("stopType", PushLocation.this)) {
                if (KidStop.isActivityRunning == true || OnBoardStatus.isOnBoardStatus == true) {
                    KidStop kidStop = (KidStop) KidStop.context;
                    // Space out digits so the speech engine reads numbers digit by digit
                    kidStop.speakWords(stopName.replaceAll("([^\\d-]?)(-?[\\d\\.]+)([^\\d]?)", "$1 $2 $3")
                            .replaceAll("(?=\\d)", "$0 ") + " arrived");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Pickup routes check every child on the route, drop routes only children of the current stop
     * not yet checked out. A child detected automatically (manual 0), checked in but not out, and
     * detected longer ago than studentDropTimeInterval is recorded as checked out at its detection
     * time. The screens are then refreshed and the check-in service is called.
     */
    public void checkOutAfterParticularInterval() {
        try {
            List<ChildInfo> childInfoList = null;
            if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
                childInfoList = databaseHandler.getAllChildInfo(Constant.ROUTE_ID);
            } else {
                childInfoList = databaseHandler.getAllStudentNotCheckedOutOfStopAndEarlyArrivedStop(Constant.ROUTE_ID,
                        Helper.loadSavedPreferenceInteger("stopId", this));
            }
            for (int i = 0; i < childInfoList.size(); i++) {
                String childInfoArriveTime = childInfoList.get(i).getDetectionTime();
                if (childInfoList.get(i).getManual() == 0) {
                    // A detection time of "0" means the child has no detection yet, so it is
                    // skipped.
                    if (childInfoArriveTime.equalsIgnoreCase("0") == false) {
                        // Detection time is split on a space; element 1, the part after the first
                        // space, is compared with the current local time.
                        String[] childArriveTime = childInfoArriveTime.split(" ");
                        long timeSinceDetection = Helper.getDiffernceBetweenTimeStartEndRoute(childArriveTime[1], Helper.getlocalTime());
                        // The absolute value makes the comparison ignore which of the two times is
                        // later.
                        timeSinceDetection = Math.abs(timeSinceDetection);
                        Helper.logMessage("CheckOut : TimeDiff", childInfoList.get(i).getBeaconId() + ":" + childInfoArriveTime + " - " + Helper.getlocalTime() + " = " + Long.toString(timeSinceDetection) + "(" + childInfoList.get(i).getCheckInTime() + "," + childInfoList.get(i).getCheckOutTime() + ")");
                        if (childInfoList.get(i).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) == false && childInfoList.get(i).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
                            if (timeSinceDetection > studentDropTimeInterval) {
                                databaseHandler.upDateDropOffTimeInCaseOfBeaconDetection(childInfoList.get(i).getBeaconId(),
                                        childInfoList.get(i).getDetectionTime(), Integer.valueOf(Constant.autoCheckIn), Constant.checkOut);
                                if (Helper.isTablet(PushLocation.this)) {
                                    if (KidStop.isActivityRunning == true || OnBoardStatus.isOnBoardStatus == true) {
                                        KidStop kidStop = (KidStop) KidStop.context;
                                        kidStop.speakWords(childInfoList.get(i).getChildName() + " off boarded");
                                    }
                                    Helper.setStudentAdapter(PushLocation.this);
                                } else {
                                    if (StopStudent.isStopStudentRunning == true) {
                                        Intent intent = new Intent("broadcastReceiverRefreshList");
                                        sendBroadcast(intent);
                                    }
                                }
                                // The check-in service is called after each child checked out.
                                Helper.callCheckInService(this);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the check-out interval pair for the route type, then starts the loop only when the
     * saved stop type is a school stop on pickup routes or a regular stop on drop routes, and only
     * if it is not already running.
     */
    public void startCheckOutTimeService() {
        if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
            serviceHitIntervalTimeForStudentOffBoard = Helper.loadSavedPreferenceInteger("serviceHitIntervalTimeForStudentOffBoardPickUp", this);
            studentDropTimeInterval = Helper.loadSavedPreferenceInteger("studentDropTimeIntervalForCheckOutPickUp", this);
            if (Helper.loadSavedPreferenceInteger("stopType", this)
                    == Constant.STOP_TYPE_SCHOOL) {
                startCheckOutThread(Constant.isCheckOutThreadStarted);
            }
        } else {
            serviceHitIntervalTimeForStudentOffBoard = Helper.loadSavedPreferenceInteger("serviceHitIntervalTimeForStudentOffBoardDropOff", this);
            studentDropTimeInterval = Helper.loadSavedPreferenceInteger("studentDropTimeIntervalForCheckOutDropOff", this);
            if (Helper.loadSavedPreferenceInteger("stopType", this)
                    == Constant.STOP_TYPE_STOP) {
                startCheckOutThread(Constant.isCheckOutThreadStarted);
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Requests high-accuracy fused updates every 100 ms, delivered to onLocationChanged below.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        // Seeds the shared fix with the last known location, which may be null, so the loops need
        // not wait for the first update.
        lastUploadedLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Phone-path update; it only publishes the fix for the loops.
        PushLocation.lastUploadedLocation = location;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Builds a fresh client and reconnects; a connection that keeps failing repeats this on
        // each failure.
        buildGoogleApiClient();
        mGoogleApiClient.connect();
    }

    synchronized void buildGoogleApiClient() {
        // The service is both connection callback and failure listener, so onConnected and
        // onConnectionFailed above receive the events.
        mGoogleApiClient = new GoogleApiClient.Builder(PushLocation.this)
                .addConnectionCallbacks(PushLocation.this)
                .addOnConnectionFailedListener(PushLocation.this)
                .addApi(LocationServices.API)
                .build();
    }

    private void startCheckOutThread(boolean checkOutThreadStarted) {
        // Starts the loop only when the flag is clear; updateTime.run runs one tick now, sets the
        // flag and reposts itself.
        if (!checkOutThreadStarted) {
            System.out.println("CheckOut : Time: Thread method inside If");
            updateTime.run();
        }
    }
}
