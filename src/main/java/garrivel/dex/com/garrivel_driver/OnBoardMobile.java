/*
 * Shows the students on the current route (Constant.ROUTE_ID) as cards read from the local
 * database, with counters for total, checked in, checked out and remaining. A long press on a card
 * lets the driver mark that student on or off the bus by hand. The route type and stop type
 * preferences choose which action is offered, and the driver confirms it in a slide-up dialog. On
 * confirm, the time, manual mode and last uploaded location are written to the database, then the
 * list and counters reload and Helper.callCheckInService is called. A broadcast also triggers the
 * same reload, and the adapter, dialogs and long-press handlers share studentList, stopIdOfStudent
 * and studentBoardingOnOffName.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OnBoardMobile extends AppCompatActivity {
    ListView listViewTotalStudent;
    TextView totalNumber, checkedNumber, remainingNumber, checkedOutNumber;
    /**
     * Stop id of the student whose card was last long-pressed; the checkout branch compares it
     * with the saved stopId and passes it to the different-stop dialog.
     */
    int stopIdOfStudent;
    /**
     * Name of the last long-pressed student with trailing whitespace removed, read by
     * ConfirmationInCaseDifferentStop to build its message.
     */
    String studentBoardingOnOffName;
    TextView back;
    /**
     * Holder of the row that getView is binding at the moment; setCheckInOutInvisible writes
     * through this field, so it only targets the row being bound.
     */
    MyViewHolderStudent myViewHolderStudent;
    Typeface avenir;
    TextView  checkedInText, checkedOutText,totalText, remainingText;
    DatabaseHandler databaseHandler;
    ShowAllStudent showAllStudent;
    /**
     * At most one confirmation dialog is kept here; confirmationForCheckInCheckOut dismisses the
     * previous one before it builds a new one.
     */
    Dialog dialogPreview = null;
    Dialog dialogPreviewNew = null;
    /**
     * Replaced as a whole by getAllStudent; the adapter reads it by position, so each replacement
     * must be followed by notifyDataSetChanged once the adapter exists.
     */
    List<ChildInfo> studentList;
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(this, false);
        setContentView(R.layout.onboardmobile);
        // Static references that other code reads to reach the current screen; onResume sets
        // Constant.activity again when the screen comes back.
        Constant.activity = this;
        Constant.context = this;
        context = OnBoardMobile.this;
        // Must be loaded before inIt and the adapter, because every getTextForLabel call is keyed
        // by this language id.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", context);
        databaseHandler = Helper.getDataBaseHandlerObject(context);
        // Loaded before setHeading, inIt and any row holder is built, because all of them apply
        // this typeface.
        avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        listViewTotalStudent = (ListView) findViewById(R.id.onboardmobilestatus);
        setHeading();
        // Must run before getAllStudent, because setNumberStudent writes into the counter views
        // that inIt looks up.
        inIt();
        // Passing 0 skips notifyDataSetChanged, since showAllStudent is still null here;
        // studentList must be filled before the adapter is set, or getCount would read a null
        // list.
        getAllStudent(0);
        showAllStudent = new ShowAllStudent(OnBoardMobile.this);
        listViewTotalStudent.setAdapter(showAllStudent);
        // Update the on boarding list when a student checks in or out.
        registerReceiver(broadcastReceiverStudentCheckInCheckOut, new IntentFilter("broadcastReceiverStudentCheckInCheckOut"));
    }

    /**
     * Broadcast receiver for updating the on boarding list after student check in / check out
     */
    private BroadcastReceiver broadcastReceiverStudentCheckInCheckOut = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing 1 reloads studentList, refreshes the already attached adapter and recounts
            // the totals.
            getAllStudent(1);
        }
    };

    /**
     * Reloads only the on-board students of the route; any non-zero update value also refreshes
     * the list view, and the counters are recomputed on every call.
     */
    private void getAllStudent(int update) {
        studentList = databaseHandler.getAllChildInfoOnBoard(Constant.ROUTE_ID);
        if (update != 0) {
            showAllStudent.notifyDataSetChanged();
        }
        setNumberStudent();
    }

    protected void pickUpDate(final int childId, String checkInTime, final String childName, final String beaconId, final String checkOutTime) {
        // On a pickup route, a stop that is not the school gives the full board-or-alight choice,
        // and the school stop only allows checkout; for example, stopType == STOP_TYPE_SCHOOL goes
        // to studentCheckOutManual.
        int stopType = Helper.loadSavedPreferenceInteger("stopType", OnBoardMobile.this);
        if (stopType != Constant.STOP_TYPE_SCHOOL)
            studentCheckInCheckOutManually(childId, checkInTime, childName, beaconId, checkOutTime);
        else studentCheckOutManual(childId, checkInTime, childName, beaconId, checkOutTime);
    }

    protected void dropOff(final int childId, String checkInTime, final String childName, final String beaconId, final String checkOutTime) {
        // Mirrors pickUpDate: on other routes the school stop gives the full board-or-alight
        // choice and any other stop only allows checkout.
        int stopType = Helper.loadSavedPreferenceInteger("stopType", OnBoardMobile.this);
        if (stopType == Constant.STOP_TYPE_SCHOOL)
            studentCheckInCheckOutManually(childId, checkInTime, childName, beaconId, checkOutTime);
        else studentCheckOutManual(childId, checkInTime, childName, beaconId, checkOutTime);
    }

    /**
     * Set check In and check out invisible
     */
    private void setCheckInOutInvisible() {
        // Clears both time texts and hides both In/Out labels, so a recycled row shows no times
        // left over from another student.
        myViewHolderStudent.kidPickupTime.setText("");
        myViewHolderStudent.kidDropoffTime.setText("");
        myViewHolderStudent.kidCheckInTime.setVisibility(View.INVISIBLE);
        myViewHolderStudent.kidCheckOutTime.setVisibility(View.INVISIBLE);
    }

    // Student manual check in, or check out if already checked in
    private void studentCheckInCheckOutManually(final int childId, String checkInTime, final String childName, final String beaconId, String checkOutTime) {
        // Three states: not yet checked in asks to board, checked in but not out asks to alight,
        // and both times set only shows the already_off_boarded alert; the @studentName
        // placeholder in each label is replaced with the child's name.
        if (checkInTime.equalsIgnoreCase(Constant.studentNotCheckedIn)) {
            String boardingTheBus = databaseHandler.getTextForLabel(Constant.languageId, "boardingTheBus").replaceAll("@studentName", childName);
            confirmationForCheckInCheckOut(childId, beaconId, "checkIn", boardingTheBus);
        } else if (checkOutTime.equalsIgnoreCase(Constant.studentNotCheckedOut)) {
            String offBoardingFromBus = databaseHandler.getTextForLabel(Constant.languageId, "offBoardingFromBus").replaceAll("@studentName", childName);
            confirmationForCheckInCheckOut(childId, beaconId, "checkOut", offBoardingFromBus);
        } else {
            Helper.showCustomAlertForInternet(OnBoardMobile.this, databaseHandler.getTextForLabel(Constant.languageId, "already_off_boarded"));
        }
    }

    // Student check out manually
    private void studentCheckOutManual(final int childId, String checkInTime, final String childName, final String beaconId, String checkOutTime) {
        // Checkout is offered only when the student has a check-in time and no check-out time;
        // every other case gets the single offboarded_or_not_boarded alert.
        if (!checkInTime.equalsIgnoreCase(Constant.studentNotCheckedIn) && checkOutTime.equalsIgnoreCase(Constant.studentNotCheckedOut)) {
            String offBoardingFromBus = databaseHandler.getTextForLabel(Constant.languageId, "offBoardingFromBus").replaceAll("@studentName", childName);
            confirmationForCheckInCheckOut(childId, beaconId, "checkOut", offBoardingFromBus);
        } else {
            Helper.showCustomAlertForInternet(OnBoardMobile.this, databaseHandler.getTextForLabel(Constant.languageId, "offboarded_or_not_boarded"));
        }
    }

    // Confirmation for the driver, whether he wants to mark the student boarded or off manually.
    public void confirmationForCheckInCheckOut(final int childId, final String beaconId, final String type, String message) {
        // Closes any dialog still open from an earlier press, so that dialogs do not pile up.
        if (dialogPreview != null) {
            dialogPreview.dismiss();
        }
        dialogPreview = new Dialog(OnBoardMobile.this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        // Size and dim settings are copied from the window defaults and applied at the end, after
        // show(), giving a full-width, wrap-height dialog with the background dimmed to 0.8.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;

        // Back press and outside taps do not close it; only the yes and no areas do.
        dialogPreview.setCancelable(false);

        TextView header_content = (TextView) dialogPreview.findViewById(R.id.header_content);
        // The delete_layout and delete_text from the shared confirmation layout act as the yes
        // button, with the localized "yes" label.
        RelativeLayout delete_layout = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancel_layout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView delete_text = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancel_text = (TextView) dialogPreview.findViewById(R.id.cancel_text);
        header_content.setTextSize(18);
        header_content.setText(message);
        delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        header_content.setTypeface(avenir);
        cancel_text.setTypeface(avenir);
        delete_text.setTypeface(avenir);
        cancel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();
            }
        });
        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location is read when the driver confirms; if it is null, nothing is written
                // and the "location" alert is shown instead.
                Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, OnBoardMobile.this);
                if (type.equalsIgnoreCase("checkIn")) {
                    if (location != null) {
                        // Stores the local time, the manual check-in mode and the coordinates as
                        // strings for the student and beacon, then reloads the screen and calls
                        // the check-in service.
                        databaseHandler.upDatePickUpTimeByStudentId(childId, beaconId, Helper.localTimeSave(), Integer.valueOf(Constant.manualCheckin), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), Constant.checkIn);
                        getAllStudent(1);
                        Helper.callCheckInService(OnBoardMobile.this);
                    } else {
                        Helper.showCustomAlertForInternet(OnBoardMobile.this, databaseHandler.getTextForLabel(Constant.languageId, "location"));
                    }
                } else {
                    if (location != null) {
                        // For a checkout on a pickup route, the school stop checks out directly
                        // and any other stop first asks the different-stop question. On other
                        // routes the saved stopId must equal the student's stop: for example,
                        // saved 7 and student 7 checks out at once, while saved 7 and student 9
                        // opens the second dialog.
                        String routeType = Helper.loadSavedPreferenceString("routeType", OnBoardMobile.this);
                        if (routeType.equalsIgnoreCase(Constant.pickUpRoute)) {
                            int stopType = Helper.loadSavedPreferenceInteger("stopType", OnBoardMobile.this);
                            if (stopType == Constant.STOP_TYPE_SCHOOL) {
                                checkOut(childId, beaconId, location);
                            } else {
                                ConfirmationInCaseDifferentStop(childId, beaconId, stopIdOfStudent);
                                dialogPreview.dismiss();
                            }

                        } else {
                            int stopId = Helper.loadSavedPreferenceInteger("stopId", OnBoardMobile.this);
                            if (stopId == stopIdOfStudent) {
                                checkOut(childId, beaconId, location);
                            } else {
                                ConfirmationInCaseDifferentStop(childId, beaconId, stopIdOfStudent);
                                dialogPreview.dismiss();
                            }
                        }

                    } else {
                        Helper.showCustomAlertForInternet(OnBoardMobile.this, databaseHandler.getTextForLabel(Constant.languageId, "location"));
                    }
                }
                // The first dialog closes on every yes path, including the one where the location
                // alert is shown.
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);
    }

    /**
     * Confirmation box if the driver marks a kid's check out at a stop which is different from the kid's stop.
     *
     * @param childId
     * @param beaconId
     * @param stopId
     */
    private void ConfirmationInCaseDifferentStop(final int childId, final String beaconId, int stopId) {
        // Builds a second dialog from the same layout and window settings as the first, using its
        // own field so that closing the first one leaves it open.
        dialogPreviewNew = new Dialog(OnBoardMobile.this, R.style.DialogSlideAnim_from_down);
        dialogPreviewNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreviewNew.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreviewNew.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreviewNew.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;

        dialogPreviewNew.setCancelable(false);

        TextView header_content = (TextView) dialogPreviewNew.findViewById(R.id.header_content);
        RelativeLayout delete_layout = (RelativeLayout) dialogPreviewNew.findViewById(R.id.delete_layout);
        RelativeLayout cancel_layout = (RelativeLayout) dialogPreviewNew.findViewById(R.id.cancel_layout);
        TextView delete_text = (TextView) dialogPreviewNew.findViewById(R.id.delete_text);
        TextView cancel_text = (TextView) dialogPreviewNew.findViewById(R.id.cancel_text);
        header_content.setTextSize(18);
        // The message comes from Helper.getTextForDropOff using the name stored by the last long
        // press and the student's stop id.
        header_content.setText(Helper.getTextForDropOff(OnBoardMobile.this, studentBoardingOnOffName, stopId));
        delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        header_content.setTypeface(avenir);
        cancel_text.setTypeface(avenir);
        delete_text.setTypeface(avenir);
        cancel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreviewNew.dismiss();
            }
        });
        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location is read again at this confirmation rather than reused from the
                // first dialog; if it is null, no checkout is written.
                Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, OnBoardMobile.this);
                if (location != null) {
                    checkOut(childId, beaconId, location);
                } else {
                    Helper.showCustomAlertForInternet(OnBoardMobile.this, databaseHandler.getTextForLabel(Constant.languageId, "location"));
                }
                dialogPreviewNew.dismiss();
            }
        });
        dialogPreviewNew.show();
        dialogPreviewNew.getWindow().setAttributes(lp);
    }

    // Student check out manually
    protected void checkOut(final int childId, final String beaconId, Location location) {
        // Callers in this class check the location first, but this protected method checks it
        // again; it writes the drop-off time with manual mode and Constant.checkOut, then reloads
        // and calls the check-in service.
        if (location != null) {
            databaseHandler.upDateDropOffTimeManualByStudentId(childId, beaconId, Helper.localTimeSave(), Integer.valueOf(Constant.manualCheckin), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), Constant.checkOut);
            getAllStudent(1);
            Helper.callCheckInService(OnBoardMobile.this);
        } else {
            Helper.showCustomAlertForInternet(OnBoardMobile.this, databaseHandler.getTextForLabel(Constant.languageId, "location"));
        }
    }

    private void setHeading() {
        ActionBar mActionBar;
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar is padded at the top by the status bar height, so the header starts below
        // the status bar.
        mToolbar.setPadding(0, Helper.getStatusBarHeight(OnBoardMobile.this), 0, 0);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        LayoutInflater mInflater;
        View mCustomView;
        // Sets the display options to the custom view only, so the header's own back TextView
        // serves as navigation.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mInflater = LayoutInflater.from(OnBoardMobile.this);

        mCustomView = mInflater.inflate(R.layout.kid_header, null);
        getSupportActionBar().setCustomView(mCustomView);
        mActionBar.setCustomView(mCustomView);
        back = (TextView) mCustomView.findViewById(R.id.back);
        back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backroute, 0, 0, 0);

        TextView title = (TextView) mCustomView.findViewById(R.id.company_name);
        TextView versionName = (TextView) mCustomView.findViewById(R.id.version);
        RelativeLayout layout = (RelativeLayout) mCustomView.findViewById(R.id.onBoardHeader);
        versionName.setTypeface(avenir);
        // Tablets and phones get different header background and version text colors.
        if (Helper.isTablet(OnBoardMobile.this)) {
            layout.setBackgroundColor(Color.parseColor("#80000000"));
            versionName.setTextColor(Color.parseColor("#ffffff"));
        } else {
            layout.setBackgroundColor(Color.parseColor("#fafafa"));
            versionName.setTextColor(Color.parseColor("#888888"));
        }
        versionName.setText(Helper.replaceAppVersion(context));
        // headerStr is rendered as HTML markup, not as plain text.
        title.setText(Html.fromHtml(Constant.headerStr));
        title.setVisibility(View.VISIBLE);
        title.setTypeface(avenir);
        ((Toolbar) mCustomView.getParent()).setContentInsetsAbsolute(0, 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the entry that onResume pushed; the list must not be empty here, or
                // remove(-1) throws IndexOutOfBoundsException.
                Constant.opendActivity.remove(Constant.opendActivity.size() - 1);
                finish();
            }
        });
    }

    /**
     * Binds the counter views and their localized labels; the total is written only here, while
     * setNumberStudent updates the other three numbers.
     */
    public void inIt() {
        totalText = (TextView) findViewById(R.id.texttotal);
        totalNumber = (TextView) findViewById(R.id.totalstudent);
        checkedInText = (TextView) findViewById(R.id.text_checked);
        checkedNumber = (TextView) findViewById(R.id.checked_student);
        checkedOutText = (TextView) findViewById(R.id.text_checked_out);
        checkedOutNumber = (TextView) findViewById(R.id.checked_student_out);
        remainingText = (TextView) findViewById(R.id.text_unchecked);
        remainingNumber = (TextView) findViewById(R.id.unchecked_student);
        totalText.setText(databaseHandler.getTextForLabel(Constant.languageId, "total"));
        checkedInText.setText(databaseHandler.getTextForLabel(Constant.languageId, "checkedIn"));
        checkedOutText.setText(databaseHandler.getTextForLabel(Constant.languageId, "checkedOut"));
        remainingText.setText(databaseHandler.getTextForLabel(Constant.languageId, "remaining"));
        totalText.setTypeface(avenir);
        totalNumber.setTypeface(avenir);
        checkedInText.setTypeface(avenir);
        checkedNumber.setTypeface(avenir);
        checkedOutText.setTypeface(avenir);
        checkedOutNumber.setTypeface(avenir);
        remainingText.setTypeface(avenir);
        remainingNumber.setTypeface(avenir);
        // The total counts every child on the route from getAllChildInfo, while the list shows
        // only the result of getAllChildInfoOnBoard.
        totalNumber.setText("" + databaseHandler.getAllChildInfo(Constant.ROUTE_ID).size());
    }

    //Show All the student's names
    class ShowAllStudent extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        /**
         * Context used for the inflater, Picasso and preference reads in the row handlers.
         */
        private Context ctx;

        public ShowAllStudent(Context ctx) {
            this.ctx = ctx;  // pass the calling context to the constructor.
            mLayoutInflater = LayoutInflater.from(this.ctx);
        }

        @Override
        public int getCount() {
            // Row count follows the current studentList, so it changes after each getAllStudent
            // and notifyDataSetChanged.
            return studentList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are reached only by position inside getView, so getItem returns null and every
            // row id is 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates and tags a holder only for new rows; recycled rows reuse the tagged holder,
            // and either way the shared field points at it for this bind.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.studentrownew, parent, false);
                myViewHolderStudent = new MyViewHolderStudent(convertView);
                convertView.setTag(myViewHolderStudent);
            } else {
                myViewHolderStudent = (MyViewHolderStudent) convertView.getTag();
            }
            myViewHolderStudent.kidName.setText(studentList.get(position).getChildName());
            myViewHolderStudent.kidGrade.setText(databaseHandler.getTextForLabel(Constant.languageId, "grade") + " : " + studentList.get(position).getGrade());

            myViewHolderStudent.kidCheckInTime.setText(databaseHandler.getTextForLabel(Constant.languageId, "in"));
            myViewHolderStudent.kidCheckOutTime.setText(databaseHandler.getTextForLabel(Constant.languageId, "out"));
            // Every row shows the bottom divider view and hides the top one.
            myViewHolderStudent.bottomView.setVisibility(View.VISIBLE);
            myViewHolderStudent.topView.setVisibility(View.GONE);

            // Loads the student photo, with the avatar drawable shown while loading and when the
            // load fails.
            Picasso.with(ctx).load(studentList.get(position).getImageUrl())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(myViewHolderStudent.kidImage);
            myViewHolderStudent.kidImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on the photo opens the parent info dialog for that child;
                    // returning false reports the long click as not consumed.
                    List parentsInfo = databaseHandler.getParentInfo(studentList.get(position).getChildId());
                    ArrayList parentList = new ArrayList<>(parentsInfo);
                    Helper helper = new Helper();

                    helper.infoDialog(parentList, OnBoardMobile.this, OnBoardMobile.this, 0);

                    return false;
                }
            });
            myViewHolderStudent.frontBackground.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Speed is stored as a string preference and the limit as an integer; manual
                    // marking needs speed strictly below the limit, so speed 3.0 with limit 5
                    // passes and speed 5.0 shows the "stopbus" alert.
                    double speed = Double.parseDouble(Helper.loadSavedPreferenceString("speed", ctx));
                    Double speedCheck = Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", OnBoardMobile.this));
                    if (speed < speedCheck) {
                        int childId = studentList.get(position).getChildId();
                        final String beaconId = studentList.get(position).getBeaconId();
                        final String checkInTime = studentList.get(position).getCheckInTime();
                        final String checkOutTime = studentList.get(position).getCheckOutTime();
                        // Trailing whitespace is removed from the name so the confirmation text
                        // has no space before the following words.
                        final String childName = studentList.get(position).getChildName().replaceAll("\\s+$", "");
                        // Saved in fields because the different-stop dialog opens later and reads
                        // them, not the parameters.
                        studentBoardingOnOffName = studentList.get(position).getChildName().replaceAll("\\s+$", "");
                        stopIdOfStudent = studentList.get(position).getStopId();
                        String routeType = Helper.loadSavedPreferenceString("routeType", ctx);
                        // The route type preference chooses pickup or drop-off handling, which
                        // then applies the stop type rule.
                        if (routeType.equalsIgnoreCase(Constant.pickUpRoute))
                            pickUpDate(childId, checkInTime, childName, beaconId, checkOutTime);
                        else dropOff(childId, checkInTime, childName, beaconId, checkOutTime);
                    } else {
                        Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "stopbus"));
                    }
                    return false;
                }
            });

            myViewHolderStudent.manualCheckOutOnly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the student's manual-only flag: 0 stores onlyManualCheckOut and any
                    // other value stores allTypeCheckOut, then the list reloads so the icon below
                    // matches the new value.
                    if (studentList.get(position).getManual() == 0) {
                        databaseHandler.onlyManualCheckOutByStudentId(studentList.get(position).getChildId(),
                                Constant.onlyManualCheckOut);
                    } else {
                        databaseHandler.onlyManualCheckOutByStudentId(studentList.get(position).getChildId(),
                                Constant.allTypeCheckOut);
                    }
                    getAllStudent(1);
                }
            });
            if (studentList.get(position).getManual() == 0) {
                myViewHolderStudent.manualCheckOutOnly.setImageResource(R.drawable.checkedout);
            } else {
                myViewHolderStudent.manualCheckOutOnly.setImageResource(R.drawable.checkedin);
            }

            // A hand icon marks students whose stored mode id equals the manual check-in mode;
            // other modes leave the icon invisible but still taking up space.
            if (studentList.get(position).getModeId() == Integer.parseInt(Constant.manualCheckin)) {
                myViewHolderStudent.checkInBy.setImageResource(R.drawable.hand);
                myViewHolderStudent.checkInBy.setVisibility(View.VISIBLE);
            } else {
                myViewHolderStudent.checkInBy.setVisibility(View.INVISIBLE);
            }
            // Checked in and not yet checked out: the card gets one color, shows the local
            // check-in time and only the In label.
            if (!studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn)
                    && studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
                myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#fc3600"));
                myViewHolderStudent.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));

                myViewHolderStudent.kidDropoffTime.setText("");
                myViewHolderStudent.kidCheckInTime.setVisibility(View.VISIBLE);
                myViewHolderStudent.kidCheckOutTime.setVisibility(View.INVISIBLE);
            } else {
                // Not checked in but marked as arrived: the card gets a second color and no times.
                if (studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn)
                        && studentList.get(position).getStudentArrived() == 1) {
                    myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#99666666"));
                    setCheckInOutInvisible();
                } else {
                    // In every other case the card gets a third color; it shows both times only if
                    // a check-out time exists. Because rows are recycled, each branch sets all
                    // four time views.
                    myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#99333333"));
                    if (!studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
                        myViewHolderStudent.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
                        myViewHolderStudent.kidDropoffTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckOutTime()));
                        myViewHolderStudent.kidCheckInTime.setVisibility(View.VISIBLE);
                        myViewHolderStudent.kidCheckOutTime.setVisibility(View.VISIBLE);

                    } else {
                        setCheckInOutInvisible();
                    }
                }
            }
            return convertView;
        }
    }

    public void setNumberStudent() {
        // The remaining count is total minus detected, for example total 20 and detected 12 gives
        // 8; checked-out students are not subtracted again.
        int checkedStudent = databaseHandler.getAllStudentDetected(Constant.ROUTE_ID);
        int checkedOutStudent = databaseHandler.getAllStudentCheckedOut(Constant.ROUTE_ID);
        // The total is recounted here only to work out the remaining count; totalNumber itself is
        // not updated.
        int totalStudent = databaseHandler.getAllChildInfo(Constant.ROUTE_ID).size();

        checkedNumber.setText("" + checkedStudent);
        checkedOutNumber.setText("" + checkedOutStudent);
        remainingNumber.setText("" + (totalStudent - checkedStudent));
    }

    /**
     * The first resume pushes this activity, and the back button or back press pops that entry.
     * Later resumes find it listed and push nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared activity reference back at this screen and saves its name as the open
        // activity preference, which onStop later sets back to "default".
        Constant.activity = this;
        Helper.savePreferenceString("openActivity", "OnBoardMobile", OnBoardMobile.this);
        // Pushed only if absent, so returning to this screen does not add a second entry for the
        // back handlers to pop.
        if (!Constant.opendActivity.contains(this)) Constant.opendActivity.add(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Helper.savePreferenceString("openActivity", "default", OnBoardMobile.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate, so the broadcast stops reaching this
        // activity after it is destroyed.
        unregisterReceiver(broadcastReceiverStudentCheckInCheckOut);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops the last open-activity entry after the default back handling, matching the
        // on-screen back button.
        Constant.opendActivity.remove(Constant.opendActivity.size() - 1);
    }

    /**
     * Caches the row's child views once per inflated row, so that binding a recycled row does no
     * findViewById lookups.
     */
    private class MyViewHolderStudent {
        ImageView kidImage, manualCheckOutOnly, checkInBy;
        TextView kidName;
        TextView kidGrade;
        TextView kidCheckInTime, kidCheckOutTime, kidPickupTime, kidDropoffTime;
        LinearLayout frontBackground;
        View topView, bottomView;
        RelativeLayout mainBackground;

        public MyViewHolderStudent(View item) {
            kidName = (TextView) item.findViewById(R.id.kid_name_row);
            kidGrade = (TextView) item.findViewById(R.id.grade);

            kidCheckInTime = (TextView) item.findViewById(R.id.check_in_status_row);
            kidCheckOutTime = (TextView) item.findViewById(R.id.check_out_status_row);
            kidPickupTime = (TextView) item.findViewById(R.id.check_in_time_pickup_row);
            kidDropoffTime = (TextView) item.findViewById(R.id.check_out_time_dropoff_row);
            frontBackground = (LinearLayout) item.findViewById(R.id.kid_card_backgroud);
            mainBackground = (RelativeLayout) item.findViewById(R.id.main_background);
            kidImage = (ImageView) item.findViewById(R.id.kid_image);
            checkInBy = (ImageView) item.findViewById(R.id.checkinby);
            manualCheckOutOnly = (ImageView) item.findViewById(R.id.onlymanualcheckout);
            topView = (View) item.findViewById(R.id.topview);
            bottomView = (View) item.findViewById(R.id.bottomview);

            // Typefaces are applied once per inflated row here, not on every bind in getView.
            kidName.setTypeface(avenir);
            kidCheckInTime.setTypeface(avenir);
            kidCheckOutTime.setTypeface(avenir);
            kidPickupTime.setTypeface(avenir);
            kidDropoffTime.setTypeface(avenir);
            kidGrade.setTypeface(avenir);
        }
    }
}
