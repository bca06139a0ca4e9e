/*
 * Runs the driver's route screen: an expandable list whose groups are the route's stops and whose
 * children are the students loaded from the local database for each stop, plus header controls to
 * start or stop the trip and buttons for SOS, on-board and map. Data flows from databaseHandler
 * into stopList and studentListParent in addAllStudentToList, and the inner StopStudentAdapter
 * reads those same objects while drawing rows. Broadcast receivers registered in onCreate update
 * the header, the delay text and the list, and onDestroy unregisters them. Long-pressing a student
 * card goes through a speed check, then pickUpDate or dropOffUpDate, then confirmation dialogs
 * that write manual check-in or check-out times and reload the list. Shared state lives in static
 * Constant fields and in saved preferences such as isBuStarted, stopId, stopType and stopPosition.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.LastStopCheckOut;
import Asyntask.NewStopStudentAsyncTask;
import Asyntask.SosAsyncTask;
import Asyntask.StartBus;
import Asyntask.StopTrip;

import Model.ChildInfo;
import Model.StopServer;
import Model.StudentNotCheckedOut;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StopStudent extends AppCompatActivity implements TextToSpeech.OnInitListener{

	/**
	 * Public static flag, set true in onResume and false in both onPause and onStop, so it is true
	 * only while this screen is in the foreground.
	 */
	public static boolean isStopStudentRunning;
	SlidingDrawer simpleSlidingDrawer;
	DatabaseHandler databaseHandler;
	StopStudentAdapter stopStudentAdapter;
	ExpandableListView expandListView;
	public TextView routeNames, busStatus, timeDelay;
	TextView putAllRecord;
	public TextView  home;
	Typeface avenir;
	public TextToSpeech myTTS;
	/**
	 * Stops of Constant.ROUTE_ID, reloaded by addAllStudentToList. The adapter reads this field
	 * directly for its group count and group rows, so reassigning it changes what the list draws.
	 */
	List<StopServer> stopList = null ;
	/**
	 * Maps a stop number to the students shown under that stop. The adapter receives this same map
	 * instance, so put calls in addAllStudentToList change the adapter's data in place. Entries
	 * are overwritten by stop number and never removed here.
	 */
	private HashMap<Integer, List<ChildInfo>> studentListParent = new HashMap<>();
	/**
	 * Index of the most recently expanded group, or -1 before any expansion. onGroupExpanded uses
	 * it to collapse the previous group, so at most one stop stays open.
	 */
	int lastGroupOpened = -1;
	public int MY_DATA_CHECK_CODE = 0;
	/**
	 * dialogPreview holds the confirmation dialog shared by several methods. The different-stop
	 * dialog is opened from inside dialogPreview's yes handler, which then dismisses
	 * dialogPreview. That is why it needs its own field: sharing one would dismiss the new dialog
	 * straight away.
	 */
	Dialog dialogPreview = null, dialogPreviewNew;
	/**
	 * Trimmed name of the student last long-pressed. It is set in getChildView and read by
	 * ConfirmationInCaseDifferentStop for its message.
	 */
	String studentNameOnOff;
	/**
	 * Text size in sp for confirmation messages; the check-out-all dialog uses 30 instead.
	 */
	float messageTextSize = 18;
	ImageView handle;
	FloatingActionButton floatingActionButton;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Helper.setStatusBarColor(this, false);
		setContentView(R.layout.stopstudent);
		// The language id must be loaded before any getTextForLabel lookup in setHeading or the
		// dialogs, because every label is fetched by this id.
		Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", StopStudent.this);
		//Initialize Activity and Context
		Constant.activity = this;
		// Static helpers elsewhere read Constant.activity and Constant.context, so both point at
		// this screen while it is open.
		Constant.context = this;
		//Initialize find view Id
		simpleSlidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
		//Initialize Database Local Database
		databaseHandler = Helper.getDataBaseHandlerObject(this);
		//Initialize ID's
		expandListView = (ExpandableListView) findViewById(R.id.stopStudentList);
		TextView  sosButton = (TextView) findViewById(R.id.sosMobileButton);
		TextView onBoardButton = (TextView) findViewById(R.id.onBoardMobileButton);
		TextView mapButton = (TextView) findViewById(R.id.mapMobileButton);
		putAllRecord = (TextView) findViewById(R.id.sumAllStudent);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.fabOnBoardButton);
		// The font is created before setHeading because setHeading applies avenir to every header
		// view. If it were moved later, the header would receive a null typeface.
		avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
		// setHeading finds home, busStatus and timeDelay. The receivers registered below and
		// changeTripStatus use these views, so this call must come before the registrations.
		setHeading();
		//Get Stop List
		stopList = databaseHandler.getAllStop(Constant.ROUTE_ID);
		for (int index = 0; index < stopList.size(); index++) {
			// Debug output of each stop's time.
			System.out.println("Time : " + stopList.get(index).getStopTime() );
		}
		// Mode 0 fills the map without scrolling. Mode 1 also selects and expands the group at the
		// saved stopPosition. Any other value, such as the 2 used after manual check-ins, behaves
		// like 0 because only 1 is tested.
		addAllStudentToList(0);
		//Validation For Stop List And Student Before
		if (stopList.size() > 0 && studentListParent.size() > 0) {
			stopStudentAdapter = new StopStudentAdapter(StopStudent.this, stopList, studentListParent);
			//Set Adapter Expandable List View
			expandListView.setAdapter(stopStudentAdapter);
			//Auto Expand For Drop Off School
			expandListInDropOffAtSchool();
		}
		//Call Broadcast Receiver
		registerAppReceiver(broadcastReceiverForTripStatusChange, "broadcastReceiverForTripStatusChange");
		//Add This Broadcast for Stop Trip
		registerAppReceiver(broadcastReceiverForStopTripStatusChange, "broadcastReceiverForStopTripStatusChange");
		//Broadcast Receiver For Start Trip
		registerAppReceiver(broadcastReceiverStartTrip, "broadcastReceiverStartTrip");
		//Register Broadcast For Refresh List
		registerAppReceiver(broadcastReceiverRefreshList, "broadcastReceiverRefreshList");
		//Broadcast For Time Delay Or Early
		registerAppReceiver(broadcastReceiverStopArrivalTime, "broadcastReceiverStopArrivalTime");
		//For Bluetooth Connectivity
		Helper.onBluetooth();
		//Calling Service
		startService();
		// The floating button and the on-board text button both open OnBoardMobile through
		// callOnBoardMobile.
		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callOnBoardMobile();
			}
		});
		//Add New Students
		showNewStudentInRoute();
		//Sliding Drawer Handle Action
		handle 						= (ImageView) findViewById(R.id.slideButton);
		// The drawer handle icon follows the drawer state: one image while open, another while
		// closed.
		simpleSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				handle.setImageResource(R.drawable.open);
			}
		});
		simpleSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				handle.setImageResource(R.drawable.closed);
			}
		});
		// SOS is sent only when the saved speed is below the saved speedCheck threshold and
		// isBuStarted is "YES". For example, speed "12.5" with speedCheck 10 shows the "stopbus"
		// alert. A speed preference that does not parse as a double throws NumberFormatException.
		sosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Double.parseDouble(Helper.loadSavedPreferenceString("speed", StopStudent.this)) < Double.valueOf(Helper.loadSavedPreferenceInteger(
						"speedCheck", StopStudent.this))) {
					if(Helper.loadSavedPreferenceString("isBuStarted", StopStudent.this).equalsIgnoreCase("YES")) {
						new SosAsyncTask(StopStudent.this, StopStudent.this).execute();
					}else {
						Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId, "startTripFirst"));
					}
				}else{
					Helper.showCustomAlertForInternet(StopStudent.this,databaseHandler.getTextForLabel(Constant.languageId,"stopbus"));
				}
			}

		});
		onBoardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callOnBoardMobile();
			}
		});
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StopStudent.this,MobileMap.class);
				startActivity(intent);
			}
		});
	}
	private void callOnBoardMobile() {
		Intent intent = new Intent(StopStudent.this,OnBoardMobile.class);
		startActivity(intent);
	}

	//Register Receiver For Broadcasts Sent Within This App
	private void registerAppReceiver(BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Redraws the header icons from the current isBuStarted preference when the trip state changes
	 * elsewhere.
	 */
	private BroadcastReceiver broadcastReceiverForTripStatusChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			changeTripStatus();
		}
	};
	/**
	 * On trip stop, shows the home button, switches to the stop icon, opens Home and finishes.
	 * onDestroy then unregisters the receivers and stops the services.
	 */
	private BroadcastReceiver broadcastReceiverForStopTripStatusChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			home.setVisibility(View.VISIBLE);
			busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_bus_30_2, 0);
			Intent intentHome = new Intent(StopStudent.this, Home.class);
			startActivity(intentHome);
			finish();
		}
	};
	/**
	 * Starts the trip exactly as the start dialog's yes button does, but without the network
	 * check.
	 */
	private BroadcastReceiver broadcastReceiverStartTrip = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onStartTrip();
		}
	};
	private BroadcastReceiver broadcastReceiverRefreshList = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//Refresh List
			addAllStudentToList(1);

		}
	};
	//Add All Student To ArrayList
	private void addAllStudentToList(int refreshListOrNot) {
		// Rebuilds the per-stop student lists. A stop of school type lists every student of that
		// school on the route, whatever the route type. On a pick-up route, every other stop lists
		// its students by stop id. On a drop-off route, the stop matching the saved stopId gets
		// the not-checked-out students of that stop and of early-arrived stops, and the rest list
		// by stop id.
		List<ChildInfo> childList = new ArrayList<>();
		// Stops are reloaded on each call so arrival flags shown by getGroupView follow the
		// database.
		stopList = databaseHandler.getAllStop(Constant.ROUTE_ID);
		for(int index1 = 0; index1 < stopList.size(); index1++){
			if(Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
				if(stopList.get(index1).getStopType() == Constant.STOP_TYPE_SCHOOL){
					studentListParent.put(stopList.get(index1).getStopNumber(),databaseHandler.getAllStudentOfSchool(Constant.ROUTE_ID,stopList.get(index1).getStopSchoolId()));
				}else{
					studentListParent.put(stopList.get(index1).getStopNumber(),databaseHandler.getAllChildInfoByStop(Constant.ROUTE_ID,stopList.get(index1).getStopId()));
				}
			}else{
				if(stopList.get(index1).getStopType() == Constant.STOP_TYPE_SCHOOL){
					studentListParent.put(stopList.get(index1).getStopNumber(),databaseHandler.getAllStudentOfSchool(Constant.ROUTE_ID,stopList.get(index1).getStopSchoolId()));
				}else if(Helper.loadSavedPreferenceInteger("stopId", StopStudent.this) == stopList.get(index1).getStopId()){
					studentListParent.put(stopList.get(index1).getStopNumber(),databaseHandler.getAllStudentNotCheckedOutOfStopAndEarlyArrivedStop(Constant.ROUTE_ID,
							Helper.loadSavedPreferenceInteger("stopId", StopStudent.this)));
				}else {
					studentListParent.put(stopList.get(index1).getStopNumber(),databaseHandler.getAllChildInfoByStop(Constant.ROUTE_ID,stopList.get(index1).getStopId()));
				}
			}
		}
		// The adapter shares studentListParent, so notifying it is enough to redraw with the new
		// lists.
		if(stopStudentAdapter != null) {
			stopStudentAdapter.notifyDataSetChanged();
		}
		if(refreshListOrNot == 1){
			// Scrolls to and expands the saved current stop. Expanding calls the adapter's
			// onGroupExpanded, which collapses whichever stop was open before.
			expandListView.setSelection(Helper.loadSavedPreferenceInteger("stopPosition", StopStudent.this));
			expandListView.expandGroup(Helper.loadSavedPreferenceInteger("stopPosition", StopStudent.this));
		}
		// Header counter showing checked-in students over all students of the route, for example
		// "12/30", refreshed on every reload.
		putAllRecord.setText(databaseHandler.getTotalStudentCheckedInOnly(Constant.ROUTE_ID)+"/"+databaseHandler.getAllChildInfo(Constant.ROUTE_ID).size());
	}
	//Broadcast For Stop Time
	private BroadcastReceiver broadcastReceiverStopArrivalTime = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			timeDelay.setText(intent.getStringExtra("timeDelay"));
			timeDelay.setVisibility(View.VISIBLE);
			if(intent.getStringExtra("delayOrEarly").equalsIgnoreCase("Delay")) {
				timeDelay.setTextColor(Color.parseColor("#FF0000"));
			}else{
				timeDelay.setTextColor(Color.parseColor("#0ddf65"));
			}
		}
	};

	//Set Heading
	private void setHeading() {
		Toolbar tool_bar = (Toolbar) findViewById(R.id.tool_bar);
		// Padding the toolbar by the status bar height keeps the header content below the status
		// bar.
		tool_bar.setPadding(0, Helper.getStatusBarHeight(this), 0, 0);
		setSupportActionBar(tool_bar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
		actionBar.setBackgroundDrawable(colorDrawable);
		// setDisplayOptions replaces every display option set above, so only the custom header
		// view is shown.
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.keyheadernew, null);
		getSupportActionBar().setCustomView(v);
		actionBar.setCustomView(v);
		//Initialise ID's
		home					= (TextView) v.findViewById(R.id.home);
		timeDelay				= (TextView) v.findViewById(R.id.timedelay);
		routeNames				= (TextView) v.findViewById(R.id.routename);
		TextView version			= (TextView) v.findViewById(R.id.version);
		busStatus				= (TextView) v.findViewById(R.id.startbus);
		RelativeLayout headerBackground = (RelativeLayout)v.findViewById(R.id.stopStudentHeaderBackgroundColor);
		//Set Typeface
		version.setTypeface(avenir);
		timeDelay.setTypeface(avenir);
		busStatus.setTypeface(avenir);
		home.setTypeface(avenir);
		routeNames.setTypeface(avenir);
		//Set parameter
		version.setText(Helper.loadSavedPreferenceString("routeName", this));
		version.setTextSize(12);
		// The delay text stays hidden until broadcastReceiverStopArrivalTime sets and shows it.
		timeDelay.setVisibility(View.GONE);
		routeNames.setText(Html.fromHtml(Constant.headerStr));
		routeNames.setVisibility(View.GONE);
		// Tablets get a translucent dark header with white text; phones get a light header with
		// grey text.
		if(Helper.isTablet(this)) {
			headerBackground.setBackgroundColor(Color.parseColor("#80000000"));
			version.setTextColor(Color.parseColor("#ffffff"));
		}else{
			headerBackground.setBackgroundColor(Color.parseColor("#fafafa"));
			version.setTextColor(Color.parseColor("#888888"));
		}
		// Sets the start or stop icon now that home and busStatus have been found.
		changeTripStatus();
		//Home and bus status On Click
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callHome();
			}
		});
		// Starting or stopping the trip is allowed only below the speed threshold. Otherwise a
		// "stopbus" confirmation is shown and nothing else happens.
		busStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Double.parseDouble(Helper.loadSavedPreferenceString("speed", StopStudent.this)) < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", StopStudent.this))) {
					startStopBus();
				}else{
					Helper.Confirmation(StopStudent.this,databaseHandler.getTextForLabel(Constant.languageId, "stopbus"),0,StopStudent.this);
				}
			}

		});
		// After setCustomView the header's parent is the toolbar. Zeroing its content insets lets
		// the custom header span the full width.
		Toolbar parent =(Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0,0);
	}

	//Call Home Activity
	private void callHome(){
		// Finishing after opening Home keeps the back button from returning here.
		Intent intent = new Intent(this,Home.class);
		startActivity(intent);
		finish();
	}

	/**
	 * TextToSpeech init callback; the language setup runs on a new thread. On SUCCESS it tries
	 * Dutch (nl-NL), falls back to US English when that language's data is missing or unsupported,
	 * and sets normal rate and pitch. On ERROR it shows the "ttsFailed" label.
	 */
	public void onInit(int status) {
		new Thread(new Runnable(){

			public void run() {
				if(status == TextToSpeech.SUCCESS){
					int result = myTTS.setLanguage(new Locale("nl", "NL"));
					if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
						myTTS.setLanguage(Locale.US);
						myTTS.setSpeechRate((float) 1.0);
						myTTS.setPitch((float) 1.0);
					}else{
						myTTS.setLanguage(new Locale("nl", "NL"));
						myTTS.setSpeechRate((float) 1.0);
						myTTS.setPitch((float) 1.0);
					}}
				else if(status == TextToSpeech.ERROR){
					Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId, "ttsFailed"));
				}
			}}).start();
	}
	//Change Trip For Start And Stop Activity
	private void changeTripStatus(){
		if(Helper.loadSavedPreferenceString("isBuStarted", StopStudent.this).equalsIgnoreCase("NO")) {
			busStatus.setPadding(0, 0, 20, 0);
			home.setVisibility(View.VISIBLE);
			busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.start_drive_30_2, 0);
		}else{
			busStatus.setPadding(0, 0, 20, 0);
			home.setVisibility(View.GONE);
			busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_bus_30_2, 0);
		}
	}
	// Method to start or stop the bus trip
	public void startStopBus(){
		String tripInfo = Constant.SCHOOL_NAME + ", " + Constant.ROUTE_NAME + ", " + Constant.SHIFT_NAME;
		if(Helper.loadSavedPreferenceString("isBuStarted", StopStudent.this).equalsIgnoreCase("YES")) {
			if(databaseHandler.checkInCount(Constant.ROUTE_ID) == databaseHandler.checkOutCount(Constant.ROUTE_ID)) {
				ConfirmationStopBus(tripInfo);
			}else{
				//Student which are not check out At End stop
				List<StudentNotCheckedOut> kidNotCheckedOutList = databaseHandler.getAllStudentWhichAreNotCheckOut(Constant.ROUTE_ID);
				if(Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute) && Helper.loadSavedPreferenceInteger("stopType", StopStudent.this) == Constant.STOP_TYPE_SCHOOL){
					ConfirmationForCheckIngOutStudent(kidNotCheckedOutList,1);
				}else{
					if(databaseHandler.isAllStopArrived(Constant.ROUTE_ID) == 0) {
						ConfirmationForCheckIngOutStudent(kidNotCheckedOutList,1);
					}else{
						Helper.Confirmation(StopStudent.this, databaseHandler
								.getTextForLabel(Constant.languageId, "sureAllStudentCheckedOut"), 0, StopStudent.this);
					}
				}
			}
		}else{
			ConfirmationStartBus(tripInfo);
		}
	}
	//Confirmation Dialog For Start Bus
	private void ConfirmationStartBus(String tripInfo) {
		// Any dialog still showing is dismissed first, so only one confirmation is on screen at a
		// time.
		if (dialogPreview != null){
			dialogPreview.dismiss(); 
			dialogPreview = null;
		}
			dialogPreview = new Dialog(StopStudent.this, R.style.DialogSlideAnim_from_down);
			dialogPreview.requestWindowFeature( Window.FEATURE_NO_TITLE);
			dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogPreview.setContentView( R.layout.confirmationdialog);
			// Full width, content height and a dimmed background. The attributes are applied to
			// the window after show().
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogPreview.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount=0.8f;
		// The dialog is not cancelable: back and outside taps do nothing, so only the two buttons
		// close it.
		dialogPreview.setCancelable(false);
			final TextView header_content		= (TextView) dialogPreview.findViewById(R.id.header_content);
			RelativeLayout delete_layout 	=  (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
			RelativeLayout cancel_layout =  (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
			TextView delete_text			= (TextView) dialogPreview.findViewById(R.id.delete_text);
			TextView cancel_text			= (TextView) dialogPreview.findViewById(R.id.cancel_text);
			String text = databaseHandler.getTextForLabel(Constant.languageId, "startTripMsg");
			// Fills the @schoolName, @routeName and @shiftName placeholders of the localized
			// message from the Constant fields.
			text = text.replaceAll("@schoolName", Constant.SCHOOL_NAME);
			text = text.replaceAll("@routeName", Constant.ROUTE_NAME);
			text = text.replaceAll("@shiftName", Constant.SHIFT_NAME);
			header_content.setText(text);
			header_content.setTextSize(messageTextSize);
			delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
			cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
			header_content.setTypeface(avenir);
			cancel_text.setTypeface(avenir);
			delete_text.setTypeface(avenir);
			cancel_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogPreview.dismiss();
				}
			});
			// The delete layout is the yes button. With a network it starts the trip; without one
			// it shows the "internetConnectionNet" message. The dialog is dismissed in both cases.
			delete_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Helper.isNetworkAvailable(StopStudent.this)) {
						onStartTrip();
					}else{
						Helper.Confirmation(StopStudent.this,databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"),0,StopStudent.this);
					}
					dialogPreview.dismiss();
				}
			});
			dialogPreview.show();
		dialogPreview.getWindow().setAttributes(lp);
	}
	/**
	 * Saves autoBusStart = 1 before running the StartBus task. The trip-start broadcast also comes
	 * through here.
	 */
	public void onStartTrip(){
		Helper.savePreferenceInteger("autoBusStart", 1, StopStudent.this);
		new StartBus(this, StopStudent.this).execute();
	}
	//Confirmation Stop Dialog
	private void ConfirmationStopBus(String tripInfo) {
		// Stop-trip confirmation. Unlike ConfirmationStartBus, it replaces dialogPreview without
		// dismissing a previous one.
		dialogPreview = new Dialog(StopStudent.this, R.style.DialogSlideAnim_from_down);
		dialogPreview.requestWindowFeature( Window.FEATURE_NO_TITLE);
		dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogPreview.setContentView( R.layout.confirmationdialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogPreview.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount=0.8f;
		dialogPreview.setCancelable(false);
		final TextView header_content		= (TextView) dialogPreview.findViewById(R.id.header_content);
		RelativeLayout delete_layout 	=  (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
		RelativeLayout cancel_layout =  (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
		TextView delete_text			= (TextView) dialogPreview.findViewById(R.id.delete_text);
		TextView cancel_text			= (TextView) dialogPreview.findViewById(R.id.cancel_text);
		String text = databaseHandler.getTextForLabel(Constant.languageId, "stopTripMsg");
		text = text.replaceAll("@schoolName", Constant.SCHOOL_NAME);
		text = text.replaceAll("@routeName", Constant.ROUTE_NAME);
		text = text.replaceAll("@shiftName", Constant.SHIFT_NAME);
		header_content.setText(text);
		header_content.setTextSize(messageTextSize);
		delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
		cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
		header_content.setTypeface(avenir);
		cancel_text.setTypeface(avenir);
		delete_text.setTypeface(avenir);
		cancel_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogPreview.dismiss();
			}
		});
		delete_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a network, it stops both services and saves isStopBusClicked = "YES" before
				// running StopTrip with flag 1. On a pick-up route with detected students, it also
				// calls Helper.callCheckInService first.
				if(Helper.isNetworkAvailable(StopStudent.this)) {
					Helper.stopServiceBoth(StopStudent.this);
					Helper.savePreferenceString("isStopBusClicked", "YES", StopStudent.this);
					if(databaseHandler.getDetectedStudent(Constant.ROUTE_ID).size() > 0 && Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute))
						Helper.callCheckInService(StopStudent.this);
					new StopTrip(StopStudent.this, StopStudent.this,1).execute();
				}else{
					Helper.Confirmation(StopStudent.this,databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"),0,StopStudent.this);
				}
				dialogPreview.dismiss();
			}
		});
		dialogPreview.show();
		dialogPreview.getWindow().setAttributes(lp);
	}

	//Update Pickup And Drop-Off time
	protected void pickUpDate(int studentId,String checkInTime,String studentName,String beaconId,
							  String checkOutTime,int stopId){
		if(Helper.loadSavedPreferenceInteger("stopType", StopStudent.this) != Constant.STOP_TYPE_SCHOOL){
			studentCheckInCheckOutManually(studentId, checkInTime, studentName, beaconId, checkOutTime, stopId);
		}else{
			studentCheckOutManual(studentId, checkInTime, studentName, beaconId, checkOutTime, stopId);
		}
	}

	//On Click
	protected void dropOffUpDate(int studentId,String checkInTime,String studentName,String beaconId,
								 String checkOutTime,int stopId) {
		if(Helper.loadSavedPreferenceInteger("stopType", StopStudent.this) == Constant.STOP_TYPE_SCHOOL) {
			studentCheckInCheckOutManually(studentId, checkInTime, studentName, beaconId, checkOutTime, stopId);
		}else{
			studentCheckOutManual(studentId, checkInTime, studentName, beaconId, checkOutTime, stopId);
		}
	}
	//StudentCheckIn CheckOut Manually
	private void studentCheckInCheckOutManually(int studentId, String checkInTime, String studentName, String beaconId,
												String checkOutTime, int stopId){
		if(checkInTime.equalsIgnoreCase(Constant.studentNotCheckedIn)) {
			confirmationForCheckInCheckOut(studentId,beaconId,"checkIn",databaseHandler.getTextForLabel(Constant.languageId, "boardingTheBus")
					.replaceAll("@studentName", studentName),stopId);
		}else if(checkOutTime.equalsIgnoreCase(Constant.studentNotCheckedOut)){
			confirmationForCheckInCheckOut(studentId,beaconId,"checkOut",databaseHandler.getTextForLabel(Constant.languageId, "offBoardingFromBus")
					.replaceAll("@studentName", studentName),stopId);
		}else{
			Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId, "already_off_boarded"));
		}
	}
	//Confirmation FOR CheckIn CheckOut
	protected void confirmationForCheckInCheckOut(final int studentId, final String beaconId, final String type,
												  String message, final int stopId) {
		if(dialogPreview != null){
			dialogPreview.dismiss(); 
			dialogPreview = null;
		}
		dialogPreview = new Dialog(this, R.style.DialogSlideAnim_from_down);
		dialogPreview.requestWindowFeature( Window.FEATURE_NO_TITLE);
		dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogPreview.setContentView( R.layout.confirmationdialog);
WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
lp.copyFrom(dialogPreview.getWindow().getAttributes());
lp.width = WindowManager.LayoutParams.MATCH_PARENT;
lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
lp.dimAmount=0.8f;
		dialogPreview.setCancelable(false);
		final TextView header_content		= (TextView) dialogPreview.findViewById(R.id.header_content);
		RelativeLayout delete_layout 	=  (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
		RelativeLayout cancel_layout =  (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
		TextView delete_text			= (TextView) dialogPreview.findViewById(R.id.delete_text);
		TextView cancel_text			= (TextView) dialogPreview.findViewById(R.id.cancel_text);
		header_content.setTextSize(messageTextSize);
		header_content.setText(message);
		delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
		cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
		header_content.setTypeface(avenir);
		cancel_text.setTypeface(avenir);
		delete_text.setTypeface(avenir);
		cancel_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dialogPreview.dismiss();
			}
		});
		delete_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation,StopStudent.this);
				if(type.equalsIgnoreCase("checkIn")){
					if(location != null) {
						// Stores the pick-up time with manual mode and the current coordinates. It
						// then reloads the list (mode 2, no scrolling) and calls
						// Helper.callCheckInService.
						databaseHandler.upDatePickUpTimeByStudentId(studentId, beaconId,
								Helper.localTimeSave(),
								Integer.valueOf(Constant.manualCheckin), String.valueOf(location.getLatitude()),
								String.valueOf(location.getLongitude()), Constant.checkIn);
						addAllStudentToList(2);
						Helper.callCheckInService(StopStudent.this);
					}else{
						Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId, "location"));
					}
				}else{
					if(location != null) {
						//Condition For checkOut Based
						if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
							if (Helper.loadSavedPreferenceInteger("stopType", StopStudent.this) == Constant.STOP_TYPE_SCHOOL) {
								checkOut(studentId, beaconId, location);
							} else {
								ConfirmationInCaseDifferentStop(studentId, beaconId, stopId);
							}
						} else {
							if (Helper.loadSavedPreferenceInteger("stopId", StopStudent.this) == stopId) {
								checkOut(studentId, beaconId, location);
							} else {
								ConfirmationInCaseDifferentStop(studentId, beaconId, stopId);
							}
						}
					}else{
						Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId, "location"));
					}
				}
				// Dismissing dialogPreview here does not close the different-stop dialog, because
				// that dialog is held in dialogPreviewNew.
				dialogPreview.dismiss();
			}
		}); 
		dialogPreview.show();
		dialogPreview.getWindow().setAttributes(lp);
	}
	//Dialog DropOff When Different Location
	private void ConfirmationInCaseDifferentStop(final int studentId, final String beaconId, final int stopId) {
		dialogPreviewNew = new Dialog(StopStudent.this, R.style.DialogSlideAnim_from_down);
		dialogPreviewNew.requestWindowFeature( Window.FEATURE_NO_TITLE);
		dialogPreviewNew.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogPreviewNew.setContentView( R.layout.confirmationdialog);
WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
lp.copyFrom(dialogPreviewNew.getWindow().getAttributes());
lp.width = WindowManager.LayoutParams.MATCH_PARENT;
lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
lp.dimAmount=0.8f;
		dialogPreviewNew.setCancelable(false);
		final TextView header_content		= (TextView) dialogPreviewNew.findViewById(R.id.header_content);
		RelativeLayout delete_layout 	=  (RelativeLayout) dialogPreviewNew.findViewById(R.id.delete_layout);
		RelativeLayout cancel_layout =  (RelativeLayout) dialogPreviewNew.findViewById(R.id.cancel_layout);
		TextView delete_text			= (TextView) dialogPreviewNew.findViewById(R.id.delete_text);
		TextView cancel_text			= (TextView) dialogPreviewNew.findViewById(R.id.cancel_text);
		header_content.setTextSize(messageTextSize);
		// The message is built by Helper.getTextForDropOff from studentNameOnOff, set on the last
		// card long-press, and from the student's own stop id.
		header_content.setText(Helper.getTextForDropOff(StopStudent.this, studentNameOnOff,stopId));
		delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
		cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
		header_content.setTypeface(avenir);
		cancel_text.setTypeface(avenir);
		delete_text.setTypeface(avenir);
		cancel_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dialogPreviewNew.dismiss();
			}
		});
		delete_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location is read again on yes, since time may pass while the dialog is open.
				Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StopStudent.this);
				if (location != null) {
					checkOut(studentId, beaconId, location);
				} else {
					Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId, "location"));
				}
				dialogPreviewNew.dismiss();
			}
		});
		dialogPreviewNew.show();
		dialogPreviewNew.getWindow().setAttributes(lp);
	}
	//Manual Check Out Student
	protected void checkOut(int studentId, String beaconId, Location location) {
		if(location != null) {
			databaseHandler.upDateDropOffTimeManualByStudentId(studentId, beaconId,
					Helper.localTimeSave(),
					Integer.valueOf(Constant.manualCheckin), String.valueOf(location.getLatitude()),
					String.valueOf(location.getLongitude()), Constant.checkOut);
			addAllStudentToList(2);
			Helper.callCheckInService(StopStudent.this);
		}else{
			Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId, "location"));
		}
	}

	//When Student Check in Manually At End stop
	private void studentCheckOutManual(int studentId, String checkInTime, String studentName, String beaconId,
									   String checkOutTime, int stopId) {
		if(!checkInTime.equalsIgnoreCase(Constant.studentNotCheckedIn) && checkOutTime.equalsIgnoreCase(Constant.studentNotCheckedOut)) {
			confirmationForCheckInCheckOut(studentId, beaconId, "checkOut", databaseHandler.getTextForLabel(Constant.languageId, "offBoardingFromBus")
					.replaceAll("@studentName", studentName), stopId);
		}else{
			Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId,
					"offboarded_or_not_boarded"));
		}
	}
	//Method for service
	public void startService(){
		startService(new Intent(this, PushLocation.class));
		startService(new Intent(this, StudentDetection.class));
	}
	/**
	 * Groups are stops and children are the students stored under each stop's number.
	 * getGroupCount and getGroup read the activity's stopList field, so a refresh that reassigns
	 * stopList is seen here.
	 */
	public class StopStudentAdapter extends BaseExpandableListAdapter {
		private Context context;
		private List<StopServer> stopListNew;
		private HashMap<Integer, List<ChildInfo>> studentListStopWise = new HashMap<>();
		public StopStudentAdapter(Context context , List<StopServer> stopListNew,HashMap<Integer, List<ChildInfo>> studentListStopWise){
			this.context = context;
			this.stopListNew = stopListNew;
			this.studentListStopWise = studentListStopWise;
		}
		@Override
		public int getGroupCount() {
			return stopList.size();
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// addAllStudentToList stores one entry per stop number, so this lookup finds a list
			// whenever the database call returned one.
			return studentListStopWise.get(stopList.get(groupPosition).getStopNumber()).size();
		}
		@Override
		public Object getGroup(int groupPosition) {
			return stopList.get(groupPosition);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return studentListStopWise.get(stopList.get(groupPosition).getStopNumber()).get(childPosition);
		}
		/**
		 * Ids are plain positions and hasStableIds is false, so ids are not kept across data
		 * changes.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
			// Recycled rows are reused. Every branch below therefore sets all colors and the
			// button visibility, so nothing from the row's previous stop survives.
			if(view == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.stop_row, null);
			}
			TextView busStopName 			= (TextView) view.findViewById(R.id.busstop);
			TextView time 		 			= (TextView) view.findViewById(R.id.time);
			// This looks up the same R.id.busstop as busStopName, so both variables refer to one
			// TextView.
			TextView busStopBackground 		= (TextView) view.findViewById(R.id.busstop);
			TextView studentCheckedOut		= (TextView) view.findViewById(R.id.boardedcount);
			LinearLayout row 				= (LinearLayout) view.findViewById(R.id.row);
			final ImageView checkOutSchoolButton				= (ImageView) view.findViewById(R.id.checkOutStudentOfThatSchool);
			RelativeLayout timeLayout		= (RelativeLayout) view.findViewById(R.id.timelayout);
			busStopName.setText(stopList.get(groupPosition).getStopName());
			System.out.println("Time : " + stopList.get(groupPosition).getStopTime());
			time.setText(stopList.get(groupPosition).getStopTime());
			busStopName.setTypeface(avenir);
			time.setTypeface(avenir);
			busStopBackground.setTypeface(avenir);
			studentCheckedOut.setTypeface(avenir);
			//Student Count On Stop Id
			int totalStudentOnStop = databaseHandler.getAllStudentOnStop(Constant.ROUTE_ID,stopList.get(groupPosition).getStopId());
			// The listener is set on every bind so a recycled row acts for its current stop. It
			// lists not-checked-out students of the saved routeId at a particular school. It
			// passes flag 0, so the trip is not stopped and the list is refreshed before the task
			// runs.
			checkOutSchoolButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//Student which are not check out At Particular School
					List<StudentNotCheckedOut> kidNotCheckedOutList = databaseHandler.getAllStudentWhichAreNotCheckOutOfParticularSchool(Helper.loadSavedPreferenceInteger("routeId", context));
					ConfirmationForCheckIngOutStudent(kidNotCheckedOutList,0);
				}
			});
			// Depot stops show no counter. School stops show checked-out over attached students,
			// for example "5/12". Ordinary stops show checked-out at the stop over students on the
			// stop.
			if(stopList.get(groupPosition).getStopType() == Constant.STOP_TYPE_DEPO) {
				studentCheckedOut.setVisibility(View.GONE);
			}else if(stopList.get(groupPosition).getStopType() == Constant.STOP_TYPE_SCHOOL) {
				//STUDENT ATTACH TO SCHOOL
				int totalStudent = databaseHandler.getNumberOfStudentAttachedToSchool(Constant.ROUTE_ID,stopList.get(groupPosition).getStopSchoolId());
				int totalStudentCheckedOut = databaseHandler.getTotalStudentCheckedOutOfSchool(Constant.ROUTE_ID,stopList.get(groupPosition).getStopSchoolId());
				studentCheckedOut.setVisibility(View.VISIBLE);
				studentCheckedOut.setText( totalStudentCheckedOut + "/" + totalStudent);
			}else{
				int totalStudentCheckedOut = databaseHandler.getTotalStudentCheckedOutOnly(Constant.ROUTE_ID,stopList.get(groupPosition).getStopId());
				studentCheckedOut.setVisibility(View.VISIBLE);
				studentCheckedOut.setText( totalStudentCheckedOut + "/" + totalStudentOnStop);
			}
			// The row at the saved stopPosition is the current stop. If it has arrived (1) it is
			// highlighted, and the school check-out button appears only for a school stop on a
			// pick-up route. Arrived 0 gets the dark style, and any other value gets grey. Other
			// rows use the dark style for 0 and grey otherwise.
			if(groupPosition == Helper.loadSavedPreferenceInteger("stopPosition", StopStudent.this)){
				if(stopList.get(groupPosition).getArrived() == 1){
					row.setBackgroundColor(Color.parseColor("#fc3600"));
					busStopBackground.setBackgroundColor(Color.parseColor("#fc3600"));
					timeLayout.setBackgroundColor(Color.parseColor("#e63100"));
					time.setTextColor(Color.parseColor("#ffffff"));
					busStopBackground.setTextColor(Color.parseColor("#ffffff"));
					studentCheckedOut.setTextColor(Color.parseColor("#ffffff"));
					if(stopList.get(groupPosition).getStopType() == Constant.STOP_TYPE_SCHOOL && Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)){
						checkOutSchoolButton.setVisibility(View.VISIBLE);
					}else {
						checkOutSchoolButton.setVisibility(View.GONE);
					}
				}else if(stopList.get(groupPosition).getArrived() == 0){
					row.setBackgroundColor(Color.parseColor("#80000000"));
					busStopBackground.setBackgroundColor(Color.parseColor("#80000000"));
					timeLayout.setBackgroundColor(Color.parseColor("#80000000"));
					time.setTextColor(Color.parseColor("#ffffff"));
					busStopBackground.setTextColor(Color.parseColor("#ffffff"));
					studentCheckedOut.setTextColor(Color.parseColor("#fc3600"));
					checkOutSchoolButton.setVisibility(View.GONE);
				}else{
					row.setBackgroundColor(Color.parseColor("#99666666"));
					busStopBackground.setBackgroundColor(Color.parseColor("#99666666"));
					timeLayout.setBackgroundColor(Color.parseColor("#99666666"));
					time.setTextColor(Color.parseColor("#ffffff"));
					busStopBackground.setTextColor(Color.parseColor("#ffffff"));
					studentCheckedOut.setTextColor(Color.parseColor("#fc3600"));
					checkOutSchoolButton.setVisibility(View.GONE);
				}
			}else {
				if (stopList.get(groupPosition).getArrived() == 0) {
					row.setBackgroundColor(Color.parseColor("#80000000"));
					busStopBackground.setBackgroundColor(Color.parseColor("#80000000"));
					timeLayout.setBackgroundColor(Color.parseColor("#80000000"));
					time.setTextColor(Color.parseColor("#ffffff"));
					busStopBackground.setTextColor(Color.parseColor("#ffffff"));
					studentCheckedOut.setTextColor(Color.parseColor("#fc3600"));
					checkOutSchoolButton.setVisibility(View.GONE);
				} else {
					row.setBackgroundColor(Color.parseColor("#99666666"));
					busStopBackground.setBackgroundColor(Color.parseColor("#99666666"));
					timeLayout.setBackgroundColor(Color.parseColor("#99666666"));
					time.setTextColor(Color.parseColor("#ffffff"));
					busStopBackground.setTextColor(Color.parseColor("#ffffff"));
					studentCheckedOut.setTextColor(Color.parseColor("#fc3600"));
					checkOutSchoolButton.setVisibility(View.GONE);
				}
			}
			
			return view;   
		}   

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View view, ViewGroup parent) {

			// Looks the student up through getChild, so the same stop-number map drives both the
			// child count and the row contents.
			final ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition);
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.studentrownew, null);

			}
			TextView kidName					= (TextView) view.findViewById(R.id.kid_name_row);
			TextView grade               		= (TextView) view.findViewById(R.id.grade);
			TextView checkInStatus				= (TextView) view.findViewById(R.id.check_in_status_row);
			TextView checkOutStatus 			= (TextView) view.findViewById(R.id.check_out_status_row);
			TextView checkInTime 				= (TextView) view.findViewById(R.id.check_in_time_pickup_row);
			TextView checkOutTime				= (TextView) view.findViewById(R.id.check_out_time_dropoff_row);
			LinearLayout kidCardBackground		= (LinearLayout) view.findViewById(R.id.kid_card_backgroud);
			RelativeLayout mainBackground		= (RelativeLayout) view.findViewById(R.id.main_background);
			ImageView kidImage					= (ImageView) view.findViewById(R.id.kid_image);
			ImageView checkInBy					= (ImageView) view.findViewById(R.id.checkinby);
			ImageView onlyManualCheckOut		= (ImageView) view.findViewById(R.id.onlymanualcheckout);
			View topView						= (View) view.findViewById(R.id.topview);
			View bottomView						= (View) view.findViewById(R.id.bottomview);
//SetTypeFace
			kidName.setTypeface(avenir);
			checkInStatus.setTypeface(avenir);
			checkOutStatus.setTypeface(avenir);
			checkInTime.setTypeface(avenir);
			checkOutTime.setTypeface(avenir);
			grade.setTypeface(avenir);
//SetText
			kidName.setText(childInfo.getChildName());
			grade.setText(databaseHandler.getTextForLabel(Constant.languageId, "grade")+" : "+childInfo.getGrade());
			checkInStatus.setText(databaseHandler.getTextForLabel(Constant.languageId, "in"));
			checkOutStatus.setText(databaseHandler.getTextForLabel(Constant.languageId, "out"));
			bottomView.setVisibility(View.VISIBLE);
			topView.setVisibility(View.GONE);
//SetImage
			Picasso.with(StopStudent.this)
					.load(childInfo.getImageUrl())
					.placeholder(R.drawable.avatar)
					.error(R.drawable.avatar)
					.into(kidImage);
//SetTextColor
			kidName.setTextColor(Color.parseColor("#ffffff"));
			checkInStatus.setTextColor(Color.parseColor("#ffffff"));
			checkOutStatus.setTextColor(Color.parseColor("#ffffff"));
			checkInTime.setTextColor(Color.parseColor("#ffffff"));
			checkOutTime.setTextColor(Color.parseColor("#ffffff"));
//Action For CheckIn And CheckOut Mode
			if(childInfo.getModeId() == Integer.parseInt(Constant.manualCheckin)){
				checkInBy.setImageResource(R.drawable.hand);
				checkInBy.setVisibility(View.VISIBLE);
			}else{
				checkInBy.setVisibility(View.INVISIBLE);
			}
			// Drop-off route, student checked in, belonging to a stop other than the saved stopId,
			// and the current stop not a school. Only the check-in label shows, and the card color
			// tells whether the student is still on board or already checked out.
			if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.dropOffRoute) && childInfo.getStopId() != Helper.loadSavedPreferenceInteger("stopId", StopStudent.this) && !childInfo.getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn)
					&& Helper.loadSavedPreferenceInteger("stopType", StopStudent.this) != Constant.STOP_TYPE_SCHOOL) {
				checkInTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckInTime()));
				if (childInfo.getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
					checkOutTime.setText("");
					kidCardBackground.setBackgroundColor(Color.parseColor("#009999"));
				} else {
					checkOutTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckOutTime()));
					kidCardBackground.setBackgroundColor(Color.parseColor("#99333333"));
				}
				checkInStatus.setVisibility(View.VISIBLE);
				checkOutStatus.setVisibility(View.INVISIBLE);
			} else {
				// Otherwise, in order: checked in, not out and with a detection time other than
				// "0" gives the traffic-yellow card. Checked in and not out gives the highlight
				// card. Not checked in and studentArrived 1 gives grey with no times. Everything
				// else gets the dark card, with both times shown only if a check-out time exists.
				if (!childInfo.getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && childInfo.getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut) && !childInfo.getDetectionTime().equalsIgnoreCase("0")) {
					kidCardBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.trafficYellowColor));
					checkInTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckInTime()));
					checkOutTime.setText("");
					checkInStatus.setVisibility(View.VISIBLE);
					checkOutStatus.setVisibility(View.INVISIBLE);
				} else {
					if (!childInfo.getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && childInfo.getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {

						kidCardBackground.setBackgroundColor(Color.parseColor("#fc3600"));
						checkInTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckInTime()));
						checkOutTime.setText("");
						checkInStatus.setVisibility(View.VISIBLE);
						checkOutStatus.setVisibility(View.INVISIBLE);
					} else if (childInfo.getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && childInfo.getStudentArrived() == 1) {
						kidCardBackground.setBackgroundColor(Color.parseColor("#99666666"));
						checkInTime.setText("");
						checkOutTime.setText("");
						checkInStatus.setVisibility(View.INVISIBLE);
						checkOutStatus.setVisibility(View.INVISIBLE);
					} else {
						kidCardBackground.setBackgroundColor(Color.parseColor("#99333333"));
						if (!childInfo.getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
							checkInTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckInTime()));
							checkOutTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckOutTime()));
							checkInStatus.setVisibility(View.VISIBLE);
							checkOutStatus.setVisibility(View.VISIBLE);
						} else {
							checkInTime.setText("");
							checkOutTime.setText("");
							checkInStatus.setVisibility(View.INVISIBLE);
							checkOutStatus.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
//LongClick
			kidImage.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					List parentInfoList = databaseHandler.getParentInfo(childInfo.getChildId());
					System.out.println("Size : in " + parentInfoList.size());
					new Helper().infoDialog(new ArrayList<>(parentInfoList),StopStudent.this ,StopStudent.this, 0);
					return false;
				}
			});
//Click
			onlyManualCheckOut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(childInfo.getManual() == 0){
						databaseHandler.onlyManualCheckOutByStudentId(childInfo.getChildId(),Constant.onlyManualCheckOut);
					}else{
						databaseHandler.onlyManualCheckOutByStudentId(childInfo.getChildId(),Constant.allTypeCheckOut);
					}
					addAllStudentToList(0);
				}
			});
			// The toggle icon reflects the stored manual flag, so it changes after the reload
			// triggered by a tap.
			if(childInfo.getManual() == 0) {
				onlyManualCheckOut.setImageResource(R.drawable.checkedout);
			}else{
				onlyManualCheckOut.setImageResource(R.drawable.checkedin);
			}
			// Manual check-in or check-out starts here, and only below the speed threshold.
			// Trailing whitespace is trimmed from the name, so "Ana  " becomes "Ana". On a pick-up
			// route the trip must be started first; a drop-off route goes on without that check.
			kidCardBackground.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(Double.parseDouble(Helper.loadSavedPreferenceString("speed", StopStudent.this)) < Double.valueOf(Helper.loadSavedPreferenceInteger(
							"speedCheck", StopStudent.this))) {
						int studentId = childInfo.getChildId() ;
						String beaconId = childInfo.getBeaconId() ;
						String checkInTime = childInfo.getCheckInTime() ;
						String checkOutTime = childInfo.getCheckOutTime() ;
						String studentName = childInfo.getChildName().replaceAll("\\s+$", "");
						studentNameOnOff = childInfo.getChildName().replaceAll("\\s+$", "");
						int stopId = childInfo.getStopId();
						if(Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
							if (Helper.loadSavedPreferenceString("isBuStarted", StopStudent.this).equalsIgnoreCase("YES")) {
								pickUpDate(studentId, checkInTime, studentName, beaconId, checkOutTime, stopId);
							} else {
								Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId, "startTripFirst"));
							}
						}else {
							dropOffUpDate(studentId, checkInTime, studentName, beaconId, checkOutTime, stopId);
						}
					}else{
						Helper.showCustomAlertForInternet(StopStudent.this,databaseHandler.getTextForLabel(Constant.languageId,"stopbus"));
					}
					return false;
				}
			});
			return view; 
		}

		/**
		 * Children cannot be selected; every student action goes through the long-press and click
		 * listeners above.
		 */
		@Override 
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false; 
		}
		
		/**
		 * Example: with group 2 open, expanding group 4 collapses 2, records 4 in lastGroupOpened
		 * and selects group 4.
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {
				super.onGroupExpanded(groupPosition);
				if(lastGroupOpened != -1 && groupPosition != lastGroupOpened)
				{
					expandListView.collapseGroup(lastGroupOpened);
				}

				lastGroupOpened = groupPosition;

				expandListView.setSelectedGroup(groupPosition);

		} 

		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the services started in onCreate and unregisters all five receivers registered
		// there.
		super.onDestroy();
		// Removes this screen's own entry, which onResume adds once. By now the screen opened in
		// its place (e.g. Home) may have added its entry after this one.
		Constant.opendActivity.remove(this);
		Helper.stopServiceBoth(this);
		unregisterReceiver(broadcastReceiverForTripStatusChange);
		unregisterReceiver(broadcastReceiverForStopTripStatusChange);
		unregisterReceiver(broadcastReceiverStartTrip);
		unregisterReceiver(broadcastReceiverRefreshList);
		unregisterReceiver(broadcastReceiverStopArrivalTime);
	}
	@Override
	protected void onResume() {
		// On each return to this screen, for example from OnBoardMobile or MobileMap, the lists
		// are reloaded and the saved current stop is expanded. This happens only when the first
		// load found data.
		super.onResume();
		isStopStudentRunning = true;
		if(studentListParent.size() > 0 && stopList.size() > 0)
		addAllStudentToList(1);
		// The contains check keeps the screen from being added to Constant.opendActivity more than
		// once across repeated resumes.
		if (!Constant.opendActivity.contains(this)) Constant.opendActivity.add(this);
		// Debug output of Constant.checkedInt.
		System.out.println("Number : " + Constant.checkedInt);
	}
	@Override
	protected void onStop() {
		super.onStop();
		isStopStudentRunning = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isStopStudentRunning =  false;
	}
	//Expand When Drop Off School
	private void expandListInDropOffAtSchool() {
		if(Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.dropOffRoute)) {
			expandListView.expandGroup(0);
		}
	}

	//Confirmation For checkOut Manual
	private void ConfirmationForCheckIngOutStudent(final List<StudentNotCheckedOut> kidNotCheckedOutList, final int stopTripOrNot) {
		dialogPreview = new Dialog(StopStudent.this, R.style.DialogSlideAnim_from_down);
		dialogPreview.requestWindowFeature( Window.FEATURE_NO_TITLE);
		dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogPreview.setContentView( R.layout.confirmationdialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogPreview.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount=0.8f;
		dialogPreview.setCancelable(false);
		final TextView header_content		= (TextView) dialogPreview.findViewById(R.id.header_content);
		RelativeLayout delete_layout 	=  (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
		RelativeLayout cancel_layout =  (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
		TextView delete_text			= (TextView) dialogPreview.findViewById(R.id.delete_text);
		TextView cancel_text			= (TextView) dialogPreview.findViewById(R.id.cancel_text);
		header_content.setTextSize(30);
		// @numberOfKids becomes the list size, for example 3 students gives "3".
		header_content.setText(databaseHandler.getTextForLabel(Constant.languageId, "confirmStudentCheckout").replaceAll("@numberOfKids", kidNotCheckedOutList.size()+""));
		delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
		cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
		header_content.setTypeface(avenir); 
		cancel_text.setTypeface(avenir);
		delete_text.setTypeface(avenir);
		cancel_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialogPreview.dismiss();
			}
		});
		delete_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Helper.isNetworkAvailable(StopStudent.this)) {
					System.out.println("StopTripValue: "+stopTripOrNot);
					// With flag 1, both services are stopped and isStopBusClicked is saved before
					// the task runs. With flag 0, only the list is refreshed. LastStopCheckOut
					// receives the list and the flag in both cases.
					if(stopTripOrNot == 1){
						Helper.stopServiceBoth(StopStudent.this);
						System.out.println("StopTripValue: "+Helper.loadSavedPreferenceString("isStopBusClicked", StopStudent.this));
						Helper.savePreferenceString("isStopBusClicked", "YES", StopStudent.this);
					}else{
						addAllStudentToList(1);
					}
					new LastStopCheckOut(StopStudent.this, StopStudent.this, kidNotCheckedOutList,stopTripOrNot).execute();
				}else{
					Helper.Confirmation(StopStudent.this,databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"),0,StopStudent.this);
				}
				dialogPreview.dismiss();
			}
		});
		dialogPreview.show();
		dialogPreview.getWindow().setAttributes(lp);
	}

	//Method To Activity New Student In Route
	private void showNewStudentInRoute(){
		List newStudentInRoute =  databaseHandler.getNewStudentAddedToRoute();
		System.out.println("List Size : " + newStudentInRoute.size());
		if(newStudentInRoute.size() > 0){
			new NewStopStudentAsyncTask(this,StopStudent.this,newStudentInRoute).execute();
		}
	}

	/**
	 * super finishes this screen. When the trip is not running, Home is also opened; during a
	 * trip, back only leaves this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(!Helper.loadSavedPreferenceString("isBuStarted",StopStudent.this).equalsIgnoreCase("YES")){
			callHome();

		}
	}
}
