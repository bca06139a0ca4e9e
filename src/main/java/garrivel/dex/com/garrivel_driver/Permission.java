/*
 * Handles runtime permissions for subclasses. requestAppPermissions checks the permissions, then
 * asks with or without a snackbar first, and stores an error string under the request code.
 * onRequestPermissionsResult later uses that code to call onPermissionsGranted or show the stored
 * string.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Toast;

/**
 * Base activity that calls onPermissionsGranted once every permission in a request is granted,
 * and shows the request's error string (from requestAppPermissions) when one is denied.
 * mErrorString is created in onCreate, so requests must come after onCreate.
 */
public abstract class Permission extends AppCompatActivity {
    private SparseIntArray mErrorString;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorString = new SparseIntArray();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int permissionCheck = 0;
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when every
        // result is granted; [0, -1] sums to -1.
        for (int i = 0; i < grantResults.length; i++) {
            permissionCheck += grantResults[i];
        }
        // Empty results, from a cancelled request, count as not granted. A denial shows the
        // request's error string, if it has one.
        if ((grantResults.length > 0) && permissionCheck == PackageManager.PERMISSION_GRANTED) {

            onPermissionsGranted(requestCode);
        } else if (mErrorString.get(requestCode) != 0) {
            Toast.makeText(this, mErrorString.get(requestCode), Toast.LENGTH_LONG).show();
        }
    }

    public abstract void onPermissionsGranted(int requestCode);

    public void requestAppPermissions(final String[] requestedPermissions, int stringId,
                                      final int requestCode) {
        // A later request with the same code replaces the stored string.
        mErrorString.put(requestCode, stringId);
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean showRequestPermissions = false;
        for (String permission : requestedPermissions) {
            // The same sum test as in onRequestPermissionsResult: any missing permission makes the
            // total negative.
            permissionCheck = permissionCheck
                    + ContextCompat.checkSelfPermission(this, permission);
            showRequestPermissions = showRequestPermissions
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if ((permissionCheck != PackageManager.PERMISSION_GRANTED)) {
            // If any permission calls for a rationale, the system dialog waits until the user taps
            // GRANT on an indefinite snackbar showing stringId.
            if (showRequestPermissions) {
                Snackbar.make(findViewById(android.R.id.content), stringId,
                        Snackbar.LENGTH_INDEFINITE).setAction("GRANT",
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(Permission.this,
                                requestedPermissions, requestCode);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        } else {
            // When everything is already held, the callback runs at once, before this method
            // returns, and no dialog appears.
            onPermissionsGranted(requestCode);
        }
    }
}
