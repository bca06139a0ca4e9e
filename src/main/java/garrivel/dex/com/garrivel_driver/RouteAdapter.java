/*
 * Lists routes as rows of school, route and shift names, and starts trip loading for the chosen
 * one. Tapping a row while online calls sendData, which saves the route's names, ids and last sync
 * dates to preferences and then runs GetTripDetails. getView colours every row dark when
 * "isBuStarted" is YES. Otherwise, with auto selection on, it highlights rows whose shift start is
 * close to the current time. When that list holds exactly one such route and timerStatus is true,
 * a static CountDownTimer picks that route by itself if Home is visible when the timer ends.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.GetTripDetails;

import Model.RouteInfo;
import Model.RouteLatLangServer;
import Model.StopServer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RouteAdapter extends BaseAdapter {
    /**
     * Position of the last highlighted row bound; the auto-start timer reads it when it finishes.
     */
    int autoStartPosition=0;
    private Context ctx;
    Activity activity;
    /**
     * Set by the caller, and required to be true before getView may start the auto-start timer.
     */
    boolean timerStatus;
    private LayoutInflater mLayoutInflater;
    private Typeface avenir;
    /**
     * Holds only the holder of the row currently being bound; getView reassigns it on every call.
     */
    private MyViewHolder mViewHolder;
    DatabaseHandler databaseHandler;
    List<RouteInfo> routeInfo = null;
    /**
     * Static, so it is shared by all adapter instances; getView cancels the previous timer before
     * it creates another.
     */
    static CountDownTimer autoStartTimer;
    public RouteAdapter(Activity activity, Context ctx, List<RouteInfo> routeInfo, boolean timerStatus) {
        this.ctx = ctx;
        this.activity = activity;
        this.timerStatus = timerStatus;
        mLayoutInflater = LayoutInflater.from(ctx);
        avenir = Typeface.createFromAsset(ctx.getAssets(), "Avenir-Book.otf");
        this.routeInfo = new ArrayList<>();
        // The adapter keeps the caller's list object, and every lookup below goes through it by
        // position.
        this.routeInfo = routeInfo;

        databaseHandler = Helper.getDataBaseHandlerObject(ctx);
    }

    @Override
    public int getCount() {
        return routeInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from routeInfo by position; getItem returns null and getItemId
        // returns 0 for every row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to recycle; otherwise its MyViewHolder
        // is read back from the view's tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.route_row, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        mViewHolder.schoolNameRow.setText(routeInfo.get(position).getSchoolName());
        mViewHolder.routeNameRow.setText(routeInfo.get(position).getRouteName());
        mViewHolder.shiftNameRow.setText(routeInfo.get(position).getShiftName());

        // The listener is set again on every bind so that it captures this call's position. The
        // size check guards against a list that has shrunk since the row was bound.
        mViewHolder.mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Helper.isNetworkAvailable(ctx)) {
                    if (position < routeInfo.size()) {
                        sendData(position);
                    }
                } else {
                    Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"));
                }
            }
        });

        // A recycled row starts from the layout's colours, which the branches below may change.
        mViewHolder.mainBackground.setBackgroundColor(Color.parseColor("#ffffff"));
        mViewHolder.schoolNameRow.setTextColor(Color.parseColor("#212121"));
        mViewHolder.routeNameRow.setTextColor(Color.parseColor("#212121"));
        mViewHolder.shiftNameRow.setTextColor(Color.parseColor("#212121"));
        try {
            String currentTime = Helper.getCurrentTimeInLocalFormat();
            String startTime = routeInfo.get(position).getShiftStartTime();
            // checkDifference keeps only the sign bit, so it is nonzero just for negative values.
            // For example, -5 & Long.MIN_VALUE is Long.MIN_VALUE, while 5 gives 0. A negative
            // result is replaced by the result with the two times swapped.
            long diff = Helper.getDiffernceBetweenTimeStartEndRoute(currentTime, startTime);
            if (checkDifference(diff) != 0) {//if the difference is negative
                diff = Helper.getDiffernceBetweenTimeStartEndRoute(startTime, currentTime);
            }
            // A started bus overrides the time rules: odd rows use #5b5653, even rows use the
            // translucent #994d4c4b, and all text turns white.
            if (Helper.loadSavedPreferenceString("isBuStarted", ctx).equalsIgnoreCase("YES")) {

                if (position % 2 == 1) {
                    mViewHolder.mainBackground.setBackgroundColor(Color.parseColor("#5b5653"));
                } else {
                    mViewHolder.mainBackground.setBackgroundColor(Color.parseColor("#994d4c4b"));
                }

                mViewHolder.schoolNameRow.setTextColor(Color.parseColor("#ffffff"));
                mViewHolder.routeNameRow.setTextColor(Color.parseColor("#ffffff"));
                mViewHolder.shiftNameRow.setTextColor(Color.parseColor("#ffffff"));
            } else if (Helper.loadSavedPreferenceInteger("autoRouteSelectionFlag", ctx) == 1) {

                // Compared in the units returned by getDiffernceBetweenTimeStartEndRoute against
                // the saved allowance. Matching rows get orange text, and the last one bound
                // becomes autoStartPosition.
                if (diff < Helper.loadSavedPreferenceInteger("allowRouteSelectionBeforeTime", ctx)) {

                    autoStartPosition=position;
                    mViewHolder.mainBackground.setBackgroundColor(Color.parseColor("#ffffff"));
                    mViewHolder.schoolNameRow.setTextColor(Color.parseColor("#fc3600"));
                    mViewHolder.routeNameRow.setTextColor(Color.parseColor("#fc3600"));
                    mViewHolder.shiftNameRow.setTextColor(Color.parseColor("#fc3600"));

                    if (routeInfo.size()==1 && timerStatus) { //if auto route start is available
                        // The duration is the saved autoRouteSelectionTime in milliseconds. Ticks
                        // come every 1000 ms and are ignored. A new bind of the row, also by a new
                        // adapter, restarts the one timer instead of adding another.
                        if (autoStartTimer != null) {
                            autoStartTimer.cancel();
                        }
                        autoStartTimer = new CountDownTimer(Helper.loadSavedPreferenceInteger("autoRouteSelectionTime", ctx), 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                if(Home.isHomeVisible) {

                                    System.out.println("Route Info Size : " + routeInfo.size());
                                    // The size is checked again when the timer ends, because the
                                    // list may have changed while it ran; the route is started
                                    // only if one route remains and Home is still visible.
                                    if(autoStartPosition < routeInfo.size() && routeInfo.size() == 1) {
                                        sendData(autoStartPosition);
                                    }
                                }
                            }
                        }.start();
                    }
                }
            }
        } catch (Exception e) {
            int statusCode = Helper.HandleException(e, ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
        }
        return convertView;
    }


    /**
     * Saves the chosen route's names, type and ids to preferences, marks it with setDummyRoutes,
     * and records the latest stored route and stop dates. All of this is written before
     * GetTripDetails is started.
     */
    private void sendData(int position) {

        Helper.savePreferenceString("schoolName", routeInfo.get(position).getSchoolName(), ctx);
        Helper.savePreferenceString("routeName", routeInfo.get(position).getRouteName(), ctx);
        Helper.savePreferenceString("shiftName", routeInfo.get(position).getShiftName(), ctx);
        Helper.savePreferenceString("routeType", routeInfo.get(position).getRouteType(), ctx);
        Helper.savePreferenceInteger("schoolId", routeInfo.get(position).getSchoolId(), ctx);
        Helper.savePreferenceInteger("routeId", routeInfo.get(position).getRouteId(), ctx);
        Helper.savePreferenceInteger("shiftId", routeInfo.get(position).getShiftId(), ctx);
        Helper.setDummyRoutes(routeInfo.get(position).getRouteId());
        Helper.schoolRouteShiftName(ctx);


        // Only the first element of each list is read. An empty list stores the placeholder
        // "0000-00-00 00:00:00" in place of a date.
        List<RouteLatLangServer> routeLatLangServerList = databaseHandler.getLastRouteLatLangDate(routeInfo.get(position).getRouteId());

        List<StopServer> stopServerList = databaseHandler.getLastStopDate(routeInfo.get(position).getRouteId());

        if (routeLatLangServerList.size() > 0) {
            Helper.savePreferenceString("lastRouteDate", routeLatLangServerList.get(0).getDate(), ctx);
        } else {
            Helper.savePreferenceString("lastRouteDate", "0000-00-00 00:00:00", ctx);
        }

        if (stopServerList.size() > 0) {
            Helper.savePreferenceString("lastStopDate", stopServerList.get(0).getDate(), ctx);
        } else {
            Helper.savePreferenceString("lastStopDate", "0000-00-00 00:00:00", ctx);
        }

        new GetTripDetails(activity, ctx).execute();
    }

    private long checkDifference(long diff) {
        // Masking with Long.MIN_VALUE leaves only the sign bit: the result is 0 for zero and
        // positive values and Long.MIN_VALUE for negative ones.
        return (diff & Long.MIN_VALUE);
    }

    /**
     * Looks up a row's views once when it is inflated and sets the typeface on the three name
     * views, so recycled rows skip both steps.
     */
    private class MyViewHolder {
        TextView schoolNameRow, routeNameRow, shiftNameRow;
        ImageView selectNameRow;
        LinearLayout mainBackground;
        public MyViewHolder(View item) {
            schoolNameRow = (TextView) item.findViewById(R.id.school_name_row);
            routeNameRow = (TextView) item.findViewById(R.id.route_name_row);
            shiftNameRow = (TextView) item.findViewById(R.id.shift_name_row);
            selectNameRow = (ImageView) item.findViewById(R.id.select_name_row);
            mainBackground = (LinearLayout) item.findViewById(R.id.header);

            schoolNameRow.setTypeface(avenir);
            routeNameRow.setTypeface(avenir);
            shiftNameRow.setTypeface(avenir);
        }
    }
}
