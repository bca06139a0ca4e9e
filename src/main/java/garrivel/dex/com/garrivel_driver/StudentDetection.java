/*
 * Background service that turns beacon sightings into pupil detection, check-in and check-out
 * records. onCreate builds a BeaconManager, starts it listening and registers a listener that
 * hands every sighting to originalGoTrackCode. That method chooses the pickup or drop-off branch
 * from the route type and drops weak signals using a saved threshold. Each accepted sighting is
 * recorded as a detection, then either stamped with time and location at the matching stop type or
 * passed to pickupDetection or dropOffDetection for automatic check-in. Shared preferences supply
 * route, trip, stop and thresholds, the database handler holds per-beacon state, and open screens
 * are refreshed by adapter calls or broadcasts.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;
import Model.DetectedStudent;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.PlaceEventListener;

import java.util.Collections;

public class StudentDetection extends Service {


    DatabaseHandler databaseHandler;


    /**
     * An interface for responding to changes in the visitation status of places.
     */
    private PlaceEventListener placeEventListener;
    /**
     * Set to 1 when a pickup sighting at a school stop finds no stored pickup detection time, so
     * the list refresh below runs once; it is cleared right after that refresh and on every
     * non-school pickup sighting.
     */
    private int newBeaconPickUp = 0;
    private Integer minRangeDemo = 20;
    TextToSpeech t1;
    BeaconManager manager;
    BeaconEventListener eventListener;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new BeaconManager();
        databaseHandler = Helper.getDataBaseHandlerObject(this);
        manager.startListening();
        // Every sighting is logged with local time, beacon name and RSSI before the route logic
        // runs, including ones later rejected by the range check.
        eventListener = new BeaconEventListener() {
            @Override
            public void onBeaconSighting(BeaconSighting sighting) {
                super.onBeaconSighting(sighting);
                String beaconName = sighting.getBeacon().getName();
                Helper.logMessage("BeaonDetection", Helper.getlocalTime() + " : " + beaconName + "(" + Integer.toString(sighting.getRSSI()) + ")");
                originalGoTrackCode(sighting);
            }
        };
        manager.addListener(eventListener);
    }


    private void originalGoTrackCode(BeaconSighting sighting) {
        String beaconName = sighting.getBeacon().getName();
        // Any route type other than the pickup route, compared case-insensitively, is handled by
        // the drop-off branch.
        if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
            int rangePickUp = Helper.loadSavedPreferenceInteger("detectionRangePickUp", StudentDetection.this);
            boolean isBuStarted = Helper.loadSavedPreferenceString("isBuStarted", StudentDetection.this).equalsIgnoreCase("YES");
            // Pickup sightings count only once the saved isBuStarted value is YES, and the RSSI
            // must be strictly above the threshold: with a saved -80, a reading of -75 passes and
            // -80 is dropped.
            if (isBuStarted && sighting.getRSSI() > rangePickUp) {
                String beaconId = sighting.getBeacon().getName();
                // The detection is recorded before the stop-type split, so the first sighting is
                // kept whether or not the bus is at school.
                recordDetection(beaconId, Integer.valueOf(Constant.checkIn));
                // if this detection before stop in geofence then upload the time and location.
                if (Helper.loadSavedPreferenceInteger("stopType", StudentDetection.this) == Constant.STOP_TYPE_SCHOOL) {
                    // this beacon not detected previously
                    if (
                            databaseHandler.getDetectedTimePickUp(beaconId).equalsIgnoreCase("0")
                            ) {
                        // This test runs before the detection time is written below, so it sees
                        // the beacon's state from before this sighting.
                        newBeaconPickUp = 1;
                    }
                    // Without a location the time is not stored, but the refresh and checkout
                    // update below still run.
                    Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StudentDetection.this);
                    if (location != null)
                        databaseHandler.upDateDetectedTime(beaconId, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));

                    if (newBeaconPickUp == 1) {
                        refreshStudentList();
                        newBeaconPickUp = 0;
                    }
                    // At school during pickup, pupils already detected but not yet checked out
                    // also get their checkout time written.
                    updateBeaconDetectionTimeOffDropOffInPickUp(beaconId);
                } else {
                    newBeaconPickUp = 0;
                    // Not at a school stop, so the sighting may auto check in the pupil.
                    pickupDetection(sighting.getBeacon().getName());
                }
            }
        } else {
            int rangeDropOff = Helper.loadSavedPreferenceInteger("detectionRangeDropOff", StudentDetection.this);
            // Unlike pickup, drop-off sightings are not gated on the bus having started.
            if (sighting.getRSSI() > rangeDropOff) {
                String beaconId = sighting.getBeacon().getName();
                recordDetection(beaconId, Integer.valueOf(Constant.checkOut));
                // if this detection before stop in geofence then upload the time and location.
                if (Helper.loadSavedPreferenceInteger("stopType", StudentDetection.this) == Constant.STOP_TYPE_STOP) {
                    // this beacon not detected previously
                    boolean isNewBeacon = databaseHandler.getDetectedTime(beaconId).equalsIgnoreCase("0");
                    // isNewBeacon was captured before this update, so a first sighting still
                    // triggers the refresh after the time is written.
                    Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StudentDetection.this);
                    if (location != null)
                        databaseHandler.upDateDetectedTimeStopWise(beaconId, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    if (isNewBeacon)
                        refreshStudentList();
                } else {
                    dropOffDetection(sighting.getBeacon().getName());
                }
            }
        }
    }


    /**
     * Runs the checkout update for every sighting, then checks in only when the stop is not a
     * school, the pupil's pickup status is still not-checked-in, and, on a mocked route, the saved
     * stop id equals the pupil's stop; a beacon with no pupil passes the mocked-route test.
     */
    private void pickupDetection(String beaconName) {
        int stopType = Helper.loadSavedPreferenceInteger("stopType", StudentDetection.this);
        int stopIdFromPrefs = Helper.loadSavedPreferenceInteger("stopId", StudentDetection.this);
        ChildInfo childInfo = databaseHandler.getStudent(beaconName);
        updateBeaconDetectionTimeOffDropOffInPickUp(beaconName);
        if (
                stopType != Constant.STOP_TYPE_SCHOOL
                        && (!AppData.isSelectedRouteMocked || childInfo == null || stopIdFromPrefs == childInfo.getStopId())
                        && databaseHandler.isPickUpTime(beaconName).equalsIgnoreCase(Constant.studentNotCheckedIn)
                )
            checkIn(beaconName);
    }


    /**
     * Reached when a drop-off sighting is not at a regular stop; only at a school stop does it
     * check in a pupil not yet checked in, while the checkout update runs first in all cases.
     */
    private void dropOffDetection(String beaconName) {
        updateBeaconDetectionTimeOffDropOffInPickUp(beaconName);
        if (Helper.loadSavedPreferenceInteger("stopType", StudentDetection.this) == Constant.STOP_TYPE_SCHOOL) {
            if (databaseHandler.isPickUpTime(beaconName).equalsIgnoreCase(Constant.studentNotCheckedIn))
                checkIn(beaconName);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops sightings, so the listener no longer fires once the service is gone.
        manager.stopListening();
    }


    /**
     * On tablets the adapter is reset directly, and only while KidStop is running; on phones up to
     * two broadcasts go out, the second only when the saved openActivity is OnBoardMobile.
     */
    private void refreshStudentList() {
        if (Helper.isTablet(this)) {
            if (KidStop.isActivityRunning)
                Helper.setStudentAdapter(this);
        } else {
            if (StopStudent.isStopStudentRunning)
                sendBroadcast(new Intent("broadcastReceiverRefreshList"));
            if (Helper.loadSavedPreferenceString("openActivity", StudentDetection.this).equalsIgnoreCase("OnBoardMobile"))
                sendBroadcast(new Intent("broadcastReceiverStudentCheckInCheckOut"));
        }
    }

    /**
     * Writes the auto check-in with time and location; without a location nothing is stored and
     * nothing is spoken, although checkIn still refreshes and calls the upload.
     */
    private void insertCheckInValue(String beaconName) {
        Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StudentDetection.this);
        System.out.println("Location: " + location);
        if (location != null) {
            databaseHandler.upDatePickUpTime(beaconName, Helper.localTimeSave(), Integer.valueOf(Constant.autoCheckIn), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), Constant.checkIn);
            if (Helper.isTablet(this) && (KidStop.isActivityRunning || OnBoardStatus.isOnBoardStatus))
                ((KidStop) KidStop.context).speakWords(databaseHandler.getNameByBeacon(beaconName) + " boarded");
        }
    }


    /**
     * With recordStudentDetectionFlag 1, stores the first sighting of a pupil on the trip per type
     * (1201 pickup, 1202 drop-off) for RecordStudentDetection, which callCheckInService uploads.
     */
    private void recordDetection(String beaconName, int typeId) {
        // -1 means no pupil is linked to this beacon, which blocks the record below.
        int childId = databaseHandler.isBeaconPresent(beaconName);
        Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StudentDetection.this);
        // The getTime test of "0" keeps this to one record per beacon and type, so later sightings
        // of the same pupil are ignored.
        if (Helper.loadSavedPreferenceInteger("recordStudentDetectionFlag", this) == 1 && childId != -1
                && location != null && databaseHandler.getTime(beaconName, typeId).equalsIgnoreCase("0")) {
            DetectedStudent detected = new DetectedStudent();
            detected.setStudentId(childId);
            detected.setBeaconId(beaconName);
            detected.setRouteId(Helper.loadSavedPreferenceInteger("routeId", this));
            // tripId is stored as a string; a non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            detected.setTripId(Integer.valueOf(Helper.loadSavedPreferenceString("tripId", this)));
            detected.setStopId(Helper.loadSavedPreferenceInteger("stopId", this));
            detected.setTime(Helper.localTimeSave());
            detected.setTypeId(typeId);
            detected.setLatitude(String.valueOf(location.getLatitude()));
            detected.setLongitude(String.valueOf(location.getLongitude()));
            databaseHandler.addStudentForDetectionPurposeTest(Collections.singletonList(detected));
        }
    }

    /**
     * Order matters: the local check-in is written first, so the refreshed list and the upload
     * both see it.
     */
    private void checkIn(String beaconName) {
        insertCheckInValue(beaconName);
        refreshStudentList();
        Helper.callCheckInService(StudentDetection.this);
    }


    private void updateBeaconDetectionTimeOffDropOffInPickUp(String beaconName) {
        // Any failure in the lookup or update is printed and swallowed, so one bad record never
        // stops sighting handling.
        try {
            ChildInfo childInfo = databaseHandler.getStudent(beaconName);
            if (childInfo != null)
                upDateDetectionTimeOfBeaconInPickUpIfStudentNotGotOff(childInfo, beaconName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a checkout time and location only when the pupil already has a detection time, its
     * checkout is still not-checked-out, and a location is known.
     */
    private void upDateDetectionTimeOfBeaconInPickUpIfStudentNotGotOff(ChildInfo childInfo, String beaconName) {
        System.out.println("CheckOut : Time: " + beaconName + "  " + childInfo.getDetectionTime());
        if (!childInfo.getDetectionTime().equalsIgnoreCase("0")) {
            System.out.println("CheckOut : Status: " + beaconName + "  " + childInfo.getSentStatusDropOff());
            if (childInfo.getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
                Location locationCheckOut = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StudentDetection.this);
                if (locationCheckOut != null)
                    databaseHandler.upDateCheckOutTimeIfAlReadyDetectedAndNotCheckOut(beaconName, String.valueOf(locationCheckOut.getLatitude()), String.valueOf(locationCheckOut.getLongitude()));
            }
        }
    }

}
