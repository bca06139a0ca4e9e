/*
 * Lists the driver's routes from the database handler, showing either only the routes whose shift
 * is current or all of them. onCreate picks orientation and text size by device type, loads the
 * language id before any label lookup, builds the header, then calls showAdapter. The saved
 * integer "showCurentRoute" is the shared switch: onCreate resets it to 1, the showMoreRoute click
 * flips it, and showAdapter reads it to choose between the filtered list from showCurrentRoute and
 * the full list. The lifecycle methods keep the static isHomeVisible flag and
 * Constant.opendActivity in step with the screen.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.LogoutAsynTask;

import Model.RouteInfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Home extends AppCompatActivity {
    private Context context;
    ListView Route_list = null;
    /**
     * routeInfo is replaced in showAdapter by the list db.getAllRouteInfo returns.
     * showCurrentrouteList is filled only by showCurrentRoute and cleared at the start of each
     * refresh, so it never carries routes from a previous pass.
     */
    List<RouteInfo> routeInfo = new ArrayList<>(), showCurrentrouteList = new ArrayList<>();
    TextView schoolName, routeName, shiftName, select, showMoreRoute, noCurrentRoute;
    private Typeface avenir;
    /**
     * Static, so other classes can read it without a reference to this activity. It is true
     * between onResume and onPause.
     */
    public static boolean isHomeVisible;
    DatabaseHandler db;
    private Activity _act;
    LinearLayout listLayout;
    RelativeLayout routeFound, routeNotFound;
    TextView noRoute;
    /**
     * The default of 26 is always overwritten in onCreate: 26 on tablets, 20 otherwise.
     * setTextSize(float) takes scaled pixels.
     */
    float textSize = 26;
    /**
     * Read from the launching intent's "timerStatus" extra, false if absent. It is handed to every
     * RouteAdapter built here.
     */
    boolean timerStatus;
    int index = -1;
    int languageId = -1;
    String languageName = null;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(this, false);
        if (Helper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            textSize = 26;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            textSize = 20;
        }

        setContentView(R.layout.home);
        context = this;
        _act = Home.this;

        // Must run before the label lookups below and in setHeading, which all pass
        // Constant.languageId.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", context);
        db = Helper.getDataBaseHandlerObject(context);
        // Resets the switch on each creation, so the first showAdapter call shows current routes
        // and the first tap on showMoreRoute switches to the full list.
        Helper.savePreferenceInteger("showCurentRoute", 1, context);

        timerStatus = getIntent().getBooleanExtra("timerStatus", false);
        Route_list = (ListView) findViewById(R.id.route_list);
        avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        schoolName = (TextView) findViewById(R.id.school_name);
        routeName = (TextView) findViewById(R.id.route_name);
        shiftName = (TextView) findViewById(R.id.shift_name);
        select = (TextView) findViewById(R.id.select_name);
        noRoute = (TextView) findViewById(R.id.noroute);
        showMoreRoute = (TextView) findViewById(R.id.showmoreroute);
        noCurrentRoute = (TextView) findViewById(R.id.nocurrentroute);
        routeFound = (RelativeLayout) findViewById(R.id.routefound);
        routeNotFound = (RelativeLayout) findViewById(R.id.routenotfound);
        listLayout = (LinearLayout) findViewById(R.id.routelistlayout);
        // Any exception from a lookup is swallowed. Labels after the failing one are not set and
        // keep the text the layout gives them.
        try {
            schoolName.setText(db.getTextForLabel(Constant.languageId, "school"));
            routeName.setText(db.getTextForLabel(Constant.languageId, "route"));
            shiftName.setText(db.getTextForLabel(Constant.languageId, "shift"));
            select.setText(db.getTextForLabel(Constant.languageId, "select"));
            showMoreRoute.setText(db.getTextForLabel(Constant.languageId, "showmoreroute"));
            noCurrentRoute.setText(db.getTextForLabel(Constant.languageId, "current"));
        } catch (Exception e) {
        }

        schoolName.setTypeface(avenir);
        routeName.setTypeface(avenir);
        shiftName.setTypeface(avenir);
        select.setTypeface(avenir);
        showMoreRoute.setTypeface(avenir);
        noCurrentRoute.setTypeface(avenir);
        schoolName.setTextSize(textSize);
        routeName.setTextSize(textSize);
        shiftName.setTextSize(textSize);
        select.setTextSize(textSize);
        noCurrentRoute.setTextSize(textSize);
        showMoreRoute.setTextSize(textSize);
        noCurrentRoute.setTextColor(Color.parseColor("#ffffff"));

        Constant.isSendingTrue = true;
        // Both calls rely on the views found above; showAdapter also needs db and context set.
        setHeading();
        showAdapter();
        Helper.stopServiceBoth(context);
        showMoreRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is saved before showAdapter because showAdapter reads it.
                // Example: the value is 1 at start, so a tap saves 0, shows every route and
                // relabels the button with "showcurrentroute"; the next tap restores 1.
                if (Helper.loadSavedPreferenceInteger("showCurentRoute", context) == 1) {
                    Helper.savePreferenceInteger("showCurentRoute", 0, context);
                    showAdapter();
                    showMoreRoute.setText(db.getTextForLabel(Constant.languageId, "showcurrentroute"));
                } else {
                    Helper.savePreferenceInteger("showCurentRoute", 1, context);
                    showAdapter();
                    showMoreRoute.setText(db.getTextForLabel(Constant.languageId, "showmoreroute"));

                }
            }
        });
        Helper.HeightOfScreen(_act);
    }


    //--------------------------------- Setting header -------------------------------------
    private void setHeading() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar's top padding is the value Helper.getStatusBarHeight returns, so the header
        // content sits below the status bar while the bar behind it is transparent.
        toolbar.setPadding(0, Helper.getStatusBarHeight(context), 0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // "#00000000" has zero alpha, so the action bar background is fully transparent.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // setDisplayOptions(int) replaces the whole option set, so after this only the custom view
        // is shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View customNav = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_text, null);
        getSupportActionBar().setCustomView(customNav);
        actionBar.setCustomView(customNav);

        TextView time, back, logout, version, changeLanguage;
        TextView driver_name;
        RelativeLayout headerlayout;
        time = (TextView) customNav.findViewById(R.id.text_date);
        back = (TextView) customNav.findViewById(R.id.back);
        driver_name = (TextView) customNav.findViewById(R.id.driver_name);
        logout = (TextView) customNav.findViewById(R.id.logout);
        changeLanguage = (TextView) customNav.findViewById(R.id.changeLanguage);
        version = (TextView) customNav.findViewById(R.id.version);
        headerlayout = (RelativeLayout) customNav.findViewById(R.id.homeheader);
        // Tablets get a half-transparent black header with white text; phones get a light header
        // with grey text (see the colors set further down).
        if (Helper.isTablet(context)) {
            headerlayout.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            headerlayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }


        // The time is formatted once, with the default locale, when setHeading runs; it is not
        // refreshed while the screen stays open.
        time.setText(new SimpleDateFormat("EEE, d MMM, hh:mm aa").format(new Date()));
        driver_name.setText(Helper.loadSavedPreferenceString("driverName", context));
        back.setText(Html.fromHtml(Constant.headerStr));
        back.setVisibility(View.INVISIBLE);
        version.setText(Helper.replaceAppVersion(Home.this));
        version.setVisibility(View.INVISIBLE);

        // Falls back to the English word when no label is stored for the current language.
        if (db.getTextForLabel(Constant.languageId, "logout") != null) {
            logout.setText(db.getTextForLabel(Constant.languageId, "logout"));
        } else {
            logout.setText("Logout");
        }
        changeLanguage.setText(Helper.loadSavedPreferenceString("languageName", context));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on every click because an AsyncTask instance can be
                // executed only once.
                new LogoutAsynTask(_act, context).execute();

            }
        });
        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChooseLanguage(context, _act).showDialog();
            }
        });


        time.setTypeface(avenir);
        logout.setTypeface(avenir);
        back.setTypeface(avenir);
        version.setTypeface(avenir);
        changeLanguage.setTypeface(avenir);
        driver_name.setTypeface(avenir);
        if (Helper.isTablet(context)) {
            logout.setPadding(0, 0, 20, 0);
            changeLanguage.setPadding(20, 0, 0, 0);
            time.setVisibility(View.VISIBLE);
            logout.setTextSize(22);
            changeLanguage.setTextSize(22);
            back.setTextSize(25);
            driver_name.setTextSize(17);

            version.setTextColor(Color.parseColor("#ffffff"));
            driver_name.setTextColor(Color.parseColor("#ffffff"));
            changeLanguage.setTextColor(Color.parseColor("#ffffff"));
            logout.setTextColor(Color.parseColor("#ffffff"));


        } else {
            logout.setPadding(0, 0, 20, 0);
            changeLanguage.setPadding(20, 0, 0, 0);
            time.setVisibility(View.GONE);
            logout.setTextSize(18);
            changeLanguage.setTextSize(18);
            back.setTextSize(20);
            driver_name.setTextSize(17);

            version.setTextColor(Color.parseColor("#888888"));
            driver_name.setTextColor(Color.parseColor("#888888"));
            changeLanguage.setTextColor(Color.parseColor("#888888"));
            logout.setTextColor(Color.parseColor("#888888"));

        }

        // Only valid after setCustomView, which makes the toolbar the parent. Zero content insets
        // let the custom view use the full toolbar width.
        Toolbar parent = (Toolbar) customNav.getParent();
        parent.setContentInsetsAbsolute(0, 0);


    }
    //--------------------------------- Setting header Ends-------------------------------------

    private void showAdapter() {
        routeInfo.clear();
        showCurrentrouteList.clear();
        routeInfo = Home.this.db.getAllRouteInfo();
        // An empty route table hides the toggle and shows the no-route panel instead of the list.
        if (routeInfo.size() > 0) {
            routeFound.setVisibility(View.VISIBLE);
            routeNotFound.setVisibility(View.GONE);
            if (Helper.loadSavedPreferenceInteger("showCurentRoute", context) == 1) {
                showCurrentRoute();
            } else {
                listLayout.setVisibility(View.VISIBLE);
                noCurrentRoute.setVisibility(View.GONE);
                RouteAdapter adapter = new RouteAdapter(_act, context, routeInfo, timerStatus);
                Route_list.setAdapter(adapter);
            }
        } else {
            showMoreRoute.setVisibility(View.GONE);
            routeFound.setVisibility(View.GONE);
            routeNotFound.setVisibility(View.VISIBLE);
            // Unlike the other labels, this message is fixed English text, not looked up by
            // language id.
            noRoute.setText("Currently there is no route.");
            noRoute.setTextSize(20);
            noRoute.setTextColor(Color.parseColor("#ffffff"));
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        isHomeVisible = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        isHomeVisible = true;
        // This activity is added once, however often it resumes; pressing back removes it.
        if (!Constant.opendActivity.contains(_act)) Constant.opendActivity.add(_act);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which by default finishes the activity, so the list no
        // longer holds it once it leaves.
        Constant.opendActivity.remove(_act);

    }


    public void showCurrentRoute() {
        for (int i = 0; i < routeInfo.size(); i++) {
            // The current time is fetched again for each route, so a slow loop compares later
            // routes against a slightly later time.
            String currentTime = Helper.getCurrentTimeInLocalFormat();
            String startTime = routeInfo.get(i).getShiftStartTime();
            String endtTime = routeInfo.get(i).getShiftEndTime();
            // Math.abs makes the difference count whether now is before or after the boundary. A
            // route is kept when it is strictly under the saved "startTimeDifference" or
            // "endTimeDifference" value, or when now lies inside the shift. Example: with a saved
            // startTimeDifference of 30 and a difference of 20 from the start, the route is kept
            // even though the shift has not begun.
            long startTimeDifference = Math.abs(Helper.getDiffernceBetweenTimeStartEndRoute(currentTime, startTime));
            long endTimeDifference = Math.abs(Helper.getDiffernceBetweenTimeStartEndRoute(currentTime, endtTime));
            if (startTimeDifference < Helper.loadSavedPreferenceInteger("startTimeDifference", context) || endTimeDifference < Helper.loadSavedPreferenceInteger("endTimeDifference", context) ||
                    timeBetweenStartAndEndTime(startTime, endtTime, currentTime)) {
                showCurrentrouteList.add(routeInfo.get(i));
            }
        }
        // When nothing matches, the list layout is hidden and the "current" message shown instead,
        // but the toggle stays visible so the full list can still be opened.
        if (showCurrentrouteList.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            noCurrentRoute.setVisibility(View.GONE);
            showMoreRoute.setVisibility(View.VISIBLE);
            RouteAdapter adapter = new RouteAdapter(_act, context, showCurrentrouteList, timerStatus);
            Route_list.setAdapter(adapter);
        } else {
            listLayout.setVisibility(View.GONE);
            noCurrentRoute.setVisibility(View.VISIBLE);
            showMoreRoute.setVisibility(View.VISIBLE);
        }
        // If the filter kept every route, the full list would add nothing, so the toggle is
        // hidden.
        if (showCurrentrouteList.size() == routeInfo.size()) {
            showMoreRoute.setVisibility(View.GONE);
        }

    }


    /**
     * All three strings are parsed with "HH:mm:ss" onto the same epoch day, so only the time of
     * day is compared. The bounds are exclusive: a time equal to the start or end gives false. A
     * shift such as 22:00:00 to 02:00:00 gives false for every time, since its end parses earlier
     * than its start. If any string fails to parse, the ParseException is printed and the method
     * returns false, so that route can then match only through the difference thresholds.
     */
    public boolean timeBetweenStartAndEndTime(String shiftStartTime, String shiftEndTime, String systemTime) {
        final String OLD_FORMAT = "HH:mm:ss";

        boolean timeBetweenStartEndTime = false;

        try {
            final SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
            final Date realStartTimeOfShift = sdf.parse(shiftStartTime);
            final Calendar cal2 = Calendar.getInstance();
            cal2.setTime(realStartTimeOfShift);

            final SimpleDateFormat sdf1 = new SimpleDateFormat(OLD_FORMAT);
            final Date shiftEndTimeInDate = sdf1.parse(shiftEndTime);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(shiftEndTimeInDate);
            cal1.add(Calendar.DATE, 0);

            final SimpleDateFormat d = new SimpleDateFormat(OLD_FORMAT);
            final Date currentTime = d.parse(systemTime);
            Calendar cal3 = Calendar.getInstance();
            cal3.setTime(currentTime);
            cal3.add(Calendar.DATE, 0);


            Date x = cal3.getTime();
            if (x.after(cal2.getTime()) && x.before(cal1.getTime())) {
                //checks whether the current time lies between shift start and end time
                timeBetweenStartEndTime = true;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeBetweenStartEndTime;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerStatus = true;

    }

}
