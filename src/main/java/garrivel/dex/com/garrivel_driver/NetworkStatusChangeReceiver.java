/*
 * On each broadcast while a network is available, waits five seconds. If the local database then
 * holds detected students for the saved route, it starts a CheckStudent task. The context is kept
 * in a field so the delayed task can use it.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.CheckStudent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class NetworkStatusChangeReceiver extends BroadcastReceiver {
    private Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {

        ctx = context;
        if(Helper.isNetworkAvailable(ctx)){

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DatabaseHandler databaseHandler = Helper.getDataBaseHandlerObject(ctx);
                    if (databaseHandler.getDetectedStudent(Helper.loadSavedPreferenceInteger("routeId",ctx)).size()>0){
                        new CheckStudent(ctx).execute();
                    }

                }
            },5000);
        }
    }
}
