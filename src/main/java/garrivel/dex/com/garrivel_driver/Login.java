/*
 * Driver login screen: it lays out and localizes the form, asks for fine location permission,
 * checks device location settings, and on submit validates the phone number and password and
 * passes them to a background login task. onCreate fixes orientation and language, init binds and
 * styles the views, the click handlers are wired, and then the permission and settings checks run.
 * The permissionGranted flag is set either when permission is already held or in the grant
 * callback, and it decides whether the login button logs in or asks for permission again.
 * Cancelling the location-settings dialog closes the screen.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.LoginAsynTask;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Login extends Permission implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult; the two
     * must stay equal for the dialog's outcome to be recognized.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Created once by settingLocationRequest, guarded by its null check, and disconnected in
     * onDestroy.
     */
    private GoogleApiClient googleApiClient;
    private String projectNumber = "YOUR_GCM_SENDER_ID";
    private Context context;
    private String mPhoneNumber;
    /**
     * Set in onCreate before init runs, because init reads it to pick label text sizes.
     */
    boolean isMobile = false;
    private TextInputEditText ePhoneNumber;
    private TextInputEditText password;
    private Button passwordVerify;
    private TextView forgetPassword;
    private TextView titleTv;
    LinearLayout logo_layout;
    TextInputLayout phoneTi, passTi;
    RelativeLayout mainLayout;
    private TextView and, line1;
    private TextView privacypolicy;
    private TextView termcondition;
    DatabaseHandler databaseHandler;
    /**
     * Request code sent with the runtime location permission request.
     */
    private int REQUEST_ID_MULTIPLE_PERMISSIONS = 545;
    /**
     * Becomes true only once fine location permission is known to be held; until then the login
     * button requests permission again instead of logging in.
     */
    boolean permissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Helper.setStatusBarColor(this, true);
        // Tablets are locked to sensor landscape and phones to sensor portrait; the same tablet
        // test later picks the background drawable.
        if (Helper.isTablet(this)) {
            isMobile = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            isMobile = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.newlogin);
        context = this;
        // The language id and database handler must be ready before init, since init looks up
        // every label text through databaseHandler with Constant.languageId.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", context);
        databaseHandler = Helper.getDataBaseHandlerObject(context);

        init();

        // This must follow init, which is where mainLayout is looked up; before init the field is
        // still null.
        if (Helper.isTablet(context)) {
            mainLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg));
        } else {
            mainLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bgmobile));
        }
        // The trial counter is reset to zero before a device token is requested.
        Constant.current_firebase_trial_num = 0;
        Constant.get_device_token(this);
        passwordVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: if the user denied the permission prompt at start, the first tap asks
                // again, and a tap after granting goes to loginClickFun.
                if (permissionGranted) {
                    loginClickFun();
                } else {
                    checkPermissions();
                }


            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, ResetPassword.class);
                startActivity(intent);
            }
        });

        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.privacyUrl));
                startActivity(webIntent);
            }
        });
        termcondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.tncUrl));
                startActivity(webIntent);
            }
        });

        // Runs at start so that, when permission is already held, location tracking begins without
        // waiting for a tap.
        checkPermissions();

        settingLocationRequest();

    }

    /**
     * Checks the phone field first, then the password, and shows one localized alert for the first
     * empty field. Only when both are filled does it save the phone number and, if a network is
     * available, start LoginAsynTask with the typed password. Whitespace-only input counts as
     * filled, since only isEmpty is tested.
     */
    private void loginClickFun() {
        if (!(ePhoneNumber.getText().toString().isEmpty())) {

            if (!(password.getText().toString().isEmpty())) {
                // The phone number is saved before the network check, so it is kept even when no
                // connection is available.
                Helper.savePreferenceString("phoneNumber", ePhoneNumber.getText().toString(), Login.this);
                // The password is not stored: the task gets it in memory, and one saved before is removed.
                Helper.savePreferenceString("password", null, Login.this);
                if (Helper.isNetworkAvailable(Login.this)) {
                    (new LoginAsynTask(Login.this, Login.this, password.getText().toString())).execute();
                } else {
                    // Without a network only the alert is shown and no login task is started.
                    Helper.showAlertInternet(getApplicationContext());
                }

            } else {
                System.out.println("val of click in else");
                Helper.showCustomAlertForInternet(Login.this,
                        databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",
                                Login.this), "password_require"));
            }
        } else {
            Helper.showCustomAlertForInternet(Login.this, databaseHandler.getTextForLabel(
                    Helper.loadSavedPreferenceInteger("languageId", Login.this),
                    "phone_require"));
        }

    }

    /**
     * Only ACCESS_FINE_LOCATION is checked. When it is missing a request is made and the answer
     * arrives later; when it is held the flag is set and codeAfterPermissionGranted runs at once.
     */
    private void checkPermissions() {

        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new
                        String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }


        } else {
            permissionGranted = true;
            System.out.println("val of permission already granted");
            codeAfterPermissionGranted();

        }

    }

    /**
     * Same effect as the already-granted branch of checkPermissions: set the flag, then start
     * location tracking.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        permissionGranted = true;
        System.out.println("val of permission is granted now");
        codeAfterPermissionGranted();
    }

    /**
     * A new GpsTracker is built on each call and asked for a location once.
     */
    private void codeAfterPermissionGranted() {
        GpsTracker gpsTracker = new GpsTracker(this);
        gpsTracker.getLocation();

    }


    /**
     * Binds all views, applies the Avenir typeface loaded from assets, and fills labels from the
     * database in the saved language. It reads databaseHandler and isMobile, so onCreate must set
     * them first.
     */
    private void init() {

        Typeface avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");

        passwordVerify = (Button) findViewById(R.id.pass_verify);
        TextView companyName = (TextView) findViewById(R.id.companyname);
        TextView versionNumber = (TextView) findViewById(R.id.versionnumber);
        TextView userType = (TextView) findViewById(R.id.userType);
        TextView chooseLanguage = (TextView) findViewById(R.id.chooseLanguage);
        TextView selectLanguage = (TextView) findViewById(R.id.selectLanguage);
        ePhoneNumber = (TextInputEditText) findViewById(R.id.take_input);
        password = (TextInputEditText) findViewById(R.id.password);
        forgetPassword = (TextView) findViewById(R.id.forgetpassword);
        titleTv = (TextView) findViewById(R.id.titleTv);
        phoneTi = (TextInputLayout) findViewById(R.id.phoneTi);
        passTi = (TextInputLayout) findViewById(R.id.passTi);
        line1 = (TextView) findViewById(R.id.line1);

        privacypolicy = (TextView) findViewById(R.id.privacypolicy);
        and = (TextView) findViewById(R.id.and);
        termcondition = (TextView) findViewById(R.id.termcondition);
        logo_layout = (LinearLayout) findViewById(R.id.logo_layout);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        passwordVerify.setTypeface(avenir);
        forgetPassword.setTypeface(avenir);
        ePhoneNumber.setTypeface(avenir);
        password.setTypeface(avenir);
        companyName.setTypeface(avenir);
        userType.setTypeface(avenir);
        versionNumber.setTypeface(avenir);
        chooseLanguage.setTypeface(avenir);
        selectLanguage.setTypeface(avenir);
        line1.setTypeface(avenir);
        privacypolicy.setTypeface(avenir);
        and.setTypeface(avenir);
        termcondition.setTypeface(avenir);
        titleTv.setTypeface(avenir);

        // When no label exists for the saved language a fixed English prompt is used; otherwise a
        // colon is appended, so a label "Language" shows as "Language:".
        if (databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", this), "selectlanguage") == null) {
            selectLanguage.setText("Select language: ");
        } else {
            selectLanguage.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", this), "selectlanguage") + ":");
        }


        // Phones get size 16 and tablets size 20 for the two language labels.
        if (isMobile) {
            selectLanguage.setTextSize(16);
            chooseLanguage.setTextSize(16);
        } else {
            selectLanguage.setTextSize(20);
            chooseLanguage.setTextSize(20);
        }
        companyName.setText(Html.fromHtml("<font color=#fc3600><i>go</i></font> <font color=#fc3600> Track</font>"));
        userType.setText("Driver");


        // Both branches set the same hint; when the saved value is anything other than "default",
        // the cursor is also moved to the end of the phone field's current text.
        if (Helper.loadSavedPreferenceString("phoneNumber", context).equalsIgnoreCase("default")) {
            phoneTi.setHint(databaseHandler.getTextForLabel(Constant.languageId, "hintmobilenumber"));
        } else {
            phoneTi.setHint(databaseHandler.getTextForLabel(Constant.languageId, "hintmobilenumber"));
            ePhoneNumber.setSelection(ePhoneNumber.getText().length());
        }
        passTi.setHint(databaseHandler.getTextForLabel(Constant.languageId, "password"));
        passwordVerify.setText(databaseHandler.getTextForLabel(Constant.languageId, "login"));
        forgetPassword.setText(databaseHandler.getTextForLabel(Constant.languageId, "changenumber"));
        versionNumber.setText(Helper.replaceAppVersion(this));
        // The language name shown comes from preferences; tapping it opens the ChooseLanguage
        // dialog.
        chooseLanguage.setText(Helper.loadSavedPreferenceString("languageName", this));
        System.out.println("val of launguageName is " + Helper.loadSavedPreferenceString("languageName", this));


        chooseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChooseLanguage(Login.this, Login.this).showDialog();
            }
        });

        userType.setTextSize(18);
        userType.setTextColor(Color.parseColor("#ffffff"));
        ePhoneNumber.setHintTextColor(Color.parseColor("#555555"));
        password.setHintTextColor(Color.parseColor("#555555"));

        // The logo block is hidden in every case once the rest of the layout is set up.
        logo_layout.setVisibility(View.GONE);
    }


    /**
     * Logs a Base64 SHA-1 digest of each signing certificate of the package, then registers with
     * GCM under projectNumber and stores the returned id. Package lookup and digest errors are
     * swallowed, so registration still runs.
     */
    private void getDeviceToken() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "garrivel.dex.com.garrivel_driver",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)

            {
                // The "SHA" algorithm name resolves to SHA-1 in the standard Java security
                // providers.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {

        }
        GCMClientManager mClientManager = new GCMClientManager(this, projectNumber);
        mClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                // The id is stored with a suffix, so an id "abc" is saved as "abc#android".
                Helper.savePreferenceString("deviceToken", registrationId + "#android", Login.this);
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The null check is needed because the client is only built in settingLocationRequest.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }


    /**
     * Builds the location client once, connects it, and asks whether current settings allow
     * high-accuracy updates every 30 seconds (30 * 1000 = 30000 ms), with 5000 ms as the fastest
     * rate. setAlwaysShow makes the resolution dialog offer to turn location on directly. Only
     * RESOLUTION_REQUIRED leads to any action: a system dialog whose outcome comes back in
     * onActivityResult.
     */
    public void settingLocationRequest() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:

                            // All location settings are satisfied.
                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            // Location settings are not satisfied.
                            // But could be fixed by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                Log.i("STATUS", "STATUSSTART");
                                // If the intent cannot be sent the exception is dropped and the
                                // screen stays as it is, with no dialog shown.
                                status.startResolutionForResult(Login.this, REQUEST_LOCATION);


                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                            // Location settings are not satisfied.
                            // However, we have no way
                            // to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }

            });


        }
    }


    /**
     * Connection events are not handled here; the settings check above is issued right after
     * connect() rather than from this callback.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Only results for REQUEST_LOCATION are handled. Accepting just logs, while cancelling the
     * location dialog finishes this activity and takes the user off the login screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOCATION) {
            if (resultCode == RESULT_OK) {
                Log.i("STATUS", "STATUSRESULT_OK");
            }

            if (resultCode == RESULT_CANCELED) {
                Log.i("STATUS", "STATUSRESULT_CANCELED");
                finish();
            }
        }
    }
}
