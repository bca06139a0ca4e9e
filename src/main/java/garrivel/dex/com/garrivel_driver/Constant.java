/*
 * Holds app-wide static settings and codes, shared mutable state, and helpers that fetch the
 * Firebase device token and bind ButterKnife views. Most fields are public static and non-final,
 * so any class may read or change them. Examples are languageId, which ChooseLanguage sets, and
 * the selected school and route ids. get_device_token polls Firebase until a token is stored in
 * preferences and reschedules itself on a Handler. The bind helpers only forward to ButterKnife
 * for Activities and Fragments.
 */
package garrivel.dex.com.garrivel_driver;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

public class Constant {

    /**
     * HTML markup string for the header title.
     */
    public static String headerStr = "<font color=#fc3600><i>go</i></font> <font color=#fc3600> Track</font>";

    public static final int progressBarImgId = R.drawable.loader;


    public static ArrayList<Activity> opendActivity = new ArrayList<Activity>();

    //session Time Out Error Code
    public static int sessionTimeOut = 401;

    public static String FORGET_PASSWORD_PAGE_URL = null;
    //trip_type
    public static String pickUpRoute = "1101", dropOffRoute = "1102";

    //check_in_type
    public static String autoCheckIn = "1301", manualCheckin = "1302";

    //historyy type
    public static String typeId = "1902";

    //check_type
    public static String checkIn = "1201", checkOut = "1202";

    public static String studentNotCheckedIn = "00-00-00", studentNotCheckedOut = "00-00-00";

    //ErrorCode
    public static int errorCodeSuccess = 0, errorCodeFail = 1;

    //stopArrivalStatus
    public static int stopArrivalStatus = 1, stopNotArrivalStatus = 0;

    //timeOut Checker
    public static int timeOutValue = 2;
    public static boolean isSendingTrue = false;
    public static boolean isCheckOutThreadStarted = false;


    /**
     * The same state uses different numbers per trip type: checked in is 2 on drop-off but 1 on
     * pick-up. Compare against the set that matches the current trip type.
     */
    public static int checkInStatusDropOff = 2;
    public static int checkOutStatusDropOff = 1;
    public static int unCheckStatusDropOff = 0;

    public static int unCheckStatusPickUp = 2;
    public static int checkInStatusPickUp = 1;
    public static int checkOutStatusPickUp = 0;

    public static int languageId = 1;

    // StopType Information
    public static final int STOP_TYPE_DEPO = 2901;
    public static final int STOP_TYPE_STOP = 2902;
    public static final int STOP_TYPE_SCHOOL = 2903;

    /**
     * Current stop type, which starts at the depot value.
     */
    public static int STOP_TYPE = STOP_TYPE_DEPO;

    public static int sessionWriteConnectTimeout = 15000;
    public static int sessionReadConnectTimeout = 15000;

    /**
     * Limit on get_device_token retries. With 20, the method runs at most 21 times, 2.5 seconds
     * apart, before it stops.
     */
    private static int FIREBASE_DEVICE_RETRIALS = 20;

    public static Activity activity = null;
    public static Context context = null;

    public static int onlyManualCheckOut = 1;
    public static int allTypeCheckOut = 0;

      public static String BASEURL =  "https://www.driverapp.example/st/api/v2/public/";

    //for tnc and priv policy url
    public static String tncUrl = "https://www.company.example/terms-and-conditions/";
    public static String privacyUrl = "https://www.company.example/privacy-policy/";

    //When connection time out occure
    public static String timeOutErrorMessage = "Time out occured";

    //When no connection error occur
    public static String noConnectionErrorMessage = "no connection error";

    public static String someErrorMsg = "Some error occcured";


    // TERM_CONDITION
    public static String TERM_CONDITION = null;


    //constans for to stor latest selected school ,route,shift nad school name
    public static String SCHOOL_NAME = null, ROUTE_NAME = null, SHIFT_NAME = null, ROUTE_TYPE = null;

    /**
     * -1 means nothing is selected yet.
     */
    public static int SCHOOL_ID = -1, ROUTE_ID = -1, SHIFT_ID = -1, STOP_SCHOOL_ID = -1;

    /**
     * Shared retry counter for get_device_token, reset to 0 once a token is found.
     */
    public static int current_firebase_trial_num = 0;

    public static int heightOfScreen = 500;

    public static int checkedInt = 1;
    TextToSpeech tts;

    public static void get_device_token(final Context ctx) {
        // A stored token of "", "null" or "default", in any case, counts as missing and starts a
        // fetch.
        if (Helper.loadSavedPreferenceString("deviceToken", ctx).equalsIgnoreCase("") || Helper.loadSavedPreferenceString("deviceToken", ctx).equalsIgnoreCase("null") ||
                Helper.loadSavedPreferenceString("deviceToken", ctx) == null ||
                Helper.loadSavedPreferenceString("deviceToken", ctx).equalsIgnoreCase("default")) {
            try {
                String token = FirebaseInstanceId.getInstance().getToken();
                System.out.println("val of token in if iss " + token);
                // Whatever value comes back is saved, and the next scheduled run checks it again.
                Helper.savePreferenceString("deviceToken", token, ctx);
                System.out.println("val of current trial " + current_firebase_trial_num);
            } catch (Exception e) {
                System.out.println("val of token is in exception");
                e.printStackTrace();
            }

            // The counter rises whether or not the fetch succeeded. Counts 1 through 20 each
            // schedule another run, and the run that makes it 21 does not.
            current_firebase_trial_num += 1;
            if (ctx != null) {
                try {
                    if (current_firebase_trial_num <= FIREBASE_DEVICE_RETRIALS) {
                        // new Handler() binds to the calling thread's Looper, so the retry runs on
                        // that thread. On a thread without a Looper it throws, and the catch ends
                        // the retries.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                get_device_token(ctx);
                            }
                        }, 2500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A token is present, so the counter resets for later calls.
            current_firebase_trial_num = 0;
            System.out.println("val of token firebase is " + Helper.loadSavedPreferenceString("deviceToken", ctx));
        }
    }

    public static class ExceptionTypes {

        public static String Exception = "Exception";
        public static String InfoMessage = "Information";

    }

    /**
     * Binds ButterKnife to the Activity, so context must be an Activity.
     */
    public static void setFontAndButterKnifeBinding(Context context, int id) {
        bindButterKnife(context);

    }


    //binding butter knife
    public static void bindButterKnife(Context context) {
        // The cast throws ClassCastException for a Context that is not an Activity.
        ButterKnife.bind((Activity) context);
    }

    public static void setFontAndButterKnifeBinding(Fragment fragment, int id, View view) {
        bindButterKnife(fragment, view);

    }


    //binding butter knife
    public static void bindButterKnife(Fragment context, View view) {
        // Binds the Fragment's fields against its inflated view.
        ButterKnife.bind(context, view);
    }
}
