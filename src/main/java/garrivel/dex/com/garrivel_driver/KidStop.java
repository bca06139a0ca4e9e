/*
 * Runs the driver's in-trip screen. It shows either the student list or a map of the route and its
 * stops, and lets the driver start or stop the trip, open the on-board view and send an SOS. Most
 * driver actions are allowed only while the saved "speed" preference is below the saved
 * "speedCheck" threshold. Trip state is read from the "isBuStarted" preference, and stopping a
 * trip first compares check-in and check-out counts. Map setup runs in order: getMapAsync,
 * onMapReady, routeMap, drawRouteMap, addStopMarker. Text-to-speech is created only after the
 * data-check activity reports a pass.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.LastStopCheckOut;
import Asyntask.NewStopStudentAsyncTask;
import Asyntask.SosAsyncTask;
import Asyntask.StartBus;
import Asyntask.StopTrip;

import Model.ChildInfo;
import Model.RouteLatLangServer;
import Model.StopServer;
import Model.StudentNotCheckedOut;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KidStop extends AppCompatActivity implements TextToSpeech.OnInitListener, OnMapReadyCallback {
    /**
     * Static so the adapters and other screens can reach the stop list after this activity has set
     * it in init.
     */
    public static ListView stopListView;
    DatabaseHandler databaseHandler;
    private TextView stops, onBoard, sosBelow;
    /**
     * Static header and footer labels shared with other classes. busStatus and home are assigned
     * in setHeading, so their click listeners must be attached after setHeading runs.
     */
    public static TextView busStatus, home, detectedStudentOutOfTotal, showMapstudent;
    public TextView timeDelay;
    private TextView totalNumberOfStudent;
    private TextView routeNames;
    public static LinearLayout mapViewLayout, studentViewLayout;
    /**
     * Static activity and context references are set in onCreate and handed to StopTrip when a
     * trip is stopped.
     */
    public static Activity activity;
    /**
     * True between onResume and onPause, so other code can tell whether this screen is in the
     * foreground.
     */
    public static boolean isActivityRunning;
    public static Context context;
    public static ListView studentListView;
    /**
     * One dialog reference is shared by all three confirmation dialogs; each new dialog replaces
     * the previous reference.
     */
    Dialog dialogPreview = null;
    public TextToSpeech myTTS;
    /**
     * Request code for the text-to-speech data check; onActivityResult matches on this value (0).
     */
    public int MY_DATA_CHECK_CODE = 0;
    /**
     * Static map set by onMapReady; drawRouteMap checks it for null because it stays null until
     * the map is ready.
     */
    public static GoogleMap googleMap;
    MapView mapView;
    private Typeface avenir;
    TransparentProgressDialog progressDialog;


    /**
     * Receives delay updates on the action registered in onCreate and shows the "timeDelay" extra
     * in the header. The "delayOrEarly" extra picks the colour: "Delay", in any letter case, gives
     * red, and any other value gives green.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            timeDelay.setText(intent.getStringExtra("timeDelay"));
            timeDelay.setVisibility(View.VISIBLE);
            if (intent.getStringExtra("delayOrEarly").equalsIgnoreCase("Delay")) {
                timeDelay.setTextColor(Color.parseColor("#FF0000"));
            } else {
                timeDelay.setTextColor(Color.parseColor("#0ddf65"));
            }


        }
    };

    /**
     * Triggered by the checkout broadcast. It loads the students on the saved route who are not
     * yet checked out and asks the driver to check them out, passing 0 so the trip itself is not
     * stopped.
     */
    private BroadcastReceiver broadcastReceiverCheckout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<StudentNotCheckedOut> kidNotCheckedOutList = databaseHandler.getAllStudentWhichAreNotCheckOutOfParticularSchool(Helper.loadSavedPreferenceInteger("routeId", context));
            ConfirmationForCheckIngOutStudent(kidNotCheckedOutList, 0);


        }
    };


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the language id and the typeface are loaded before init and
        // setHeading, because both apply localized labels and the font to their views.
        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(KidStop.this, false);
        setContentView(R.layout.kidstopnew);
        context = KidStop.this;
        activity = KidStop.this;
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView requires the activity's lifecycle calls to be forwarded to it; onCreate and
        // onResume are forwarded here and onPause, onDestroy and onLowMemory later. getMapAsync
        // then calls onMapReady once the map is available.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        mapView.getMapAsync(this);
        avenir = Typeface.createFromAsset(context.getAssets(), "Avenir-Book.otf");
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", KidStop.this);
        databaseHandler = Helper.getDataBaseHandlerObject(context);
        init();

        // A saved view of "list" or "default" opens the student list, and the toggle button then
        // offers the map. Any other saved value, such as "map", opens the map, and the button
        // offers the student list.
        if (Helper.loadSavedPreferenceString("view", KidStop.this).equalsIgnoreCase("list") || Helper.loadSavedPreferenceString("view", KidStop.this).equalsIgnoreCase("default")) {
            studentViewLayout.setVisibility(View.VISIBLE);
            mapViewLayout.setVisibility(View.GONE);
            showMapstudent.setText(databaseHandler.getTextForLabel(Constant.languageId, "mapview"));
            showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gps, 0, 0, 0);


        } else {
            studentViewLayout.setVisibility(View.GONE);
            mapViewLayout.setVisibility(View.VISIBLE);
            showMapstudent.setText(databaseHandler.getTextForLabel(Constant.languageId, "students"));
            showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listicon, 0, 0, 0);
        }

        showMapstudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewOnCLick();
            }
        });

        setHeading();


        busStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The speed gate compares the saved speed string, parsed as a double, with the
                // integer threshold. For example, speed "12.5" with speedCheck 10 is blocked and
                // shows the "stopbus" message instead of starting or stopping the trip.
                if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", KidStop.this)) < (Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", KidStop.this)))) {
                    startStopBus();
                } else {
                    Helper.Confirmation(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "stopbus"), 0, KidStop.this);

                }
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callHome();
            }
        });


        onBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", KidStop.this)) < (Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", KidStop.this)))) {
                    onBoard();

                } else {
                    Helper.showCustomAlertForInternet(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "stopbus"));

                }
            }
        });

        sosBelow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SOS needs both conditions: the bus is below the speed threshold and the trip has
                // started ("isBuStarted" is "YES"). Each condition that fails shows its own
                // message.
                if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", KidStop.this)) < (Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", KidStop.this)))) {
                    if (Helper.loadSavedPreferenceString("isBuStarted", KidStop.this).equalsIgnoreCase("YES")) {
                        new SosAsyncTask(KidStop.this, KidStop.this).execute();
                    } else {
                        Helper.showCustomAlertForInternet(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "startTripFirst"));
                    }
                } else {
                    Helper.showCustomAlertForInternet(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "stopbus"));
                }
            }
        });
        Helper.onBluetooth();

        // Both receivers are registered for the screen's whole lifetime and unregistered in
        // onDestroy; the action strings must match whatever sends these broadcasts.
        this.registerReceiver(broadcastReceiver, new IntentFilter("garrivel.dex.com.garrivel_driver"));
        this.registerReceiver(broadcastReceiverCheckout, new IntentFilter("garrivel.dex.com.garrivel_driver_checkOut"));
        progressDialog = new TransparentProgressDialog(KidStop.this, R.drawable.logo, "");

        // check that text-to-speech data is installed
        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The result comes back in onActivityResult, which creates the TextToSpeech engine only if
        // the voice data check passes.
        startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);

        // If students were added to the route, they are sent through NewStopStudentAsyncTask when
        // the screen opens.
        List<ChildInfo> newStudents = databaseHandler.getNewStudentAddedToRoute();
        if (newStudents.size() > 0) {
            new NewStopStudentAsyncTask(KidStop.this, KidStop.this, newStudents).execute();
        }


    }

    private void onBoard() {
        Intent intent = new Intent(this, OnBoardStatus.class);
        startActivity(intent);
    }


    @SuppressWarnings("ResourceType")
    private void setHeading() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);

        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        toolbar.setPadding(0,Helper.getStatusBarHeight(KidStop.this),0,0);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();

        ab.setDisplayShowHomeEnabled(false);

        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // Only the custom header view is shown, so the home and title options set above do not
        // appear.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater li = LayoutInflater.from(this);

        View customView = li.inflate(R.layout.keyheadernew, null);
        getSupportActionBar().setCustomView(customView);
        ab.setCustomView(customView);

        home = (TextView) customView.findViewById(R.id.home);
        timeDelay = (TextView) customView.findViewById(R.id.timedelay);
        routeNames = (TextView) customView.findViewById(R.id.routename);
        TextView version = (TextView) customView.findViewById(R.id.version);
        version.setTypeface(avenir);
        timeDelay.setTypeface(avenir);
        version.setText(Helper.replaceAppVersion(this));
        home.setText(databaseHandler.getTextForLabel(Constant.languageId, "home"));
        timeDelay.setVisibility(View.GONE);
        busStatus = (TextView) customView.findViewById(R.id.startbus);
        busStatus.setTypeface(avenir);
        home.setTypeface(avenir);
        routeNames.setTypeface(avenir);

        // The route header text from Constant.headerStr is rendered as HTML, so any markup in it
        // is formatted rather than shown literally.
        routeNames.setText(Html.fromHtml(Constant.headerStr));
        // Only the exact value "NO" (in any case) shows the start-trip button and the home link.
        // Any other value shows stop-trip and hides home.
        if (Helper.loadSavedPreferenceString("isBuStarted", KidStop.this).equalsIgnoreCase("NO")) {
            busStatus.setPadding(0, 0, 20, 0);
            busStatus.setText(databaseHandler.getTextForLabel(Constant.languageId, "starttrip"));
            home.setVisibility(View.VISIBLE);
            busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.start_drive_30, 0);


        } else  {
            busStatus.setPadding(0, 0, 20, 0);
            busStatus.setText(databaseHandler.getTextForLabel(Constant.languageId, "stoptrip"));
            home.setVisibility(View.GONE);
            busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_bus_30, 0);
        }

        Toolbar parent = (Toolbar) customView.getParent();
        // Zero content insets let the custom header span the full toolbar width.
        parent.setContentInsetsAbsolute(0, 0);
    }


    private void init() {
        studentListView = (ListView) findViewById(R.id.student_grid);
        stopListView = (ListView) findViewById(R.id.stop_list);
        mapViewLayout = (LinearLayout) findViewById(R.id.map_view_layout);
        studentViewLayout = (LinearLayout) findViewById(R.id.student_list_layout);
        showMapstudent = (TextView) findViewById(R.id.show_map_button);

        onBoard = (TextView) findViewById(R.id.onboard);
        stops = (TextView) findViewById(R.id.stop_header);
        sosBelow = (TextView) findViewById(R.id.sos_header);
        detectedStudentOutOfTotal = (TextView) findViewById(R.id.detected_student_out_of_total);
        totalNumberOfStudent = (TextView) findViewById(R.id.total_number_of_student);
        // The total is shown as "/N", where N is the number of children on the saved route; with
        // the detected count starting at "0", a 25-child route first reads "0/25".
        totalNumberOfStudent.setText("/" + databaseHandler.getAllChildInfo(Helper.loadSavedPreferenceInteger("routeId", KidStop.this)).size());
        detectedStudentOutOfTotal.setText("0");

        onBoard.setText(databaseHandler.getTextForLabel(Constant.languageId, "onboard"));
        sosBelow.setText(databaseHandler.getTextForLabel(Constant.languageId, "sos"));
        stops.setText(databaseHandler.getTextForLabel(Constant.languageId, "stops"));
        showMapstudent.setTypeface(avenir);

        onBoard.setTypeface(avenir);
        stops.setTypeface(avenir);
        sosBelow.setTypeface(avenir);
        detectedStudentOutOfTotal.setTypeface(avenir);
        totalNumberOfStudent.setTypeface(avenir);

        // Replaces the localized "stops" label set above; the header finally shows the saved route
        // name and shift name.
        stops.setText(Helper.loadSavedPreferenceString("routeName", KidStop.this) + " " + Helper.loadSavedPreferenceString("shiftName", KidStop.this));

        mapViewLayout.setVisibility(View.GONE);

    }


    /**
     * Decides between starting and stopping the trip. If the trip has not started, the start
     * confirmation is shown. Once started, equal check-in and check-out counts lead straight to
     * the stop confirmation. Otherwise the students not yet checked out are listed. A pickup route
     * at a school stop, or a route where isAllStopArrived returns 0, gets the checkout-and-stop
     * dialog; any other case gets a plain warning.
     */
    public void startStopBus() {

        String tripInfo = Constant.SCHOOL_NAME + ", " + Constant.ROUTE_NAME + ", " + Constant.SHIFT_NAME;
        if (Helper.loadSavedPreferenceString("isBuStarted", KidStop.this).equalsIgnoreCase("YES")) {


            // Equal counts mean every student who boarded has also been checked out, so the trip
            // can be stopped without a checkout step.
            if (databaseHandler.checkInCount(Constant.ROUTE_ID) == databaseHandler.checkOutCount(Constant.ROUTE_ID)) {
                ConfirmationStopBus(tripInfo);
            } else {
                List<StudentNotCheckedOut> kidNotCheckedOutList = databaseHandler.getAllStudentWhichAreNotCheckOut(Constant.ROUTE_ID);
                if ((Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) && (Helper.loadSavedPreferenceInteger("stopType", KidStop.this)) == Constant.STOP_TYPE_SCHOOL) {
                    // Passing 1 makes the checkout dialog also stop the services and mark the trip
                    // as stopping once it is confirmed.
                    ConfirmationForCheckIngOutStudent(kidNotCheckedOutList, 1);
                } else if (databaseHandler.isAllStopArrived(Constant.ROUTE_ID) == 0) {
                    ConfirmationForCheckIngOutStudent(kidNotCheckedOutList, 1);
                } else {
                    Helper.Confirmation(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "sureAllStudentCheckedOut"), 0, KidStop.this);
                }
            }
        } else {
            ConfirmationStartBus(tripInfo);
        }
    }

    /**
     * Draws the stored route as a grey polyline 15 pixels wide and centres the camera on its first
     * point at zoom 16. addStopMarker runs even when the route has no points, and it moves the
     * camera again to the first stop, so the final view targets the first stop whenever stops
     * exist.
     */
    private void drawRouteMap() {
        if (googleMap != null) {
            List<Marker> markers = new ArrayList<>();

            List<RouteLatLangServer> routeLatLangs = this.databaseHandler.getAllRouteLatLang(Constant.ROUTE_ID);

            PolylineOptions polyLineOptions = new PolylineOptions();
            polyLineOptions.width(15);
            polyLineOptions.color(Color.parseColor("#555555"));
            if (routeLatLangs.size() > 0) {
                for (int i = 0; i < routeLatLangs.size(); i++) {
                    polyLineOptions.add(new LatLng(routeLatLangs.get(i).getRouteLatitude(), routeLatLangs.get(i).getRouteLogitude()));
                }

                googleMap.addPolyline(polyLineOptions);
                LatLng center = new LatLng(routeLatLangs.get(0).getRouteLatitude(), routeLatLangs.get(0).getRouteLogitude()); // center of the screen on your map
                CameraPosition cp = new CameraPosition.Builder().target(center).zoom(16).bearing(0).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));

            }
            addStopMarker();
        }

    }

    /**
     * Adds one marker per stop, titled with the stop name. Depot and school stops get their own
     * pins with no text, while other stops show their position in the list as a number. For stops
     * [depot, A, B, school], A is labelled "1" and B "2", because the index counts the depot too.
     */
    private void addStopMarker() {
        ArrayList<Integer> arrayListIcons = new ArrayList<Integer>();
        List<StopServer> stops = this.databaseHandler.getAllStop(Helper.loadSavedPreferenceInteger("routeId", KidStop.this));

        if (stops.size() > 0) {
            LatLng center = new LatLng(stops.get(0).getStopLatitude(), stops.get(0).getStopLongitude()); // center of the screen on your map
            CameraPosition cp = new CameraPosition.Builder().target(center).zoom(16).bearing(0).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            for (int i = 0; i < stops.size(); i++) {
                LatLng center2 = new LatLng(stops.get(i).getStopLatitude(), stops.get(i).getStopLongitude());
                BitmapDescriptor b;
                // The icon and text colour chosen for each stop type are the same for pickup and
                // other route types.
                if (Helper.loadSavedPreferenceString("routeType", KidStop.this).equalsIgnoreCase(Constant.pickUpRoute)) {
                    if (stops.get(i).getStopType() == Constant.STOP_TYPE_DEPO) {
                        arrayListIcons.add(R.drawable.depo);
                        // The list holds exactly one icon id per stop, in stop order, so index i
                        // always refers to the icon just added for stop i.
                        b = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(arrayListIcons.get(i), "", "#fc3600"));
                    } else if (stops.get(i).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                        arrayListIcons.add(R.drawable.school_pin);
                        b = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(arrayListIcons.get(i), "", "#fc3600"));
                    } else {
                        arrayListIcons.add(R.drawable.stoppin);
                        b = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(arrayListIcons.get(i), i + "", "#ffffff"));
                    }
                } else {

                    if (stops.get(i).getStopType() == Constant.STOP_TYPE_DEPO) {
                        arrayListIcons.add(R.drawable.depo);
                        b = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(arrayListIcons.get(i), "", "#fc3600"));
                    } else if (stops.get(i).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                        arrayListIcons.add(R.drawable.school_pin);
                        b = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(arrayListIcons.get(i), "", "#fc3600"));
                    } else {
                        arrayListIcons.add(R.drawable.stoppin);
                        b = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(arrayListIcons.get(i), i + "", "#ffffff"));
                    }
                }
                Drawable unknownImg = this.getResources().getDrawable(arrayListIcons.get(i));
                unknownImg.setBounds(-unknownImg.getIntrinsicWidth() / 2, -unknownImg.getIntrinsicHeight(), unknownImg.getIntrinsicWidth() / 2, 0);

                googleMap.addMarker(new MarkerOptions().title(stops.get(i).getStopName())
                        .position(center2).icon(b));

            }
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void viewOnCLick() {

        // Switching views is subject to the same speed gate. The new view is saved as a
        // preference, so onCreate reopens the same view next time. A saved "map" switches to the
        // list, and every other value switches to the map.
        if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", KidStop.this)) < (Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", KidStop.this)))) {
            if (Helper.loadSavedPreferenceString("view", KidStop.this).equalsIgnoreCase("map")) {
                Helper.savePreferenceString("view", "list", KidStop.this);

                studentViewLayout.setVisibility(View.VISIBLE);
                mapViewLayout.setVisibility(View.GONE);
                showMapstudent.setText(databaseHandler.getTextForLabel(Constant.languageId, "mapview"));
                showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gps, 0, 0, 0);
            } else {
                Helper.savePreferenceString("view", "map", KidStop.this);
                studentViewLayout.setVisibility(View.GONE);
                mapViewLayout.setVisibility(View.VISIBLE);
                showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listicon, 0, 0, 0);

                showMapstudent.setText(databaseHandler.getTextForLabel(Constant.languageId, "students"));

            }
        } else {
            Helper.showCustomAlertForInternet(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "stopbus"));
        }
    }

    public void onStartTrip() {
        // Saves autoBusStart = 1 before StartBus runs, recording that the trip was started from
        // this screen.
        Helper.savePreferenceInteger("autoBusStart", 1, KidStop.this);
        new StartBus(this, KidStop.this).execute();

    }


    public void checkService() {
        // Starting services that are already running just sends them another start command;
        // onResume calls this on every resume.
        startService(new Intent(this, PushLocation.class));
        startService(new Intent(this, StudentDetection.class));
    }


    private void showAdapter() {
        // The Thread here is used only as a Runnable: the Handler runs its run method on the main
        // thread after 1 ms, which is why setting adapters on the list views is allowed. New
        // adapters are created on every call.
        new Handler().postDelayed(new Thread() {
            public void run() {
                StudentAdapter studentAdapter = new StudentAdapter(KidStop.this);
                studentListView.setAdapter(studentAdapter);
                StopAdapter stopAdapter = new StopAdapter(KidStop.this);
                stopListView.setAdapter(stopAdapter);


            }
        }, 1);
    }

    /**
     * Adapters are rebuilt and both services started on every resume. An entry for this activity
     * is added to Constant.opendActivity only while the list does not hold it yet.
     */
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        showAdapter();
        checkService();

        // Publishes this activity as the current one in Constant so other components act on this
        // screen.
        Constant.activity = KidStop.this;
        Constant.context = KidStop.this;
        mapView.onResume();

        Helper.savePreferenceString("openActivity", "KidStop", KidStop.this);
        if (!Constant.opendActivity.contains(KidStop.this)) Constant.opendActivity.add(KidStop.this);
        // Leftover detections are resent only when Constant.isSendingTrue is set, and
        // checkIfDataRemaining clears the flag so this happens once per set.
        if (Constant.isSendingTrue) {
            checkIfDataRemaining();
        }


    }

    protected void onPause() {
        super.onPause();
        isActivityRunning = false;
        mapView.onPause();

    }

    private void ConfirmationStopBus(String message) {
        dialogPreview = new Dialog(KidStop.this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);

        // Copies the window's current attributes, then widens the dialog to full width with a 0.8
        // dim; these are applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;

        dialogPreview.setCancelable(false);
        TextView title1 = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout deleteLayout = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancelLayout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);
        title1.setTextSize(30);
        title1.setText(databaseHandler.getTextForLabel(Constant.languageId, "stopTripMsg").replaceAll("@schoolName", Constant.SCHOOL_NAME).replaceAll("@routeName", Constant.ROUTE_NAME).replaceAll("@shiftName", Constant.SHIFT_NAME));
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        title1.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);


        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a network connection nothing is stopped; a message is shown and the
                // dialog still closes.
                if (Helper.isNetworkAvailable(KidStop.this)) {

                    Helper.stopServiceBoth(KidStop.this);
                    Helper.savePreferenceString("isStopBusClicked", "YES", KidStop.this);


                    // send detected students still stored locally
                    if (databaseHandler.getDetectedStudent(Helper.loadSavedPreferenceInteger("routeId", KidStop.this)).size() > 0) {
                        // On pickup routes, detected students still stored locally are sent
                        // through the check-in service before the trip-stop request.
                        if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
                            Helper.callCheckInService(KidStop.this);
                        }
                    }

                    // StopTrip runs 200 ms later on the main thread, after the services have been
                    // told to stop and the check-in call has been issued. Mode 1 is passed to the
                    // task.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            new StopTrip(activity, context, 1).execute();

                        }
                    }, 200);

                } else {
                    Helper.Confirmation(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, KidStop.this);
                }

                dialogPreview.dismiss();
            }
        });

        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);


    }

    private void ConfirmationStartBus(String message) {
        // Any dialog still open from an earlier prompt is closed before the shared reference is
        // replaced.
        if (dialogPreview != null) {
            dialogPreview.dismiss();
        }
        dialogPreview = new Dialog(KidStop.this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;

        dialogPreview.setCancelable(false);


        TextView title1 = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout deleteLayout = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancelLayout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);
        title1.setTextSize(30);
        title1.setText(databaseHandler.getTextForLabel(Constant.languageId, "startTripMsg").replaceAll("@schoolName", Constant.SCHOOL_NAME).replaceAll("@routeName", Constant.ROUTE_NAME).replaceAll("@shiftName", Constant.SHIFT_NAME));
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        title1.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);

        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogPreview.dismiss();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The trip starts only with a network connection; otherwise an internet message is
                // shown. The dialog closes in both cases.
                if (Helper.isNetworkAvailable(KidStop.this)) {
                    onStartTrip();

                } else {
                    Helper.Confirmation(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, KidStop.this);
                }

                dialogPreview.dismiss();
            }
        });

        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);


    }

    private void ConfirmationForCheckIngOutStudent(List<StudentNotCheckedOut> kidNotCheckedOutList, int stopTripOrNot) {
        dialogPreview = new Dialog(KidStop.this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;

        dialogPreview.setCancelable(false);
        TextView title1 = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout deleteLayout = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancelLayout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);
        title1.setTextSize(30);
        title1.setText(databaseHandler.getTextForLabel(Constant.languageId, "confirmStudentCheckout").replaceAll("@numberOfKids", "" + kidNotCheckedOutList.size()));
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        title1.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);


        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogPreview.dismiss();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Helper.isNetworkAvailable(KidStop.this)) {

                    if (stopTripOrNot == 1) {
                        Helper.stopServiceBoth(KidStop.this);
                        Helper.savePreferenceString("isStopBusClicked", "YES", KidStop.this);
                    } else {
                        Helper.setStudentAdapter(context);
                    }
                    new LastStopCheckOut(KidStop.this, KidStop.this, kidNotCheckedOutList, stopTripOrNot).execute();

                } else {
                    Helper.Confirmation(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, KidStop.this);
                }

                dialogPreview.dismiss();
            }
        });

        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);


    }

    @Override
    public void onBackPressed() {
        // Back navigation works only when the trip has not started; during a trip the press is
        // consumed and the screen stays open.
        if (!Helper.loadSavedPreferenceString("isBuStarted", KidStop.this).equalsIgnoreCase("YES")) {
            Constant.opendActivity.remove(KidStop.this);
            callHome();
        }


    }

    /**
     * Removes this activity's Constant.opendActivity entry, if it is still there, before
     * finishing.
     */
    public void callHome() {
        Intent intent = new Intent(KidStop.this, Home.class);
        // Home is opened with timerStatus set to false, and this activity finishes so it is not
        // left behind.
        intent.putExtra("timerStatus", false);
        startActivity(intent);
        Constant.opendActivity.remove(KidStop.this);
        finish();
    }

    /**
     * Moves a marker linearly to toPosition over 2000 ms, re-posting itself every 16 ms. The
     * camera follows each frame with a 100 ms animation. For example, at 1000 ms t is 0.5 and the
     * marker sits midway between the two points. Once t reaches 1, the marker is hidden or shown
     * according to hideMarker.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        // The start position is passed through a screen projection and back, so it is the
        // on-screen point nearest the marker's position.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;

        final Interpolator interpolator = new LinearInterpolator();


        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)), 100, null);

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Draws text onto a copy of a drawable and returns the bitmap used as a marker icon. The copy
     * is made mutable because a Canvas can only draw into a mutable bitmap. The text colour is
     * given as a hex string and parsed by Color.parseColor.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text, String color) {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(color));
        paint.setTextAlign(Paint.Align.CENTER);
        // The text starts at 20 dp and drops to 13 dp when its width reaches within 5 px of the
        // bitmap width.
        paint.setTextSize(convertToPixels(KidStop.this, 20));
        paint.setTypeface(Typeface.create(avenir, Typeface.BOLD));

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bm);

        //If the text is bigger than the canvas , reduce the font size
        if (textRect.width() >= (canvas.getWidth() - 5))
            paint.setTextSize(convertToPixels(KidStop.this, 13));

        //Calculate the positions

        int xPos = (canvas.getWidth()) - 14;

        // Subtracting the mean of descent and ascent centres the text vertically on height / 2.7.
        // For an 80 px pin, 80 / 2.7 is about 29.6; with ascent -30 and descent 8 it becomes 29.6
        // + 11 = 40.6, drawn at 40.
        double yPos = canvas.getHeight() / (2.7);

        yPos -= ((paint.descent() + paint.ascent()) / 2);

        canvas.drawText(text, xPos, (int) yPos, paint);

        return bm;
    }

    /**
     * Converts dp to whole pixels by rounding dp × density. At density 2.0, 20 dp gives 40.5,
     * truncated to 40; at density 2.75, 13 dp gives 36.25, truncated to 36. The result is returned
     * as a float for Paint.
     */
    private float convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        return (int) ((nDP * conversionScale) + 0.5f);

    }

    @Override
    public void onInit(final int initStatus) {


        // Configures the engine on a background thread. It asks for Dutch (nl-NL) and falls back
        // to US English if the voice data is missing or unsupported. Speech rate and pitch are set
        // to 1 either way. An initialisation error shows the localized "ttsFailed" message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (initStatus == TextToSpeech.SUCCESS) {
                    int result = myTTS.setLanguage(new Locale("nl", "NL"));
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        myTTS.setLanguage(Locale.US);
                        myTTS.setSpeechRate(1);

                        myTTS.setPitch(1.0f);


                    } else {
                        myTTS.setLanguage(new Locale("nl", "NL"));


                        myTTS.setSpeechRate(1);
                        myTTS.setPitch(1.0f);

                    }
                } else if (initStatus == TextToSpeech.ERROR) {
                    Helper.showCustomAlertForInternet(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "ttsFailed"));
                }

            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A passing data check creates the engine with this activity as the init listener, so
        // onInit runs next. Any other result opens the platform's voice-data installer, and myTTS
        // stays null.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //the user has the necessary data - create the TTS
                myTTS = new TextToSpeech(getApplicationContext(), this);


            } else {
                //no data - install it now
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void speakWords(final String speech) {
        new Handler().postDelayed(new Thread() {
            public void run() {
                if (myTTS != null) {
                    try {
                        myTTS.speak(speech, TextToSpeech.QUEUE_ADD, null);
                        try {

                            myTTS.playSilentUtterance(Helper.loadSavedPreferenceInteger("voiceCalloutDelay",KidStop.this), TextToSpeech.QUEUE_ADD, null);
                        } catch (NoSuchMethodError e) {

                        }

                    } catch (Exception e) {
                    }
                }
            }
        }, 1);

    }


    @Override
    protected void onDestroy() {
        // Releases what onCreate set up: the map view, the speech engine, both services and the
        // two receivers. Unregistering a receiver that was never registered would throw, so
        // registration and removal stay paired between onCreate and onDestroy.
        super.onDestroy();
        mapView.onDestroy();
        if (myTTS != null) {
            myTTS.shutdown();

        }

        Helper.stopServiceBoth(KidStop.this);

        this.unregisterReceiver(broadcastReceiver);
        this.unregisterReceiver(broadcastReceiverCheckout);


    }

    private void routeMap() {

        // Like showAdapter, this posts to the main thread after 1 ms, so drawRouteMap touches the
        // map from the main thread.
        new Handler().postDelayed(new Thread() {
            public void run() {

                drawRouteMap();
            }
        }, 1);


    }


    @Override
    protected void onStop() {
        super.onStop();


    }

    /**
     * Clears the flag first so the resend happens at most once per time it is set. Detections
     * saved before a crash or kill are then sent through the check-in service if any exist for the
     * saved route.
     */
    private void checkIfDataRemaining() {
        // resend detections left over from a crash or kill
        Constant.isSendingTrue = false;
        if (databaseHandler.getDetectedStudentInCrashOrKilled(Helper.loadSavedPreferenceInteger("routeId", KidStop.this)).size() > 0) {
            Helper.callCheckInService(KidStop.this);
        }
    }


    /**
     * Runs MapsInitializer on a separate thread, and any exception is passed to
     * Helper.HandleException instead of propagating.
     */
    private void mapIntialize() {
        Runnable task = new Runnable() {
            public void run() {
                try {
                    MapsInitializer.initialize(KidStop.this);
                } catch (Exception e) {
                    Helper.HandleException(e, KidStop.this);
                }
            }
        };

        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * The map is stored statically so drawRouteMap, posted from here, can use it.
     * setMyLocationEnabled throws SecurityException without location permission.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        KidStop.googleMap = googleMap;

        // Enables the map toolbar and zoom controls and hides the compass before the route is
        // drawn.
        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        routeMap();
        googleMap.setMyLocationEnabled(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


}
