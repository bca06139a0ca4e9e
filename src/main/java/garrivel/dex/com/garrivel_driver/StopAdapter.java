/*
 * Binds the stops of the current route (Constant.ROUTE_ID) to list rows showing time, name and a
 * checked-out/total student count. The stops are loaded once from the database in the constructor.
 * getView recycles rows through MyViewHolder, stores the holder in the mViewHolder field, and then
 * calls showHighlightedStop, which styles that same holder, so the two must run in that order.
 * Each bind also switches KidStop's static views to list mode and records "view"="list" in
 * preferences. The highlighted row is the one at the saved "stopPosition" index, and only while
 * that stop is marked arrived.
 */
package garrivel.dex.com.garrivel_driver;

import Model.StopServer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class StopAdapter extends BaseAdapter {
    private Context ctx;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the holder of the row currently being bound. showHighlightedStop reads it instead of
     * taking it as a parameter.
     */
    private MyViewHolder mViewHolder;
    List<StopServer> stopServer;
    private int Selected_stop=0;
    private Typeface avenir;
    DatabaseHandler databaseHandler;
    /**
     * Read once from the "stopPosition" preference, so a later change is seen only by a newly
     * built adapter.
     */
    int selectedStop=0;
    public StopAdapter(Context context) {
        stopServer = null;
        this.ctx = context;
        mLayoutInflater = LayoutInflater.from(this.ctx);
        avenir = Typeface.createFromAsset(ctx.getAssets(), "Avenir-Book.otf");
        databaseHandler = Helper.getDataBaseHandlerObject(ctx);
        // The route id is taken at construction time; this class never reloads the list.
        stopServer = databaseHandler.getAllStop(Constant.ROUTE_ID);
        for(int i=0;i<stopServer.size();i++)
        System.out.println("Time : "+stopServer.get(i).getStopTime());
        selectedStop =Helper.loadSavedPreferenceInteger("stopPosition",ctx);
    }

    @Override
    public int getCount() {
        return stopServer.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered; a recycled view brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.stop_row, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind. A click broadcasts the checkOut action through
        // KidStop.activity, and the broadcast carries nothing about which row was tapped.
        mViewHolder.checkOutAllStudentOFThatSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("garrivel.dex.com.garrivel_driver_checkOut");
                KidStop.activity.sendBroadcast(intent);
            }
        });
        // These preference and KidStop view updates run on every row bind, not just once per list.
        Helper.savePreferenceString("view", "list", ctx);
        KidStop.studentViewLayout.setVisibility(View.VISIBLE);
        KidStop.mapViewLayout.setVisibility(View.GONE);
        KidStop.showMapstudent.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",ctx), "mapview"));
        KidStop.showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gps, 0, 0, 0);
        mViewHolder.mTime.setText(stopServer.get(position).getStopTime());
        mViewHolder.mBusStop.setText(stopServer.get(position).getStopName());
        // For an ordinary stop, the count shows checked-out students over students on that stop;
        // for example, 2 of 5 shows "2/5".
        if(Constant.STOP_TYPE_STOP ==stopServer.get(position).getStopType()) {
            int studentNoOnBoard = databaseHandler.getAllStudentOnStop(Constant.ROUTE_ID,stopServer.get(position).getStopId());
            int studentNoOffBoard = databaseHandler.getTotalStudentCheckedOutOnly(Constant.ROUTE_ID,stopServer.get(position).getStopId());
            mViewHolder.boardedCount.setVisibility(View.VISIBLE);
            mViewHolder.boardedCount.setText(studentNoOffBoard + "/" + studentNoOnBoard);
        }
        else if (Constant.STOP_TYPE_SCHOOL == stopServer.get(position).getStopType()) {
            // For a school stop, the count shows students checked out of that school over students
            // attached to it on this route.
            int studentNoAttachedSchool = databaseHandler.getNumberOfStudentAttachedToSchool(Constant.ROUTE_ID, stopServer.get(position).getStopSchoolId());
            int studentCheckOutFromSchool = databaseHandler.getTotalStudentCheckedOutOfSchool(Constant.ROUTE_ID, stopServer.get(position).getStopSchoolId());
            mViewHolder.boardedCount.setText(studentCheckOutFromSchool+"/"+studentNoAttachedSchool);
            mViewHolder.boardedCount.setVisibility(View.VISIBLE);
        }
        else
            mViewHolder.boardedCount.setVisibility(View.GONE);
        showHighlightedStop(position);
        return convertView;
    }



    /**
     * Chooses one of three styles. A stop at the selected position with arrived equal to 1 gets
     * orange, a stop with arrived equal to 0 gets dark gray, and anything else gets lighter gray.
     * Every branch sets all colors and the icon visibility, so a recycled row loses the previous
     * row's style.
     */
    private void showHighlightedStop(int position){
        if (position == selectedStop && stopServer.get(position).getArrived() == 1) {
            mViewHolder.row.setBackgroundColor(Color.parseColor("#fc3600"));
            mViewHolder.mBusStop.setBackgroundColor(Color.parseColor("#fc3600"));
            mViewHolder.timelayout.setBackgroundColor(Color.parseColor("#fc3600"));
            mViewHolder.mTime.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.mBusStop.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.boardedCount.setTextColor(Color.parseColor("#ffffff"));
            // The check-out-all icon appears only on the highlighted stop when it is a school and
            // ROUTE_TYPE matches pickUpRoute, ignoring case.
            if(stopServer.get(position).getStopType() == Constant.STOP_TYPE_SCHOOL && Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute))
                mViewHolder.checkOutAllStudentOFThatSchool.setVisibility(View.VISIBLE);
            else
                mViewHolder.checkOutAllStudentOFThatSchool.setVisibility(View.GONE);
        } else if (stopServer.get(position).getArrived() == 0) {
            // Eight-digit colors are ARGB, so both gray styles are partly transparent, while the
            // orange is opaque.
            mViewHolder.row.setBackgroundColor(Color.parseColor("#99333333"));
            mViewHolder.mBusStop.setBackgroundColor(Color.parseColor("#99333333"));
            mViewHolder.timelayout.setBackgroundColor(Color.parseColor("#99333333"));
            mViewHolder.mTime.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.mBusStop.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.boardedCount.setTextColor(Color.parseColor("#fc3600"));
            mViewHolder.checkOutAllStudentOFThatSchool.setVisibility(View.GONE);
        } else {
            mViewHolder.row.setBackgroundColor(Color.parseColor("#99666666"));
            mViewHolder.mBusStop.setBackgroundColor(Color.parseColor("#99666666"));
            mViewHolder.timelayout.setBackgroundColor(Color.parseColor("#99666666"));
            mViewHolder.mTime.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.mBusStop.setTextColor(Color.parseColor("#ffffff"));
            mViewHolder.boardedCount.setTextColor(Color.parseColor("#fc3600"));
            mViewHolder.checkOutAllStudentOFThatSchool.setVisibility(View.GONE);

        }

    }

    /**
     * Looks up the row's views once per inflated row and applies the font then, so recycled rows
     * keep it without repeating the work.
     */
    private class MyViewHolder {
        TextView mTime, mBusStop, mStopRoute,boardedCount;
        LinearLayout row;
        ImageView checkOutAllStudentOFThatSchool;
        RelativeLayout timelayout;


        public MyViewHolder(View item) {
            mTime = (TextView) item.findViewById(R.id.time);
            mBusStop = (TextView) item.findViewById(R.id.busstop);
            boardedCount = (TextView) item.findViewById(R.id.boardedcount);
            row = (LinearLayout) item.findViewById(R.id.row);
            checkOutAllStudentOFThatSchool=(ImageView)item.findViewById(R.id.checkOutStudentOfThatSchool);
            timelayout=(RelativeLayout)item.findViewById(R.id.timelayout);
            mTime.setTypeface(avenir);
            mBusStop.setTypeface(avenir);
        }
    }
}
