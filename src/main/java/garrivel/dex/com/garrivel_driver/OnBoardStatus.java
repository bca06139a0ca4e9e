package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;
import Model.StopServer;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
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

/**
 * Holds the shared list and dialog state that its inner adapters, view holders and click listeners
 * read and write directly, rather than passing it as arguments.
 */
public class OnBoardStatus extends AppCompatActivity{
    TextView checkedInText, checkedNumber, checkedOutText, checkedOutNumber;
    ListView studentListview, stopListview;
    TextView remainingNumber, remainingText, totalText, totalNumber;
    DatabaseHandler databaseHandler;
    MyViewHolder mViewHolder;
    TextView onBoard;
    Typeface avenir;
    /**
     * Both lists are loaded in onCreate for Constant.ROUTE_ID. getCount and getView read these
     * fields on each call, so a newly assigned studentList only reaches the screen once the
     * adapter is notified.
     */
    List<StopServer> stopList = null;
    List<ChildInfo> studentList = null;
    /**
     * Index into stopList of the highlighted stop row, starting at 0. Every check-in, check-out or
     * manual-mode toggle reloads students for this same index. Before any tap, though, the student
     * list comes from getAllChildInfoOnBoard, whichever stop index 0 is.
     */
    int selectedStop = 0;
    /**
     * Static so other classes can tell whether this screen is in the foreground. It is true from
     * onResume until onPause.
     */
    public static boolean isOnBoardStatus;
    /**
     * Only one Yes/No dialog is kept here. confirmationForCheckInCheckOut dismisses the previous
     * one before building a new one.
     */
    Dialog dialogPreview = null;
    Dialog dialogPreviewNew;


