/*
 * Shows a route on a Google map. Once the map is ready, it draws the route's stored points as a
 * grey line, adds a pin for each stop, and turns on the device-location layer when a location
 * permission is held. The map, context and running flag are static fields, shared by every
 * instance. The flag is set in onResume and cleared in onPause, and it gates the delayed "view"
 * preference write. onPause stores "list" and "default" as the view and open activity.
 * animateMarker slides a given marker to a new spot while the camera follows it.
 */
package garrivel.dex.com.garrivel_driver;

import Model.RouteLatLangServer;
import Model.StopServer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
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

public class MobileMap extends AppCompatActivity implements OnMapReadyCallback {

    private Activity activity;
    private MapView mapView;
    /**
     * Static and shared by every instance. It is set in onMapReady and set to null in onPause and
     * onDestroy, so drawRouteMap and the camera step in animateMarker check it for null first.
     */
    static GoogleMap googleMap;
    static Context context;
    private DatabaseHandler databaseHandler;
    private Typeface avenir;
    /**
     * True from onResume until onPause. The delayed task in onResume reads it to decide whether
     * the map view is still shown.
     */
    static boolean isMobileMapIsRunning;
    TextView back;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_map);
        Helper.setStatusBarColor(this, false);
        avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        // Set before the database handler and setHeading, which both read context.
        context = this;
        activity = this;
        Constant.activity = this;
        databaseHandler = Helper.getDataBaseHandlerObject(context);

        mapView = (MapView) findViewById(R.id.mobileMapView);

        // MapView needs the activity's lifecycle calls passed on to it, and onCreate, with the
        // saved state, must come first.
        mapView.onCreate(savedInstanceState);


        mapView.onResume();

        // onMapReady is called later with the map, and nothing is drawn until then.
        mapView.getMapAsync(this);
        setHeading();

        // back is only assigned inside setHeading, so this line must follow setHeading or back
        // would be null.
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setHeading() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
        // Top padding equal to the status bar height keeps the toolbar's contents out from under
        // the status bar.
        toolbar.setPadding(0, Helper.getStatusBarHeight(context), 0,0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // An alpha of 0x80 over black gives a half-transparent bar over the map.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.kid_header, null);

        getSupportActionBar().setCustomView(v);
        actionBar.setCustomView(v);
        back = (TextView) v.findViewById(R.id.back);
        back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backroute, 0, 0, 0);
        // Only tablets swap the back label for the localized "backToTrip" text from the database;
        // phones keep the layout's text.
        if (Helper.isTablet(context)) {
            back.setText(databaseHandler.getTextForLabel(Constant.languageId, "backToTrip"));
        }

        TextView company_name = (TextView) v.findViewById(R.id.company_name);
        TextView version = (TextView) v.findViewById(R.id.version);
        version.setTypeface(avenir);
        version.setText(Helper.replaceAppVersion(context));
        company_name.setText(Html.fromHtml(Constant.headerStr));
        company_name.setVisibility(View.VISIBLE);
        company_name.setTypeface(avenir);
        back.setTypeface(avenir);
        ((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isMobileMapIsRunning = true;
        // The Thread is never started and only serves as a Runnable. run executes on the main
        // thread after 2000 ms, and saves "map" only if the screen is still shown.
        new Handler().postDelayed(new Thread() {
            @Override
            public void run() {
                if (isMobileMapIsRunning) Helper.savePreferenceString("view", "map", MobileMap.this);
            }
        }, 2000);
        Helper.savePreferenceString("openActivity", "MobileMap", this);
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isMobileMapIsRunning = false;
        // Leaving the screen records the list view and resets the open activity, replacing what
        // onResume stored.
        Helper.savePreferenceString("view", "list", this);
        Helper.savePreferenceString("openActivity", "default", this);
        try {
            if (googleMap != null) {
                // With the static map set to null, a drawRouteMap task that runs after the pause
                // does nothing.
                googleMap = null;
            }

            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (googleMap != null) {
                googleMap = null;
            }
            if (mapView != null) {
                mapView.onDestroy();
            }
            // Clears the static context only while it still points to this instance, so a newer
            // MobileMap that already replaced it keeps its own.
            if (context == this) {
                context = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        googleMap = mMap;
        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // The route is drawn 1 ms later on the main thread, once the map is here.
        routeMap();
        // The location layer needs fine or coarse location. With neither granted the method
        // returns, and the map shows only the route and stops.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void routeMap() {
        new Handler().postDelayed(new Thread() {
            @Override
            public void run() {
                drawRouteMap();
            }
        }, 1);
    }

    private void drawRouteMap() {
        // Does nothing when onPause or onDestroy cleared the map before this posted task ran.
        if (googleMap != null) {

            ArrayList<Object> routePoints = new ArrayList<>();
            // Route points come from the local database for Constant.ROUTE_ID, while addStopMarker
            // reads stops for the saved "routeId" preference.
            List<RouteLatLangServer> servers = databaseHandler.getAllRouteLatLang(Constant.ROUTE_ID);

            PolylineOptions polylineOptions = new PolylineOptions().
                    width(15).color(Color.parseColor("#555555"));
            // With no stored points there is no line and no camera move, but the stops are still
            // drawn below.
            if (servers.size() > 0) {
                for (int z = 0; z < servers.size(); z++) {
                    polylineOptions.add(new LatLng(servers.get(z).getRouteLatitude(), servers.get(z).getRouteLogitude()));
                }

                googleMap.addPolyline(polylineOptions);
                // Centres the camera on the first route point at zoom 16, facing north (bearing
                // 0).
                LatLng firstLatLng = new LatLng(servers.get(0).getRouteLatitude(), servers.get(0).getRouteLogitude());
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(firstLatLng)
                        .zoom(16)
                        .bearing(0)
                        .build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }


            // Stops are added after the route, so their camera move to the first stop is issued
            // after the one above.
            addStopMarker();
        }


    }

    private void addStopMarker() {
        MarkerOptions myMarkerOptions = new MarkerOptions();
        ArrayList<Integer> resImage = new ArrayList<>();
        BitmapDescriptor icon = null;
        String routeType;
        List<StopServer> stopServers = databaseHandler.getAllStop(Helper.loadSavedPreferenceInteger("routeId", context));

        // With no stops there are no pins and no second camera move, so the route's camera move
        // stands.
        if (stopServers.size() > 0) {
            LatLng firstStopLatLng = new LatLng(stopServers.get(0).getStopLatitude(), stopServers.get(0).getStopLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(firstStopLatLng)
                    .zoom(16)
                    .bearing(0)
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // One MarkerOptions is reused. Title, position and icon are all set again on each pass
            // before addMarker, so each marker takes this stop's values.
            for (int s = 0; s < stopServers.size(); s++) {
                LatLng latLng = new LatLng(stopServers.get(s).getStopLatitude(), stopServers.get(s).getStopLongitude());

                // 2901 is a depot stop, 2903 a school stop
                routeType = Helper.loadSavedPreferenceString("routeType", context);
                // In both route types the pin follows the stop type: depot and school pins get no
                // text, and other stops get their index s drawn in white. resImage gains exactly
                // one entry per pass, so resImage.get(s) is the drawable just added.
                if (routeType.equalsIgnoreCase(Constant.pickUpRoute)) {
                    if (stopServers.get(s).getStopType() == Constant.STOP_TYPE_DEPO) {
                        resImage.add(R.drawable.depo);
                        icon = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(resImage.get(s), "", "#fc3600"));
                        myMarkerOptions.title(stopServers.get(s).getStopName());
                    } else if (stopServers.get(s).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                        resImage.add(R.drawable.school_pin);
                        icon = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(resImage.get(s), "", "#fc3600"));
                        myMarkerOptions.title(stopServers.get(s).getStopName());
                    } else {
                        resImage.add(R.drawable.stoppin);
                        // s counts every stop in the list, depots and schools included. If stop 0
                        // is a depot, the next plain stop is labelled "1".
                        icon = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(resImage.get(s), s + "", "#ffffff"));
                        myMarkerOptions.title(stopServers.get(s).getStopName());
                    }
                } else {
                    if (stopServers.get(s).getStopType() == Constant.STOP_TYPE_DEPO) {
                        resImage.add(R.drawable.depo);
                        icon = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(resImage.get(s), "", "#fc3600"));

                        myMarkerOptions.title(stopServers.get(s).getStopName());
                    } else if (stopServers.get(s).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                        resImage.add(R.drawable.school_pin);
                        icon = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(resImage.get(s), "", "#fc3600"));
                        myMarkerOptions.title(stopServers.get(s).getStopName());
                    } else {
                        resImage.add(R.drawable.stoppin);
                        icon = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(resImage.get(s), s + "", "#ffffff"));
                        myMarkerOptions.title(stopServers.get(s).getStopName());
                    }
                }

                Drawable myDrawable = context.getResources().getDrawable(resImage.get(s));

                myDrawable.setBounds(
                        -myDrawable.getIntrinsicWidth() / 2,
                        -myDrawable.getIntrinsicHeight(),
                        myDrawable.getIntrinsicWidth() / 2,
                        0);

                myMarkerOptions.position(latLng);
                myMarkerOptions.icon(icon);

                googleMap.addMarker(myMarkerOptions);

            }
        }
    }

    /**
     * Draws text onto a copy of a drawable's bitmap and returns it for use as a marker icon. The
     * decoded bitmap is copied as mutable ARGB_8888 because a Canvas can only draw into a mutable
     * bitmap. Empty text draws nothing, so depot and school pins stay plain.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text, String color) {

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), drawableId)
                .copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(color));
        paint.setTextAlign(Paint.Align.CENTER);
        // Text starts at 20 dp, turned into pixels with the screen density.
        paint.setTextSize(convertToPixels(context, 20));
        paint.setTypeface(Typeface.create(avenir, Typeface.BOLD));
        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bm);
        // shrink the text when it does not fit the pin
        if (textRect.width() >= (canvas.getWidth() - 5))
            paint.setTextSize(convertToPixels(context, 13));

        //Calculate the positions
        int xPos = (canvas.getWidth() - 14);
        // With centre alignment, x = width - 14 puts the middle of the text 14 px from the right
        // edge. ascent is negative, so subtracting (descent + ascent) / 2 centres the glyphs on
        // height / 2.7. For example, height 100, ascent -15 and descent 4 give (int)(37.04 + 5.5)
        // = 42.
        int yPos = (int) (canvas.getHeight() / 2.7 - (paint.descent() + paint.ascent()) / 2);

        canvas.drawText(text, xPos, yPos, paint);

        return bm;
    }


    /**
     * Multiplies dp by the density and rounds to the nearest whole pixel, then returns that as a
     * float. At density 2.0, 20 dp gives (int)(40.5) = 40; at 1.5, 13 dp gives (int)(20.0) = 20.
     */
    private float convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        return (int) ((nDP * conversionScale) + 0.5f);
    }

    /**
     * Moves the marker in a straight line in latitude and longitude, from its current spot to
     * toPosition, over 2000 ms. Steps are posted about every 16 ms on the calling thread's looper,
     * and the camera moves with each step. At the end the marker is hidden or shown according to
     * hideMarker. googleMap must not be null when this is called, because its projection is read
     * at once.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        System.out.println("animateMarker called");
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // The start point goes to a screen point and back, so it is the marker position as the
        // current projection maps it.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the fraction of the 2000 ms that has passed, which the linear interpolator
                // leaves as it is. At 500 ms, t = 0.25, so each coordinate is 0.25 of the target
                // plus 0.75 of the start.
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Checked on every step because onPause can set the static map to null
                // mid-animation.
                if (googleMap != null)
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)), 100, null);
                // The task posts itself again every 16 ms until t reaches 1, then stops and sets
                // the visibility.
                if (t < 1.0) {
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
}
