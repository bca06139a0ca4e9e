/*
 * Shows the driver app's launch screen and, on start, fetches the driver app configuration from
 * the server. Its values are stored in preferences and static constants before language loading
 * starts. onCreate sets up the layout and default language preferences, then either runs
 * GetDriverAppConfigurationAsyncTask when a network is available or shows a localized no-network
 * confirmation. The task's background step writes the shared status field and onlineVersion, and
 * its onPostExecute reads them back on the UI thread to choose between AppLanguage, a server
 * message and a status-code alert. isSplashOpen, kept by onResume and onPause, decides whether
 * checkVersion's dialog is shown, and callActivity routes to Home or Login after a one-second
 * delay.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.AppLanguage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    /**
     * Shared between the background task and onPostExecute: it holds the HTTP response code, or
     * HandleException's code after a failure, and is 0 until the task writes it.
     */
    int status = 0;
    private String localInstallVersion;
    /**
     * Set only when the server reports success with a non-empty data array; otherwise it stays
     * null.
     */
    private String onlineVersion;
    TransparentProgressDialog progressDialog;
    RelativeLayout splash_background,driverWarningRl;
    Context context;
    DatabaseHandler db;
    /**
     * True only between onResume and onPause; checkVersion shows its dialog only while this is
     * true, so no dialog is opened over a paused splash.
     */
    private  boolean isSplashOpen=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        context = this;
        splash_background = (RelativeLayout) findViewById(R.id.splash_background);
        driverWarningRl = (RelativeLayout) findViewById(R.id.driverWarningRl);
        // Tablets get the landscape background, matching the landscape orientation lock applied at
        // the end of onCreate; phones get the portrait one.
        if (Helper.isTablet(context)) {
            splash_background.setBackground(ContextCompat.getDrawable(context, R.drawable.splash_bg_land));
        } else {
            splash_background.setBackground(ContextCompat.getDrawable(context, R.drawable.splash_bg_port));
        }
        driverWarningRl.setVisibility(View.GONE);
        final Typeface avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        // The database handler supplies the localized labels used below and in checkVersion.
        db = Helper.getDataBaseHandlerObject(context);
        TextView warningTextView=(TextView)findViewById(R.id.warningtext) ;
        // A stored languageId of -1 means nothing has been saved yet, so id 1 becomes the default
        // in both preferences and Constant.languageId.
        if(Helper.loadSavedPreferenceInteger("languageId",this)==-1){
            Helper.savePreferenceInteger("languageId",1,this);
            Constant.languageId=1;
        }
        // A languageName of "default" is replaced with "English", so on first launch the check
        // below picks the bundled warning string.
        if(Helper.loadSavedPreferenceString("languageName",this).equalsIgnoreCase("default"))
            Helper.savePreferenceString("languageName","English",this);
        // English uses the string resource; any other language looks up the "warning" label in the
        // database for the saved languageId.
        if(Helper.loadSavedPreferenceString("languageName",this).equalsIgnoreCase("English"))
            warningTextView.setText(R.string.warning);
        else
            warningTextView.setText(db.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",this),"warning"));
        warningTextView.setTypeface(avenir);
        // The configuration request starts only with a network. Otherwise the confirmation shows
        // the localized "internetConnectionNetNew" label instead.
        if(Helper.isNetworkAvailable(Splash.this))
            new GetDriverAppConfigurationAsyncTask().execute();
        else
            Helper.Confirmation(context, db.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",this),"internetConnectionNetNew"), 2,this);

        // Crashlytics is set up on its own thread by startFabric, so that work stays off
        // onCreate's path.
        startFabric();
        // Tablets are held to sensor landscape and phones to sensor portrait.
        if (Helper.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }


    @Override
    protected void onResume() {
        super.onResume();
        isSplashOpen=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isSplashOpen=false;
    }

    protected void startFabric() {
        // Any exception thrown by Fabric.with is caught and dropped, so a crash-reporting setup
        // failure does not reach the splash flow.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Fabric.with(Splash.this, new Crashlytics());
                } catch (Exception ie) {

                }

            }
        };
        t.start();

    }

    /**
     * Fetches the configuration in the background. The outer field status receives either the HTTP
     * status or, on any exception, the status mapped by HandleException. errorCode starts at 1, so
     * it is not 0 unless the server reply says so.
     */
    public class GetDriverAppConfigurationAsyncTask extends AsyncTask<String, Integer, Void> {
        private JSONObject object;
        int errorCode =Constant.errorCodeFail;
        private boolean onError = false;

        @Override
        protected void onPreExecute() {
            progressDialog = new TransparentProgressDialog(context, R.drawable.loader, "");
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                // The endpoint is Constant.BASEURL followed by the method name, sent as a GET with
                // no query parameters.
                String url = Constant.BASEURL + "GetDriverAppConfiguration";
                System.out.println("Base Url : " + url);
                URL configUrl = new URL(url);
                HttpURLConnection con = (HttpURLConnection) configUrl.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // 15 s to connect and 10 s between reads; a timeout throws and lands in the catch
                // at the end of this method.
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                // The status is recorded before the body is read. For error statuses
                // HttpURLConnection.getInputStream throws, and the catch below then overwrites status.
                status = con.getResponseCode();
                StringBuilder builder = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                // Every line is re-joined with "\n" before parsing; JSONObject ignores that
                // whitespace.
                while ((line = br.readLine()) != null) {
                    builder.append(line + "\n");
                }
                br.close();
                con.disconnect();
                String response = builder.toString();
                // The body is parsed only for a 200 reply; otherwise object stays null, and the
                // second 200 check keeps it from being used.
                if (status == HttpURLConnection.HTTP_OK) {
                    this.object = new JSONObject(response);

                }
                Helper.sop("UrlResponse: " + this.object);
                if (status == HttpURLConnection.HTTP_OK) {
                    // errorCode arrives as a string and is parsed here. A missing or non-numeric
                    // value throws into the outer catch, which then replaces status.
                    this.errorCode = Integer.parseInt(this.object.getString("errorCode"));
                    if (this.errorCode == Constant.errorCodeSuccess) {
                        JSONArray jsonArray = this.object.getJSONArray("data");
                        // Only the first element of data is read. An empty array leaves every
                        // preference unchanged and onlineVersion unset.
                        if (jsonArray.length() > 0) {
                            JSONObject objData = jsonArray.getJSONObject(0);
                            onlineVersion = objData.getString("androidDriverAppVersion");
                            Helper.savePreferenceString("onlineVersion", onlineVersion, Splash.this);
                            System.out.println("OnLine Version: " + Helper.loadSavedPreferenceString("onlineVersion", Splash.this));
                            // Every numeric setting arrives as a string and goes through
                            // Integer.parseInt. A missing key or non-numeric value throws out of
                            // the whole block, so settings saved before it keep their new values,
                            // later ones keep their old values, and status comes from
                            // HandleException.
                            int pickupDetectionRange = Integer.parseInt(objData.getString("pickupDeaconDetectionRange"));
                            int dropOffDetectionRange = Integer.parseInt(objData.getString("dropoffBeaconDetectionRange"));
                            int pushLocationTimer = Integer.parseInt(objData.getString("pushLocationTimer"));
                            int checkInCheckOutTimer = Integer.parseInt(objData.getString("checkinCheckoutServiceTime"));
                            int autoRouteSelectionTime = Integer.parseInt(objData.getString("autoRouteSelectionTime"));
                            // dummyRoutes is a ';'-separated list; for example "A;B;C" becomes a
                            // three-element array.
                            AppData.DummyRoutes=objData.getString("dummyRoutes").split(";");
                            // The stored speed is reset to "0.0" on each successful configuration
                            // load.
                            Helper.savePreferenceString("speed", "0.0", Splash.this);
                            Helper.savePreferenceString("termCondition", objData.getString("termsAndConditionsPageUrl"), Splash.this);
                            Constant.TERM_CONDITION=objData.getString("termsAndConditionsPageContent");
                            Helper.savePreferenceString("forgetPassword", objData.getString("forgotPasswordPageUrl"), Splash.this);
                            Helper.savePreferenceInteger("autoStartBusDistance", Integer.parseInt(objData.getString("autoStartBusDistance")), Splash.this);
                            Helper.savePreferenceInteger("autoStartBusFlag", Integer.parseInt(objData.getString("autoStartBusFlag")), Splash.this);
                            Helper.savePreferenceInteger("voiceCalloutDelay", Integer.parseInt(objData.getString("voiceCalloutDelay")), Splash.this);
                            Helper.savePreferenceInteger("updateLastLocationTime", Integer.parseInt(objData.getString("updateLastLocationTime")), Splash.this);
                            Helper.savePreferenceInteger("speedCheck", Integer.parseInt(objData.getString("speedCheck")), Splash.this);
                            Helper.savePreferenceInteger("distanceBetweenLatLang", Integer.parseInt(objData.getString("distanceBetweenLatLong")), Splash.this);
                            // pickupDetectionRange holds pickupDeaconDetectionRange and dropOffDetectionRange
                            // holds dropoffBeaconDetectionRange. They are saved under the pickup
                            // and drop-off keys respectively.
                            Helper.savePreferenceInteger("detectionRangePickUp", pickupDetectionRange, Splash.this);
                            Helper.savePreferenceInteger("detectionRangeDropOff", dropOffDetectionRange, Splash.this);
                            Helper.savePreferenceInteger("pushLocationTime", pushLocationTimer, Splash.this);
                            Helper.savePreferenceInteger("checkInServiceTime", checkInCheckOutTimer, Splash.this);
                            Helper.savePreferenceInteger("startTimeDifference", Integer.parseInt(objData.getString("startTimeDifference")), Splash.this);
                            Helper.savePreferenceInteger("endTimeDifference", Integer.parseInt(objData.getString("endTimeDifference")), Splash.this);
                            Helper.savePreferenceInteger("autoRouteSelectionTime", autoRouteSelectionTime, Splash.this);
                            Helper.savePreferenceInteger("autoRouteSelectionFlag", Integer.parseInt(objData.getString("autoRouteSelectionFlag")), Splash.this);
                            Helper.savePreferenceInteger("allowRouteSelectionBeforeTime", Integer.parseInt(objData.getString("allowRouteSelectionBeforeTime")), Splash.this);
                            Helper.savePreferenceInteger("serviceHitIntervalTimeForStudentOffBoardPickUp", Integer.parseInt(objData.getString("intervalTimeForStudentOffBoardPickup")), Splash.this);
                            Helper.savePreferenceInteger("serviceHitIntervalTimeForStudentOffBoardDropOff", Integer.parseInt(objData.getString("intervalTimeForStudentOffBoardDropoff")), Splash.this);
                            Helper.savePreferenceInteger("studentDropTimeIntervalForCheckOutPickUp", Integer.parseInt(objData.getString("studentDropTimeIntervalForCheckoutPickup")), Splash.this);
                            Helper.savePreferenceInteger("studentDropTimeIntervalForCheckOutDropOff", Integer.parseInt(objData.getString("studentDropTimeIntervalForCheckoutDropoff")), Splash.this);
                            Helper.savePreferenceInteger("recordStudentDetectionFlag", Integer.parseInt(objData.getString("recordStudentDetectionFlag")), Splash.this);
                            // Both session timeouts are optional. A missing or non-integer value
                            // falls back to 15000 ms instead of aborting the load, unlike the
                            // fields above.
                            try {
                                Constant.sessionWriteConnectTimeout = objData.getInt("sessionWriteConnectTimeout");
                            } catch (JSONException e) {
                                Constant.sessionWriteConnectTimeout=15000;
                            }
                            try {
                                Constant.sessionReadConnectTimeout = objData.getInt("sessionReadConnectTimeout");
                            } catch (JSONException e) {
                                Constant.sessionReadConnectTimeout=15000;
                            }
                            System.out.println("Auto: " + Helper.loadSavedPreferenceInteger("autoStartBusFlag", Splash.this));
                        }
                    }
                }
            } catch (Exception e) {
                // Network, JSON and number-parsing failures all end here, and onPostExecute then
                // branches on the code HandleException returns.
                status = Helper.HandleException(e, Splash.this).getStatusCode();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Language loading runs only when the request returned 200 and the server errorCode
            // equals Constant.errorCodeSuccess; another errorCode shows the server's msg, like the
            // no-network notice. Any non-200 status goes to the status-code alert.
            if (status == HttpURLConnection.HTTP_OK) {
             if (this.errorCode == Constant.errorCodeSuccess) {
                  localInstallVersion = "1.4";
                 Version localInstall = new Version(localInstallVersion);
                 Version mOnlineVersion = new Version(onlineVersion);
                 localInstall.compareTo(mOnlineVersion);
                 new AppLanguage(Splash.this,Splash.this).execute();
             } else {
                 // optString gives an empty string when the reply has no msg, rather than
                 // throwing.
                 Helper.Confirmation(Splash.this, this.object.optString("msg"), 2, Splash.this);
             }
            } else {
                Helper.ShowAlertByStatusCode(status, Splash.this, Splash.this);
            }

        }

    }

    /**
     * Builds a non-cancelable dialog that slides up and has one visible button, because the cancel
     * button and its label are hidden. The only way out is the yes button, which opens the Play
     * Store listing. Both button labels come from the database for the saved languageId.
     */
    private void checkVersion(final Context context, String msg) {
        final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim_from_down);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.confirmationdialog);

        // for setting width and height of dialog
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starting from the window's current attributes means only width, height and dim are
        // changed.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Dims the content behind the dialog to 80%.
        lp.dimAmount = 0.8f;
        dialog.setCancelable(false);
        Typeface avenir = Typeface.createFromAsset(context.getAssets(), "Avenir-Book.otf");
        TextView content = (TextView) dialog.findViewById(R.id.header_content);
        RelativeLayout delete_layout = (RelativeLayout) dialog.findViewById(R.id.delete_layout);
        RelativeLayout cancel_layout = (RelativeLayout) dialog.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialog.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
        content.setTextSize(30f);
        content.setText(msg);
        deleteText.setText(db.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",this), "yes"));
        cancelText.setText(db.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",this), "no"));
        cancelText.setVisibility(View.GONE);
        cancel_layout.setVisibility(View.GONE);
        content.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);
        cancel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Play Store details page for this package, then finishes the splash so
                // going back does not return to it.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=garrivel.dex.com.garrivel_driver"));
                startActivity(viewIntent);
                Splash.this.finish();
                dialog.dismiss();
            }
        });

        // The layout params are applied after show, so the full width and the dim take effect on
        // the window that is shown.
        if (isSplashOpen) {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }


    }

    /**
     * Posts to the calling thread's looper and runs after 1000 ms. It opens Home with
     * timerStatus=true when the isLoggedIn preference equals "YES" (ignoring case), and Login
     * otherwise. Both branches finish the splash so it leaves the back stack.
     */
    private void callActivity() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (Helper.loadSavedPreferenceString("isLoggedIn", Splash.this).equalsIgnoreCase("YES")) {
                    Intent intent = new Intent(Splash.this, Home.class);
                    intent.putExtra("timerStatus",true);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(Splash.this, Login.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        handler.postDelayed(runnable, 1000);

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

}