    /**
     * Set on each card long press with trailing whitespace removed.
     * ConfirmationInCaseDifferentStop reads it later to build the second dialog's text.
     */
    String studentBoardingOnOffName = "";
    StudentBoardAdapter studentBoardAdapter;
    public static Context context;
    /**
     * Holder of the student row that getView is binding at that moment. setCheckInOutInvisible
     * works on this field rather than on a parameter.
     */
    MyViewHolderStudent myViewHolderStudent;
    /**
     * Stop id of the student last long-pressed. On routes that are not pick-up routes, the Yes
     * handler compares it with the saved stopId preference. It is also passed to the second
     * confirmation for its message.
     */
    int stopIdOfStudent = 0;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(this,false);
        setContentView(R.layout.onboard);
        Constant.languageId=Helper.loadSavedPreferenceInteger("languageId",this);
        // The handler must exist before the two list queries below, and before setHeading and
        // inIt, which fetch label text through it.
        databaseHandler = Helper.getDataBaseHandlerObject(this);
        stopList = databaseHandler.getAllStop(Constant.ROUTE_ID);
        studentList = databaseHandler.getAllChildInfoOnBoard(Constant.ROUTE_ID);
        // Loaded before setHeading and the adapters, because both apply this typeface to their
        // text views.
        avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        stopListview = (ListView) findViewById(R.id.stoplistonboarded);
        studentListview = (ListView) findViewById(R.id.studentlistonboarded);
        // setHeading assigns onBoard, so it has to run before the click listener is attached a few
        // lines below.
        setHeading();
        StopBoardAdapter stopBoardAdapter = new StopBoardAdapter(this);
        stopListview.setAdapter(stopBoardAdapter);
        // Kept in a field because showStudentStopBy attaches this same adapter again whenever the
        // student list changes.
        studentBoardAdapter = new StudentBoardAdapter(this);
        studentListview.setAdapter(studentBoardAdapter);
        onBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onResume() pushes this activity onto Constant.opendActivity once. Leaving
                // through the header back button pops the last entry before finishing.
                Constant.opendActivity.remove(Constant.opendActivity.size() - 1);
                finish();
            }
        });
        // inIt finds the counter views that setNumberStudent writes into, so the two must run in
        // this order.
        inIt();
        setNumberStudent();

    }

    /**
     * Builds a custom action-bar header from kid_header. It shows a localized back label, the app
     * version and Constant.headerStr rendered as HTML.
     */
    public void setHeading() {
        // header

        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Pads the toolbar top by the status bar height, so the header content sits below the
        // status bar.
        toolbar.setPadding(0,Helper.getStatusBarHeight(this),0,0);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#80000000")));
        // setDisplayOptions with a single flag replaces all option bits set just above, so only
        // the custom view is displayed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final LayoutInflater inflator = LayoutInflater.from(this);
        final View v = inflator.inflate(R.layout.kid_header, null);
        getSupportActionBar().setCustomView(v);
        ab.setCustomView(v);
        // The header's back label becomes onBoard. Its listener, added in onCreate, finishes the
        // screen.
        onBoard = (TextView) v.findViewById(R.id.back);
        onBoard.setText(databaseHandler.getTextForLabel(Constant.languageId, "back"));
        onBoard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backroute, 0, 0, 0);
        final TextView companyName = (TextView) v.findViewById(R.id.company_name);
        final TextView version = (TextView) v.findViewById(R.id.version);
        version.setTypeface(avenir);
        version.setText(Helper.replaceAppVersion(this));
        companyName.setText((Html.fromHtml(Constant.headerStr)));
        companyName.setVisibility(View.VISIBLE);
        companyName.setTypeface(avenir);
        Toolbar parent = (Toolbar) v.getParent();
        // Clears the toolbar's start and end content insets so the custom header can span the full
        // width.
        parent.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Picks the student query by stop type. A depot stop lists everyone on board on the route, a
     * school stop lists students matched by the stop's school id, and any other stop lists
     * students assigned to that stop's id. thePosition must be a valid index into stopList.
     */
    public void showStudentStopBy(int thePosition, int theStopType) {
        studentList = null;
        if (theStopType == Constant.STOP_TYPE_DEPO)
            studentList = databaseHandler.getAllChildInfoOnBoard(Constant.ROUTE_ID);
        else if (theStopType == Constant.STOP_TYPE_SCHOOL) {
            System.out.println("school Id" + stopList.get(thePosition).getStopSchoolId() + " routeId: " + Constant.ROUTE_ID);
            studentList = databaseHandler.getStudentOnBasisOfSchool(Constant.ROUTE_ID, stopList.get(thePosition).getStopSchoolId());
        } else {
            System.out.println("stopId " + stopList.get(thePosition).getStopId() + " routeId: " + Constant.ROUTE_ID);
            studentList = databaseHandler.getAllChildInfoByStop(Constant.ROUTE_ID, stopList.get(thePosition).getStopId());
        }
        // Attaching the same adapter again and notifying makes the ListView rebuild its rows from
        // the new studentList.
        studentListview.setAdapter(studentBoardAdapter);
        studentBoardAdapter.notifyDataSetChanged();


        // Only the checked-in, checked-out and remaining numbers are refreshed here. They count
        // the whole route, not the selected stop.
        setNumberStudent();
    }

    /**
     * Shows a bottom-sliding Yes/No dialog with the given message. type "checkIn" records
     * boarding; any other value goes down the check-out path. uniqueId is the student's beacon id,
     * passed on to the database update.
     */
    public void confirmationForCheckInCheckOut(final int childId, final String uniqueId, final String type,
                                               String message) {
        if (dialogPreview != null)
            dialogPreview.dismiss();
        dialogPreview = new Dialog(this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogPreview.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.8f;
        // Not cancelable, so the dialog closes only through Yes or No and a tap outside does
        // nothing.
        dialogPreview.setCancelable(false);
        TextView tv = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout deleteLayout = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancelLayout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView yesText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView noText = (TextView) dialogPreview.findViewById(R.id.cancel_text);
        tv.setTextSize(30);

        tv.setText(message);

        yesText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        noText.setText((databaseHandler.getTextForLabel(Constant.languageId, "no")));
        tv.setTypeface(avenir);
        noText.setTypeface(avenir);
        yesText.setTypeface(avenir);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPreview.dismiss();
            }
        });

        // Yes handler. It reads the location at the moment of the tap; without a location it shows
        // the localized "location" alert and writes nothing.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Location thisLocation = Helper.checkNullLocation(PushLocation.lastUploadedLocation, OnBoardStatus.this);
                if (type.equalsIgnoreCase("checkIn")) {
                    if (thisLocation != null) {
                        // Records a manual pick-up with the current time and coordinates. It then
                        // speaks "<name> boarded", reloads the selected stop so the card turns to
                        // the checked-in color, and calls Helper.callCheckInService.
                        databaseHandler.upDatePickUpTimeByStudentId(childId, uniqueId, Helper.localTimeSave(),
                                Integer.valueOf(Constant.manualCheckin), String.valueOf(thisLocation.getLatitude()), String.valueOf(thisLocation.getLongitude()),
                                Constant.checkIn);
                        ((KidStop) KidStop.context).speakWords(databaseHandler.getName(childId) + " boarded");
                        getStudentAsPerStop(selectedStop);
                        Helper.callCheckInService(OnBoardStatus.this);
                    } else {
                        Helper.showCustomAlertForInternet(OnBoardStatus.this, databaseHandler.getTextForLabel(Constant.languageId,"location"));
                    }
                } else {
                    if (thisLocation != null) {
                        String routeType = Helper.loadSavedPreferenceString("routeType", OnBoardStatus.this);
                        // On a pick-up route, a check-out is written at once only when the saved
                        // stopType is the school type; at any other stop the second confirmation
                        // opens first.
                        if (routeType.equalsIgnoreCase(Constant.pickUpRoute)) {
                            int stopType = Helper.loadSavedPreferenceInteger("stopType", OnBoardStatus.this);
                            if (stopType == Constant.STOP_TYPE_SCHOOL) {
                                checkOut(childId, uniqueId, thisLocation);
                            } else {
                                // Confirmation
                                ConfirmationInCaseDifferentStop(childId, uniqueId, stopIdOfStudent);
                                dialogPreview.dismiss();
                            }
                        } else {
                            // On other routes, the check-out is immediate only when the bus's
                            // saved stopId matches the student's own stop. For example, saved 12
                            // and student stop 12 checks out directly, while saved 12 and student
                            // stop 15 asks again.
                            int stopId = Helper.loadSavedPreferenceInteger("stopId", OnBoardStatus.this);
                            if (stopId == stopIdOfStudent) {
                                checkOut(childId, uniqueId, thisLocation);
                            } else {
                                // Confirmation
                                ConfirmationInCaseDifferentStop(childId, uniqueId, stopIdOfStudent);

                                dialogPreview.dismiss();

                            }

                        }
                    } else {
                        Helper.showCustomAlertForInternet(OnBoardStatus.this, databaseHandler.getTextForLabel(Constant.languageId,"location"));
                    }
                }
                // Reached on every path through the handler, so this dialog always closes after
                // Yes. That includes a missing location and the case where the second dialog has
                // just opened.
                dialogPreview.dismiss();

            }


        });


        dialogPreview.show();

        // The full width, wrapped height and 0.8 dim are applied after show(), on the window of
        // the dialog now displayed.
        dialogPreview.getWindow().setAttributes(layoutParams);

    }

    /**
     * Caches the views of one studentrownew row and applies the typeface once, when the row is
     * first inflated.
     */
    private class MyViewHolderStudent {
        RelativeLayout mainBackground;
        LinearLayout frontBackground;
        TextView kidName;
        TextView kidGrade;
        TextView kidCheckInTime;
        TextView kidCheckOutTime;
        ImageView kidImage;
        TextView kidPickupTime;
        TextView kidDropoffTime;
        ImageView checkInBy;
        ImageView manualCheckOutOnly;
        View topView, bottomView;


        public MyViewHolderStudent(View view) {
            kidName = (TextView) view.findViewById(R.id.kid_name_row);
            kidGrade = (TextView) view.findViewById(R.id.grade);
            kidCheckInTime = (TextView) view.findViewById(R.id.check_in_status_row);
            kidCheckOutTime = (TextView) view.findViewById(R.id.check_out_status_row);
            kidPickupTime = (TextView) view.findViewById(R.id.check_in_time_pickup_row);
            kidDropoffTime = (TextView) view.findViewById(R.id.check_out_time_dropoff_row);
            frontBackground = (LinearLayout) view.findViewById(R.id.kid_card_backgroud);
            mainBackground = (RelativeLayout) view.findViewById(R.id.main_background);
            kidImage = (ImageView) view.findViewById(R.id.kid_image);
            checkInBy = (ImageView) view.findViewById(R.id.checkinby);
            manualCheckOutOnly = (ImageView) view.findViewById(R.id.onlymanualcheckout);
            topView = (View) view.findViewById(R.id.topview);
            bottomView = (View) view.findViewById(R.id.bottomview);
            kidName.setTypeface(avenir);
            kidCheckInTime.setTypeface(avenir);
            kidCheckOutTime.setTypeface(avenir);
            kidPickupTime.setTypeface(avenir);
            kidDropoffTime.setTypeface(avenir);
            kidGrade.setTypeface(avenir);
        }
    }

    /**
     * Binds studentList to student cards. getItem and getItemId are not used by this screen; rows
     * read studentList by position instead.
     */
    public class StudentBoardAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context ctx;

        public StudentBoardAdapter(Context ctx) {
            this.ctx = ctx;
            mLayoutInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // An empty list shows no rows. The count follows whichever list showStudentStopBy
            // assigned last.
            return studentList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row's holder when one exists. Every visible field is set again
            // below so no data from the previous student stays on the card.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.studentrownew, parent, false);
                // The holder goes into the shared field as well as the tag, because
                // setCheckInOutInvisible reads the field for the row being bound.
                myViewHolderStudent = new MyViewHolderStudent(convertView);
                convertView.setTag(myViewHolderStudent);
            } else {
                myViewHolderStudent = (MyViewHolderStudent) convertView.getTag();
            }
            myViewHolderStudent.kidName.setText(studentList.get(position).getChildName());
            // Builds text such as "Grade : 4" from the localized label and the child's grade.
            myViewHolderStudent.kidGrade.setText(databaseHandler.getTextForLabel(Constant.languageId, "grade") + " : " + studentList.get(position).getGrade());
            myViewHolderStudent.kidCheckInTime.setText(databaseHandler.getTextForLabel(Constant.languageId, "in"));
            myViewHolderStudent.kidCheckOutTime.setText(databaseHandler.getTextForLabel(Constant.languageId, "out"));
            myViewHolderStudent.bottomView.setVisibility(View.GONE);
            myViewHolderStudent.topView.setVisibility(View.GONE);
            // Picasso shows the avatar drawable while the photo loads and also when the URL fails.
            Picasso.with(ctx).load(studentList.get(position).getImageUrl()).
                    placeholder(R.drawable.avatar).error(R.drawable.avatar).into(myViewHolderStudent.kidImage);
            // Long-pressing the photo opens Helper.infoDialog with this child's parent records,
            // copied into a new ArrayList.
            myViewHolderStudent.kidImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    List parentServerList = databaseHandler.getParentInfo(studentList.get(position).getChildId());
                    Helper theHelper = new Helper();
                    theHelper.infoDialog(new ArrayList<>(parentServerList), OnBoardStatus.this, OnBoardStatus.this, 0);
                    return false;
                }
            });
            myViewHolderStudent.frontBackground.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Manual boarding is allowed only while the saved speed is below the saved
                    // speedCheck limit. Speed 3.5 with limit 5 passes; speed 5.0 with limit 5
                    // shows the localized "stopbus" alert instead.
                    double theDeviceSpeed = Double.parseDouble(Helper.loadSavedPreferenceString("speed", ctx));
                    int theSelectedSpeed = Helper.loadSavedPreferenceInteger("speedCheck", OnBoardStatus.this);
                    if (theDeviceSpeed < Double.valueOf(theSelectedSpeed)) {
                        int theChildId = studentList.get(position).getChildId();
                        String theBeaconId = studentList.get(position).getBeaconId();
                        String theInTime = studentList.get(position).getCheckInTime();
                        String theOutTime = studentList.get(position).getCheckOutTime();
                        // \\s+$ strips only trailing whitespace, so "ABC  " becomes "ABC". The
                        // trimmed name replaces @studentName in the dialog text.
                        String theName = studentList.get(position).getChildName().replaceAll("\\s+$", "");
                        studentBoardingOnOffName = studentList.get(position).getChildName().replaceAll("\\s+$", "");
                        stopIdOfStudent = studentList.get(position).getStopId();
                        String routeType = Helper.loadSavedPreferenceString("routeType", ctx);
                        // The saved route type picks the rule set: pickUpDate on a pick-up route,
                        // dropOff on any other.
                        if (routeType.equalsIgnoreCase(Constant.pickUpRoute)) {
                            pickUpDate(theChildId, theInTime, theName, theBeaconId, theOutTime);
                        } else {
                            dropOff(theChildId, theInTime, theName, theBeaconId, theOutTime);
                        }
                    } else
                        Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId,"stopbus"));
                    return false;
                }
            });
            myViewHolderStudent.manualCheckOutOnly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the child between manual-only check-out (manual 0 becomes
                    // onlyManualCheckOut) and every check-out type. Reloading the stop then
                    // redraws the icon from the stored value.
                    if (studentList.get(position).getManual() == 0)
                        databaseHandler.onlyManualCheckOutByStudentId(studentList.get(position).getChildId(), Constant.onlyManualCheckOut);
                    else
                        databaseHandler.onlyManualCheckOutByStudentId(studentList.get(position).getChildId(), Constant.allTypeCheckOut);
                    getStudentAsPerStop(selectedStop);
                }
            });
            // Manual 0 shows the checkedout icon and any other value shows checkedin, matching the
            // toggle above.
            if (studentList.get(position).getManual() == 0)
                myViewHolderStudent.manualCheckOutOnly.setImageResource(R.drawable.checkedout);
            else
                myViewHolderStudent.manualCheckOutOnly.setImageResource(R.drawable.checkedin);
            // A hand icon marks a manual check-in. INVISIBLE rather than GONE keeps the icon's
            // space so the card layout does not shift between rows.
            if (studentList.get(position).getModeId() == Integer.parseInt(Constant.manualCheckin)) {
                myViewHolderStudent.checkInBy.setImageResource(R.drawable.hand);
                myViewHolderStudent.checkInBy.setVisibility(View.VISIBLE);
            } else {
                myViewHolderStudent.checkInBy.setVisibility(View.INVISIBLE);
            }

            // Three card states: checked in but not out is orange and shows the pick-up time; not
            // checked in but marked arrived is grey with no times; everything else is dark grey.
            if (!studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) &&
                    studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
                // bus pick up
                myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#fc3600"));
                myViewHolderStudent.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
                myViewHolderStudent.kidDropoffTime.setText("");
                myViewHolderStudent.kidCheckInTime.setVisibility(View.VISIBLE);
                myViewHolderStudent.kidCheckOutTime.setVisibility(View.INVISIBLE);
            } else if (studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && studentList.get(position).getStudentArrived() == 1) {
                // student arrived but not checked in
                myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#99666666"));
                setCheckInOutInvisible();


            } else {
                // bus drop off updating visualization
                myViewHolderStudent.frontBackground.setBackgroundColor(Color.parseColor("#99333333"));
                // Inside the dark-grey state, a checked-out child shows both times with both
                // labels. A child never checked in shows neither.
                if (!studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
                    System.out.println("Time : in " + studentList.get(position).getCheckInTime() + " id: " + studentList.get(position).getChildId());
                    System.out.println("Time : out " + studentList.get(position).getCheckOutTime() + " id: " + studentList.get(position).getChildId());
                    myViewHolderStudent.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
                    myViewHolderStudent.kidDropoffTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckOutTime()));
                    myViewHolderStudent.kidCheckInTime.setVisibility(View.VISIBLE);
                    myViewHolderStudent.kidCheckOutTime.setVisibility(View.VISIBLE);

                } else {
                    setCheckInOutInvisible();

                }

            }

            return convertView;
        }
    }

    /**
     * Binds stopList to stop rows. It shows the stop time, the stop name, a per-stop count and the
     * highlight for selectedStop.
     */
    class StopBoardAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context ctx;

        public StopBoardAdapter(Context ctx) {
            this.ctx = ctx;
            mLayoutInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return stopList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.stop_row, parent, false);
                mViewHolder = new MyViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (MyViewHolder) convertView.getTag();
            }

            // Each row bind saves "view" as "list" and switches KidStop's layouts to the student
            // list with the map-view button label, so this runs every time the stop list draws.
            Helper.savePreferenceString("view", "list", ctx);
            KidStop.studentViewLayout.setVisibility(View.VISIBLE);
            KidStop.mapViewLayout.setVisibility(View.GONE);
            KidStop.showMapstudent.setText(databaseHandler.getTextForLabel(Constant.languageId,"mapview"));
            KidStop.showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gps, 0, 0, 0);
            mViewHolder.mTime.setText(stopList.get(position).getStopTime());
            mViewHolder.mBusStop.setText(stopList.get(position).getStopName());
            // Ordinary stops show "checked out/assigned", school stops show the number of students
            // tied to the school, and any other type hides the count.
            if (Constant.STOP_TYPE_STOP == stopList.get(position).getStopType()) {

                System.out.println("stopType: " + stopList.get(position).getStopType());
                int totalStudentOnStop = databaseHandler.getAllStudentOnStop(Constant.ROUTE_ID, stopList.get(position).getStopId());
                int totalStudentCheckedOut = databaseHandler.getTotalStudentCheckedOutOnly(Constant.ROUTE_ID, stopList.get(position).getStopId());
                // For example, 2 of the 5 students assigned to the stop already checked out shows
                // "2/5".
                mViewHolder.boardedCount.setText(totalStudentCheckedOut + "/" + totalStudentOnStop);
                mViewHolder.boardedCount.setVisibility(View.VISIBLE);
            } else if (Constant.STOP_TYPE_SCHOOL == stopList.get(position).getStopType()) {
                int numberOfStudentAttachedToSchool = databaseHandler.getNumberOfStudentAttachedToSchool(Constant.ROUTE_ID, stopList.get(position).getStopSchoolId());
                mViewHolder.boardedCount.setText("" + numberOfStudentAttachedToSchool);
                mViewHolder.boardedCount.setVisibility(View.VISIBLE);
            } else
                mViewHolder.boardedCount.setVisibility(View.GONE);
            // A tap selects the stop and reloads its students. notifyDataSetChanged then redraws
            // every row so the highlight moves from the old selection to the tapped one.
            mViewHolder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedStop = position;
                    getStudentAsPerStop(selectedStop);
                    notifyDataSetChanged();
                }
            });

            // The selected row gets the orange background, with a darker shade behind the time.
            // Every other row gets the translucent grey.
            if (position == selectedStop) {
                mViewHolder.row.setBackgroundColor(Color.parseColor("#fc3600"));
                mViewHolder.mBusStop.setBackgroundColor(Color.parseColor("#fc3600"));
                mViewHolder.mTime.setBackgroundColor(Color.parseColor("#e63100"));
                mViewHolder.timelayout.setBackgroundColor(Color.parseColor("#e63100"));
            } else {

                mViewHolder.row.setBackgroundColor(Color.parseColor("#99333333"));
                mViewHolder.mBusStop.setBackgroundColor(Color.parseColor("#99333333"));
                mViewHolder.mTime.setBackgroundColor(Color.parseColor("#99333333"));
                mViewHolder.timelayout.setBackgroundColor(Color.parseColor("#99333333"));
            }
            return convertView;
        }
    }

    /**
     * Caches one stop_row's views. The stop time and name get the shared typeface.
     */
    private class MyViewHolder {
        TextView mTime, mBusStop, mStopRoute;
        LinearLayout row;
        RelativeLayout timelayout;
        TextView boardedCount;


        public MyViewHolder(View view) {
            mTime = (TextView) view.findViewById(R.id.time);
            mBusStop = (TextView) view.findViewById(R.id.busstop);
            boardedCount = (TextView) view.findViewById(R.id.boardedcount);
            row = (LinearLayout) view.findViewById(R.id.row);
            timelayout = (RelativeLayout) view.findViewById(R.id.timelayout);
            mTime.setTypeface(avenir);
            mBusStop.setTypeface(avenir);

        }
    }

    /**
     * Finds the four counter rows, sets localized labels ending in ":" and fills the route total
     * once. The other three numbers are left for setNumberStudent.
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
        totalText.setText(databaseHandler.getTextForLabel(Constant.languageId, "total") + ":");
        checkedInText.setText(databaseHandler.getTextForLabel(Constant.languageId, "checkedIn") + ":");
        checkedOutText.setText(databaseHandler.getTextForLabel(Constant.languageId, "checkedOut") + ":");
        remainingText.setText(databaseHandler.getTextForLabel(Constant.languageId, "remaining") + ":");
        totalText.setTypeface(avenir);
        totalNumber.setTypeface(avenir);
        checkedInText.setTypeface(avenir);
        checkedNumber.setTypeface(avenir);
        checkedOutText.setTypeface(avenir);
        checkedOutNumber.setTypeface(avenir);
        remainingText.setTypeface(avenir);
        remainingNumber.setTypeface(avenir);
        // The total is written only here. setNumberStudent computes the same size again for the
        // remaining count but does not rewrite this view.
        totalNumber.setText(" " + databaseHandler.getAllChildInfo(Constant.ROUTE_ID).size());

    }

    /**
     * Must run after inIt, since it writes into the views that inIt looks up.
     */
    public void setNumberStudent() {
        int totalchecked = databaseHandler.getAllStudentDetected(Constant.ROUTE_ID);
        int totalCheckedOut = databaseHandler.getAllStudentCheckedOut(Constant.ROUTE_ID);
        int totalStudent = databaseHandler.getAllChildInfo(Constant.ROUTE_ID).size();
        checkedNumber.setText("" + totalchecked);
        checkedOutNumber.setText("" + totalCheckedOut);
        // Remaining is total minus detected. For example, 20 students with 12 detected shows " 8".
        // Checked-out students are still counted as detected, so they do not raise the remaining
        // number.
        remainingNumber.setText(" " + (totalStudent - totalchecked));
    }

    @Override
    protected void onResume() {
        // Publishes this activity through Constant.activity and Constant.context, and saves
        // "openActivity" as "OnBoardStatus" on every resume.
        super.onResume();
        isOnBoardStatus = true;
        Constant.activity = OnBoardStatus.this;
        Constant.context = OnBoardStatus.this;
        Helper.savePreferenceString("openActivity", "OnBoardStatus", this);
        // The entry is added once, however often the screen resumes, so each exit path must
        // remove exactly one.
        if (!Constant.opendActivity.contains(this)) Constant.opendActivity.add(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constant.opendActivity.remove(Constant.opendActivity.size() - 1);
    }

    /**
     * Second confirmation for a check-out at a stop other than the student's own. It uses the same
     * layout as the first, and its text comes from Helper.getTextForDropOff with the trimmed name
     * and the student's stop id.
     */
    private void ConfirmationInCaseDifferentStop(final int childId, final String uniqueId, int stopId) {
        dialogPreviewNew = new Dialog(this, R.style.DialogSlideAnim_from_down);
        dialogPreviewNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreviewNew.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreviewNew.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams confirmationDialogLayoutParams = new WindowManager.LayoutParams();
        confirmationDialogLayoutParams.copyFrom(dialogPreviewNew.getWindow().getAttributes());
        confirmationDialogLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        confirmationDialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        confirmationDialogLayoutParams.dimAmount = 0.8f;
        dialogPreviewNew.setCancelable(false);
        TextView headerContent = (TextView) dialogPreviewNew.findViewById(R.id.header_content);
        RelativeLayout deleteLayout = (RelativeLayout) dialogPreviewNew.findViewById(R.id.delete_layout);
        RelativeLayout cancelLayout = (RelativeLayout) dialogPreviewNew.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreviewNew.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreviewNew.findViewById(R.id.cancel_text);
        headerContent.setTextSize(30);
        headerContent.setText(Helper.getTextForDropOff(this, studentBoardingOnOffName, stopId));
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText((databaseHandler.getTextForLabel(Constant.languageId, "no")));

        headerContent.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPreviewNew.dismiss();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location is read again when Yes is tapped here, not taken from the first
                // dialog. Without a location nothing is written and the alert shows.
                Location thisLocation = Helper.checkNullLocation(PushLocation.lastUploadedLocation, OnBoardStatus.this);
                if (thisLocation != null)
                    checkOut(childId, uniqueId, thisLocation);
                else {
                    Helper.showCustomAlertForInternet(OnBoardStatus.this, databaseHandler.getTextForLabel(Constant.languageId,"location"));
                }
                dialogPreviewNew.dismiss();
            }
        });
        dialogPreviewNew.show();
        dialogPreviewNew.getWindow().setAttributes(confirmationDialogLayoutParams);

    }

    /**
     * Writes the manual drop-off, speaks "<name> off boarded", reloads the selected stop and calls
     * Helper.callCheckInService. A null location writes nothing and shows the location alert
     * instead.
     */
    protected void checkOut(int childId, String uniqueId, Location location) {
        if (location != null) {

            databaseHandler.upDateDropOffTimeManualByStudentId(childId, uniqueId, Helper.localTimeSave(),
                    Integer.valueOf(Constant.manualCheckin), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                    Constant.checkOut);
            ((KidStop) KidStop.context).speakWords(databaseHandler.getName(childId) + " off boarded");
            getStudentAsPerStop(selectedStop);
            Helper.callCheckInService(OnBoardStatus.this);
        } else {
            Helper.showCustomAlertForInternet(context, databaseHandler.getTextForLabel(Constant.languageId,"location"));
        }

    }

    protected void dropOff(int childId, String theInTime, String theName, String theBeaconId, String theOutTime) {
        // On a route that is not a pick-up route, a school stop lets the driver check a child in
        // or out, while any other stop allows only check-out.
        int stopTypeId = Helper.loadSavedPreferenceInteger("stopType", this);
        if (stopTypeId == Constant.STOP_TYPE_SCHOOL) {
            studentCheckInCheckOutManually(childId, theInTime, theName, theBeaconId, theOutTime);
        } else {
            studentCheckOutManual(childId, theInTime, theName, theBeaconId, theOutTime);
        }
    }


    /**
     * This reads the "stopType" preference. Any value other than 2903 allows check-in or
     * check-out, while 2903 allows only check-out.
     */
    protected void pickUpDate(int childId, String theInTime, String theName, String theBeaconId, String theOutTime) {
        // The same choice as dropOff with the stop-type test reversed, because on a pick-up route
        // the school stop is where children leave.
        int stopType = Helper.loadSavedPreferenceInteger("stopType", this);
        if (stopType != Constant.STOP_TYPE_SCHOOL) {
            studentCheckInCheckOutManually(childId, theInTime, theName, theBeaconId, theOutTime);
        } else {
            studentCheckOutManual(childId, theInTime, theName, theBeaconId, theOutTime);
        }
    }

    /**
     * Opens the check-out dialog only for a child who is checked in and not yet out. Anyone else
     * gets the localized "offboarded_or_not_boarded" alert.
     */
    private void studentCheckOutManual(int childId, String theInTime, String theName, String theBeaconId, String theOutTime) {
        if (!theInTime.equalsIgnoreCase(Constant.studentNotCheckedIn) && theOutTime.equalsIgnoreCase(Constant.studentNotCheckedOut)) {
            String message = databaseHandler.getTextForLabel(Constant.languageId, "offBoardingFromBus");
            message = message.replaceAll("@studentName", theName);
            confirmationForCheckInCheckOut(childId, theBeaconId, "checkOut", message);

        } else {
            Helper.showCustomAlertForInternet(OnBoardStatus.this, databaseHandler.getTextForLabel(Constant.languageId, "offboarded_or_not_boarded"));

        }

    }

    /**
     * The next step follows the child's stored times. With no check-in time the dialog asks about
     * boarding; checked in but not out, it asks about off-boarding; with both times set, it shows
     * the "already_off_boarded" alert.
     */
    private void studentCheckInCheckOutManually(int childId, String theInTime, String theName, String theBeaconId, String theOutTime) {
        if (theInTime.equalsIgnoreCase(Constant.studentNotCheckedIn)) {
            String message = databaseHandler.getTextForLabel(Constant.languageId, "boardingTheBus");
            message = message.replaceAll("@studentName", theName);
            confirmationForCheckInCheckOut(childId, theBeaconId, "checkIn", message);
        } else if (theOutTime.equalsIgnoreCase(Constant.studentNotCheckedOut)) {
            String message = databaseHandler.getTextForLabel(Constant.languageId, "offBoardingFromBus");
            message = message.replaceAll("@studentName", theName);
            confirmationForCheckInCheckOut(childId, theBeaconId, "checkOut", message);
        } else {
            Helper.showCustomAlertForInternet(OnBoardStatus.this, databaseHandler.getTextForLabel(Constant.languageId, "already_off_boarded"));
        }


    }

    @Override
    protected void onPause() {
        // Clears the foreground flag on every pause. onResume sets it again.
        super.onPause();
        isOnBoardStatus = false;
    }

    /**
     * Blanks both times and hides both labels on the row currently held in myViewHolderStudent, so
     * it should only be called from getView after that field is set.
     */
    private void setCheckInOutInvisible() {
        myViewHolderStudent.kidPickupTime.setText("");
        myViewHolderStudent.kidDropoffTime.setText("");
        myViewHolderStudent.kidCheckInTime.setVisibility(View.INVISIBLE);
        myViewHolderStudent.kidCheckOutTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up the type of the stop at stopPosition and delegates to showStudentStopBy. Every
     * refresh after a check-in, check-out or toggle goes through here with selectedStop.
     */
    private void getStudentAsPerStop(int stopPosition) {
        showStudentStopBy(stopPosition, stopList.get(stopPosition).getStopType());

    }


}
