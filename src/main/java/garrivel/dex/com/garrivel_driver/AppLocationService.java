package garrivel.dex.com.garrivel_driver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

/**
 * Gives the last known fix of one location provider. It registers no listeners.
 */
public class AppLocationService {

    private Context context;

    public AppLocationService(Context context) {
        this.context = context;
    }

    /**
     * Null when the provider is disabled, no location permission is granted or there is no fix.
     */
    public Location getLocation(String provider) {
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(provider)) {
            return null;
        }
        return locationManager.getLastKnownLocation(provider);
    }
}
