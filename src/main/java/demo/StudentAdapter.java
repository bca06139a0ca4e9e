/*
 * Binds KidListScreen's shared static student list to RecyclerView rows, one row per entry. Each
 * bind sets the name, loads the photo and picks the checked-in or checked-out icon. It then calls
 * makeRow, which colors the card and shows or hides the status views. Both makeRow and changeColor
 * act on the holder saved in mViewHolder, so onBindViewHolder must store it first. The detection
 * service changes the same list and calls notifyDataSetChanged to bring these rows up to date. A
 * long press on a card stops that service.
 */
package demo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dexit.gotrackdriver.R;
import com.squareup.picasso.Picasso;

import demo.DemoStudentDetection.DemoStudentDetection;
import demo.KidListScreen.KidListScreen;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.Helper;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyHeaderHolder> {

    private Context ctx;
    private LayoutInflater mLayoutInflater;

    /**
     * Holds the row bound most recently. makeRow and changeColor read it instead of taking the
     * holder as an argument.
     */
    private StudentAdapter.MyHeaderHolder mViewHolder;

    private Typeface avenir;

    public StudentAdapter(Context ctx) {
        this.ctx = ctx;
        mLayoutInflater = LayoutInflater.from(this.ctx);
        avenir = Typeface.createFromAsset(this.ctx.getAssets(), "Avenir-Book.otf");
        // As a side effect, the saved language preference is copied into the global
        // Constant.languageId each time an adapter is built.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", this.ctx);
    }

    @NonNull
    @Override
    public MyHeaderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot set to false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.studentrownew, parent, false);

        return new MyHeaderHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHeaderHolder holder, int position) {
        StudentAdapter.MyHeaderHolder mViewHolder = holder;
        this.mViewHolder = mViewHolder;

        mViewHolder.kidName.setText(KidListScreen.studentModelList.get(position).getChildName());

        mViewHolder.bottomView.setVisibility(View.GONE);
        mViewHolder.topView.setVisibility(View.VISIBLE);
        // Picasso shows the avatar drawable while loading and again if loading fails.
        Picasso.with(ctx).load(KidListScreen.studentModelList.get(position).getPhotoUrl()).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(mViewHolder.kidImage);



        if(KidListScreen.studentModelList.get(position).isCheckedIn()){
            mViewHolder.manualCheckOutOnly.setImageResource(R.drawable.checkedin);
        }else{
            mViewHolder.manualCheckOutOnly.setImageResource(R.drawable.checkedout);
        }

        // Long press stops the demo beacon detection service
        holder.frontBackground.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ctx.stopService(new Intent(ctx, DemoStudentDetection.class));
                // Returning false leaves the long press unconsumed, so other handlers on the view
                // can still react to it.
                return false;
            }
        });

            makeRow(position);
    }

    /**
     * Relies on mViewHolder having been set by onBindViewHolder for this position. A checked-in
     * row gets one card color and shows only the check-in status. Any other row gets another
     * color, clears the pickup and dropoff text and hides both status views.
     */
    protected void makeRow(final int position){
        if(KidListScreen.studentModelList.get(position).isCheckedIn()){
            mViewHolder.frontBackground.setBackgroundColor(Color.parseColor("#fc3600"));
            changeColor("#ffffff");
            mViewHolder.kidDropoffTime.setText("");
            mViewHolder.kidCheckInTime.setVisibility(View.VISIBLE);
            mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);

        }else{
            mViewHolder.frontBackground.setBackgroundColor(Color.parseColor("#99666666"));
            changeColor("#ffffff");
            mViewHolder.kidPickupTime.setText("");
            mViewHolder.kidDropoffTime.setText("");
            mViewHolder.kidCheckInTime.setVisibility(View.INVISIBLE);
            mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses the color string once per field. The string must be in a form Color.parseColor
     * accepts, such as #rrggbb, or the call throws.
     */
    protected void changeColor(String color){

        mViewHolder.kidName.setTextColor(Color.parseColor(color));

        mViewHolder.kidCheckInTime.setTextColor(Color.parseColor(color));
        mViewHolder.kidCheckOutTime.setTextColor(Color.parseColor(color));

        mViewHolder.kidPickupTime.setTextColor(Color.parseColor(color));
        mViewHolder.kidDropoffTime.setTextColor(Color.parseColor(color));

    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so it matches the rows only if each change
        // to the list is followed by a notify call.
        return KidListScreen.studentModelList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Declared as an inner class, so its constructor can read the adapter's avenir typeface, which
     * the adapter constructor loads before any holder exists.
     */
    class MyHeaderHolder extends RecyclerView.ViewHolder {

        TextView kidName, kidGrade, kidPickupTime, kidDropoffTime, kidCheckInTime, kidCheckOutTime;

        LinearLayout frontBackground;
        RelativeLayout mainBackground;

        ImageView checkInBy,kidImage,manualCheckOutOnly;

        View topView, bottomView;

        private MyHeaderHolder(View mView) {
            super(mView);

            kidName = mView.findViewById(R.id.kid_name_row);
            kidGrade = mView.findViewById(R.id.grade);

            kidCheckInTime = mView.findViewById(R.id.check_in_status_row);
            kidCheckOutTime = mView.findViewById(R.id.check_out_status_row);

            kidPickupTime = mView.findViewById(R.id.check_in_time_pickup_row);
            kidDropoffTime = mView.findViewById(R.id.check_out_time_dropoff_row);
            frontBackground = mView.findViewById(R.id.kid_card_backgroud);
            mainBackground = mView.findViewById(R.id.main_background);
            kidImage=mView.findViewById(R.id.kid_image);
            checkInBy=mView.findViewById(R.id.checkinby);
            manualCheckOutOnly=mView.findViewById(R.id.onlymanualcheckout);

            topView = mView.findViewById(R.id.topview);
            bottomView = mView.findViewById(R.id.bottomview);

            kidName.setTypeface(avenir);
            kidCheckInTime.setTypeface(avenir);
            kidCheckOutTime.setTypeface(avenir);
            kidPickupTime.setTypeface(avenir);
            kidDropoffTime.setTypeface(avenir);
            kidGrade.setTypeface(avenir);

        }
    }
}
