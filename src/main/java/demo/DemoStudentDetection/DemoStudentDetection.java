/*
 * Runs as a started Android service that turns beacon sightings into check-in and check-out events
 * for the students in KidListScreen's shared static list. onStartCommand starts a BeaconManager
 * and registers a listener. Each sighting is logged and passed to demoCode. When a matching
 * student crosses the signal threshold, demoCode flips that student's flag, shows a toast, posts
 * the change through the presenter and asks the list screen to redraw. onDestroy stops the
 * listening.
 */
package demo.DemoStudentDetection;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;

import demo.DemoStudentModel;
import demo.KidListScreen.KidListScreen;

import garrivel.dex.com.garrivel_driver.Helper;

public class DemoStudentDetection extends Service implements IMainServiceView {

    /**
     * Signal threshold for RSSI. A reading above it counts as near, and a reading at or below it
     * counts as away.
     */
    private final Integer MIN_RANGE_DEMO = -57;
    BeaconManager manager;
    private BeaconEventListener eventListener;
    MainServicePresenter mainServicePresenter;

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("Service Student ");
        // Built in onCreate, which runs before any start command, so the sighting callbacks have a
        // presenter to post through. The service passes itself both as the Context for network
        // calls and as the view for success callbacks.
        mainServicePresenter = new MainServicePresenter(this, this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        System.out.println("Service Student onstart command");
        // A repeated start stops the manager of the earlier start before replacing it, so only
        // the manager held last listens and onDestroy stops it.
        if (manager != null) {
            manager.stopListening();
        }
        manager = new BeaconManager();
        manager.startListening();

        eventListener = new BeaconEventListener() {
            @Override
            public void onBeaconSighting(BeaconSighting sighting) {

                super.onBeaconSighting(sighting);

                String beaconName = sighting.getBeacon().getName();

                Helper.logMessage("BeaonDetection", Helper.getlocalTime() + " : " + beaconName + "(" + Integer.toString(sighting.getRSSI()) + ") identifier - " + sighting.getBeacon().getIdentifier());

                demoCode(sighting);
            }
        };
        manager.addListener(eventListener);
        return super.onStartCommand(intent, flags, startId);
    }


    /*   Demo Code functions  */
    private void demoCode(BeaconSighting sighting) {
        // Walks every entry instead of stopping at the first match, so each student sharing a
        // beacon id is updated by the same sighting.
        for (int i = 0; i < KidListScreen.studentModelList.size(); i++) {
            DemoStudentModel demoStudentModel = KidListScreen.studentModelList.get(i);

            if (demoStudentModel.getBeaconId().equalsIgnoreCase(sighting.getBeacon().getIdentifier())) {

                // The comparison is strictly greater. With the threshold at -57, an RSSI of -50
                // takes the check-in branch, while -57 or -60 take the check-out branch.
                if (sighting.getRSSI() > MIN_RANGE_DEMO) {

                    if(!demoStudentModel.isCheckedIn()) {// means this student is not checked-in so do the check-in process.

                        demoStudentModel.setCheckedIn(true);
                        KidListScreen.studentModelList.set(i, demoStudentModel);

                        // Send Check-in notification.
                        Helper.showSmallToast(this, demoStudentModel.getChildName() + " has checkedIn into " + KidListScreen.getDemoPlaceName(KidListScreen.selectedPlaceId));

                        // Call notify api
                        mainServicePresenter.callNotiApi(demoStudentModel.getChildId()+"", KidListScreen.selectedPlaceId, 1+"");// 1 is for check-in;


                        // The toast, network call and redraw run only on a change of state, so
                        // repeated sightings on the same side of the threshold do nothing.
                        refreshStudentListDemo();
                    }
                } else {

                    if (demoStudentModel.isCheckedIn()) {// means this student is checked-in so do the check-out process.

                        demoStudentModel.setCheckedIn(false);
                        KidListScreen.studentModelList.set(i, demoStudentModel);

                        // Send Check-out notification.
                        Helper.showSmallToast(this, demoStudentModel.getChildName() + " has checkedOut from " + KidListScreen.getDemoPlaceName(KidListScreen.selectedPlaceId));

                        // Call notify api
                        mainServicePresenter.callNotiApi(demoStudentModel.getChildId()+"", KidListScreen.selectedPlaceId, 0+"");// 0 is for check-out;

                        refreshStudentListDemo();
                    }
                }
            }
        }
    }

    /**
     * Redraws only when the screen reports itself running and its adapter exists. Otherwise the
     * changed flags wait in the list for the next bind.
     */
    private void refreshStudentListDemo() {
        if(KidListScreen.isActivityRunning && KidListScreen.studentAdapter !=null)
        KidListScreen.studentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the manager held last, so no more sightings reach demoCode after the service ends.
        manager.stopListening();
        System.out.print("Service Destroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start and stop
        // calls.
        return null;
    }

    @Override
    public void successOfNotificationApi() {
    }
}
