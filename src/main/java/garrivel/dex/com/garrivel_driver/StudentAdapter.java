/*
 * Builds the rows of a student list for the bus's current stop and handles manual boarding and
 * off-boarding from those rows. getAllStudent picks a database query from the route type and stop
 * type, refills studentList, refreshes the checked-in counter and calls notifyDataSetChanged.
 * getView binds each row, and makeRow colours it by check-in and check-out status. A long press on
 * a card, allowed only below a speed threshold, leads through pickUpDate or dropOffUpDate to one
 * or two confirmation dialogs; confirming writes to the database and calls getAllStudent again.
 * The shared mViewHolder, studentList and studentNameOnOff link these steps.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is an adapter for student list.
 *
 */
class StudentAdapter extends BaseAdapter{
	/**
	 * Holder of the row bound most recently in getView. makeRow and changeColor write into it, so
	 * they affect the right row only when called straight after getView assigns it.
	 */
	private MyViewHolder mViewHolder;
	/**
	 * getAllStudent replaces this list as a whole. getCount reads its size, so the list has to be
	 * non-null once the constructor returns.
	 */
	List<ChildInfo> studentList=null;
	private Context ctx;
	private LayoutInflater mLayoutInflater;
	/**
	 * Only one check-in/check-out confirmation is kept here; ConfirmationCheckInCheckOut dismisses
	 * the old one before building a new one.
	 */
	Dialog dialogPreview=null;
	Dialog dialogPreviewNew;
	DatabaseHandler databaseHandler;
	private Typeface avenir;
	/**
	 * Trimmed name of the student whose card was last long-pressed;
	 * ConfirmationInCaseDifferentStop reads it later to build its message.
	 */
	String studentNameOnOff;

	
	 /**
	  * getAllStudent must run last, because it needs the inflater, font and database handler set
	  * above. It also writes to KidStop.detectedStudentOutOfTotal, so that view must already exist
	  * when the adapter is built.
	  */
	 public StudentAdapter(Context context) {
		 this.ctx = context;
		 mLayoutInflater=LayoutInflater.from(ctx);
		 avenir = Typeface.createFromAsset(ctx.getAssets(), "Avenir-Book.otf");
		 Constant.languageId=Helper.loadSavedPreferenceInteger("languageId", ctx);
		 databaseHandler=Helper.getDataBaseHandlerObject(ctx);
		 getAllStudent();
	    }
	// Return the total number of Students in the adapter.
    @Override
    public int getCount() {
        return studentList.size();
    }
	
    @Override
    public Object getItem(int position) {
        return null;
    }    
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * A recycled convertView brings its holder back through the view tag, so findViewById runs
     * only when a row is first inflated. The listeners below capture position and read studentList
     * when they fire, not when they are attached.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup paret) {
    	if(convertView==null){
    		convertView=mLayoutInflater.inflate(R.layout.studentrownew,paret,false);
    		mViewHolder=new MyViewHolder(convertView);
    		convertView.setTag(mViewHolder);
    	}else{
    		mViewHolder=(MyViewHolder)convertView.getTag();
    	}
    	mViewHolder.kidName.setText(studentList.get(position).getChildName());
    	// Labels come from the database by Constant.languageId, so changing the language needs no
    	// layout change; the grade text becomes something like "<grade label> : 3".
    	mViewHolder.kidGrade.setText(databaseHandler.getTextForLabel(Constant.languageId, "grade")+" : "+studentList.get(position).getGrade());
    	mViewHolder.kidCheckInTime.setText(databaseHandler.getTextForLabel(Constant.languageId, "in"));
    	mViewHolder.kidCheckOutTime.setText(databaseHandler.getTextForLabel(Constant.languageId, "out"));
    	mViewHolder.bottomView.setVisibility(View.GONE);   	
  		mViewHolder.topView.setVisibility(View.GONE);
		// Both the placeholder and the error drawable are the avatar, so a student with a missing
		// or unloadable image URL still shows a picture.
		Picasso.with(ctx)
				.load(studentList.get(position).getImageUrl())
				.placeholder(R.drawable.avatar)
				.error(R.drawable.avatar)
				.into(mViewHolder.kidImage);
        //Information for Parent 
		
		mViewHolder.kidImage.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The parent rows for this child are copied into an ArrayList because infoDialog
				// takes that type. Returning false leaves the long click unconsumed.
				List parentList=databaseHandler.getParentInfo(studentList.get(position).getChildId());
				ArrayList parentListNew= new ArrayList(parentList);
				new Helper().infoDialog(parentListNew, KidStop.context, KidStop.activity,0);
				
				return false;
			}
		});
    	// Toggles whether this student can only be checked out manually.
		mViewHolder.manualCheckOutOnly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A manual value of 0 turns on "manual check-out only", and any other value turns
				// it back to all check-out types. The list is then reloaded so the icon set below
				// shows the new flag.
				if(studentList.get(position).getManual()==0){					 
					databaseHandler.onlyManualCheckOutByStudentId(studentList.get(position).getChildId(), Constant.onlyManualCheckOut);
				}else{
					databaseHandler.onlyManualCheckOutByStudentId(studentList.get(position).getChildId(), Constant.allTypeCheckOut);
				}
				getAllStudent();
			}
		});	
    	
    	// The icon shows the same manual flag that the click listener above toggles.
    	if(studentList.get(position).getManual()==0){
    		mViewHolder.manualCheckOutOnly.setImageResource(R.drawable.checkedout);
    	}else{
    			mViewHolder.manualCheckOutOnly.setImageResource(R.drawable.checkedin);
    		}
    
    	
    	mViewHolder.frontBackground.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The speed preference is stored as text and must parse as a number. Only a speed
				// strictly below the integer "speedCheck" setting allows a manual change: for
				// example, 3.0 with a threshold of 5 passes, while 5.0 shows the "stopbus" alert.
				double speed=Double.parseDouble(Helper.loadSavedPreferenceString("speed", ctx));
				if (speed < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", ctx))) {
					int studentId=studentList.get(position).getChildId();
					String beaconId = studentList.get(position).getBeaconId();
					String checkinTime = studentList.get(position).getCheckInTime();
					String checkoutTime = studentList.get(position).getCheckOutTime();
					// The pattern \s+$ strips only trailing whitespace, so "Ana  " becomes "Ana";
					// the trimmed name goes into the dialog messages.
					String studentName = studentList.get(position).getChildName().replaceAll("\\s+$", "");
					studentNameOnOff = studentList.get(position).getChildName().replaceAll("\\s+$", "");
					int stopId = studentList.get(position).getStopId();
					// The saved route type decides which rule set applies; pickUpDate and
					// dropOffUpDate give school stops opposite roles.
					if (Helper.loadSavedPreferenceString("routeType", ctx).equalsIgnoreCase(Constant.pickUpRoute)) {
						pickUpDate(studentId, checkinTime, studentName,beaconId, checkoutTime, stopId);
					} else{
						dropOffUpDate(studentId, checkinTime, studentName, beaconId, checkoutTime, stopId);
					}
				
				} else {
					Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "stopbus"));
				}
				
				return false;
			}
		});
		makeRow(position);
    	return convertView;
    }
/**
 * Caches the row's views and sets the Avenir font once per inflated row instead of on every bind.
 */
private class MyViewHolder{
    	
    	TextView kidName,kidGrade,kidCheckInTime,kidCheckOutTime,kidPickupTime,kidDropoffTime;
    	LinearLayout frontBackground;
    	RelativeLayout mainBackground;
    	ImageView kidImage, checkInBy, manualCheckOutOnly;
    	View topView, bottomView; 
    	
    	
    	public MyViewHolder(View itemView){
    		kidName=(TextView)itemView.findViewById(R.id.kid_name_row);
    		kidGrade=(TextView)itemView.findViewById(R.id.grade);
    		kidCheckInTime=(TextView)itemView.findViewById(R.id.check_in_status_row);
    		kidCheckOutTime=(TextView)itemView.findViewById(R.id.check_out_status_row);
    		kidPickupTime=(TextView)itemView.findViewById(R.id.check_in_time_pickup_row);
    		kidDropoffTime=(TextView)itemView.findViewById(R.id.check_out_time_dropoff_row);
    		frontBackground=(LinearLayout)itemView.findViewById(R.id.kid_card_backgroud);
    		mainBackground=(RelativeLayout)itemView.findViewById(R.id.main_background);
    		kidImage=(ImageView)itemView.findViewById(R.id.kid_image);
    		checkInBy=(ImageView)itemView.findViewById(R.id.checkinby);
    		manualCheckOutOnly=(ImageView)itemView.findViewById(R.id.onlymanualcheckout);
    		topView=(View)itemView.findViewById(R.id.topview);
    		bottomView=(View)itemView.findViewById(R.id.bottomview);
    		kidName.setTypeface(avenir);
    		kidCheckInTime.setTypeface(avenir);
    		kidCheckOutTime.setTypeface(avenir);
    		kidPickupTime.setTypeface(avenir);
    		kidDropoffTime.setTypeface(avenir);
    		kidGrade.setTypeface(avenir);
    		
    	}
    	
    }
    
    /**
     * Recolours five text views of the current mViewHolder but leaves the grade alone.
     * Color.parseColor throws on a malformed string, and every caller here passes "#ffffff".
     */
    protected void changeColor(String color) {
		mViewHolder.kidName.setTextColor(Color.parseColor(color));
		mViewHolder.kidCheckInTime.setTextColor(Color.parseColor(color));
		mViewHolder.kidCheckOutTime.setTextColor(Color.parseColor(color));
		mViewHolder.kidPickupTime.setTextColor(Color.parseColor(color));
		mViewHolder.kidDropoffTime.setTextColor(Color.parseColor(color));					
	}
    
    /**This function changes the color of the row for different students according to their checkin-checkout status.
     */
    
    protected void makeRow(int position){
		// The hand icon marks a student whose stored mode id equals the manual check-in mode;
		// other modes hide the icon but keep its space (INVISIBLE).
		if(studentList.get(position).getModeId()==Integer.parseInt(Constant.manualCheckin)){
			mViewHolder.checkInBy.setImageResource(R.drawable.hand);
			mViewHolder.checkInBy.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.checkInBy.setVisibility(View.INVISIBLE);
		}
		
		// The branches are tested in order, and the first match wins. On a drop-off route at a
		// non-school stop, a checked-in student who belongs to another stop turns teal whether or
		// not they have checked out, so the later status colours never apply to them.
		if(Helper.loadSavedPreferenceString("routeType", ctx).equalsIgnoreCase(Constant.dropOffRoute) &&
				(studentList.get(position).getStopId() !=  Helper.loadSavedPreferenceInteger("stopId", ctx)) &&
				!studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && 
				Helper.loadSavedPreferenceInteger("stopType", ctx) != Constant.STOP_TYPE_SCHOOL){  
    		mViewHolder.frontBackground.setBackgroundColor(Color.parseColor("#009999"));
			changeColor("#ffffff");
			mViewHolder.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
			mViewHolder.kidDropoffTime.setText("");
			mViewHolder.kidCheckInTime.setVisibility(View.VISIBLE);
			mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
    	}else if(!studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn)
    			&& studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)
    			&& !studentList.get(position).getDetectionTime().equalsIgnoreCase("0")){
    		// Yellow: checked in, not yet checked out, and the detection time is not "0".
    		mViewHolder.frontBackground.setBackgroundColor(ContextCompat.getColor(ctx, R.color.trafficYellowColor));
			changeColor("#ffffff");
			mViewHolder.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
			mViewHolder.kidDropoffTime.setText("");
			mViewHolder.kidCheckInTime.setVisibility(View.VISIBLE);
			mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
		}
		else if(!studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn)
				&& studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)){
			// Orange-red: checked in and not checked out, but the detection time is "0", since the
			// yellow branch above did not match.
			mViewHolder.frontBackground.setBackgroundColor(Color.parseColor("#fc3600"));
			changeColor("#ffffff");
			mViewHolder.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
			mViewHolder.kidDropoffTime.setText("");
			mViewHolder.kidCheckInTime.setVisibility(View.VISIBLE);
			mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
		}else if(studentList.get(position).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && studentList.get(position).getStudentArrived()==1){
			// Not checked in but marked as arrived (flag 1). The grey has alpha 0x99, so the
			// background partly shows through, and no times are shown.
			mViewHolder.frontBackground.setBackgroundColor(Color.parseColor("#99666666"));
			changeColor("#ffffff");
			mViewHolder.kidPickupTime.setText("");
			mViewHolder.kidDropoffTime.setText("");
			mViewHolder.kidCheckInTime.setVisibility(View.INVISIBLE);
			mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
		}else{
			// Everything else turns dark translucent grey. That covers students who have checked
			// out and students who have neither checked in nor arrived.
			mViewHolder.frontBackground.setBackgroundColor(Color.parseColor("#99333333"));
			changeColor("#ffffff");
			// A checked-out student shows both local times. Otherwise both times are blank and
			// their labels are hidden.
			if(!studentList.get(position).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)){
				mViewHolder.kidPickupTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckInTime()));
				mViewHolder.kidDropoffTime.setText(Helper.convertDateInLocalFormat(studentList.get(position).getCheckOutTime()));
				mViewHolder.kidCheckInTime.setVisibility(View.VISIBLE);
				mViewHolder.kidCheckOutTime.setVisibility(View.VISIBLE);
			}
			else{
				mViewHolder.kidPickupTime.setText("");
				mViewHolder.kidDropoffTime.setText("");
				mViewHolder.kidCheckInTime.setVisibility(View.INVISIBLE);
				mViewHolder.kidCheckOutTime.setVisibility(View.INVISIBLE);
			}
		}
	}
    
    /**
     * type "checkIn" means boarding, and any other value means off-boarding. The dialog cannot be
     * cancelled, so only the yes or no buttons close it.
     */
    protected void ConfirmationCheckInCheckOut(final int studentId, final String beaconId, final String type,final String message, final int stopId) {

    	if (dialogPreview != null) {
			dialogPreview.dismiss();
		}
    	dialogPreview = new Dialog(KidStop.context, R.style.DialogSlideAnim_from_down);
		dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
    	dialogPreview.setContentView(R.layout.confirmationdialog);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	    // The width, height and dim settings are copied from the window's attributes here but are
	    // only applied after show() at the end.
	    layoutParams.copyFrom(dialogPreview.getWindow().getAttributes());
	    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    layoutParams.dimAmount = 0.80f;
	    dialogPreview.setCancelable(false);
		
	  
		TextView headerContent=(TextView)dialogPreview.findViewById(R.id.header_content);
    	
    	RelativeLayout delete_view=(RelativeLayout)dialogPreview.findViewById(R.id.delete_layout);
    	RelativeLayout cancel_view=(RelativeLayout)dialogPreview.findViewById(R.id.cancel_layout);
    	TextView delete_text=(TextView)dialogPreview.findViewById(R.id.delete_text);
    	TextView cancel_text=(TextView)dialogPreview.findViewById(R.id.cancel_text);
    	headerContent.setTextSize(30);
    	headerContent.setText(message);
    	delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        headerContent.setTypeface(avenir);
        cancel_text.setTypeface(avenir);
        delete_text.setTypeface(avenir);
    	
    	cancel_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("not clicked");						
				dialogPreview.dismiss();
	
			}
		});

    	delete_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The location is read when yes is pressed, not when the dialog opens. A null
				// location shows the "location" alert, and nothing is written.
				Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, ctx);
				if (type.equalsIgnoreCase("checkIn")) {
						if(location!=null){
							// Boarding saves the local time, the manual check-in mode and the
							// coordinates. The list is then reloaded, the student is announced,
							// and the check-in service is called.
							databaseHandler.upDatePickUpTimeByStudentId(studentId, beaconId, Helper.localTimeSave(), Integer.valueOf(
									Constant.manualCheckin), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),Constant.checkIn);
							getAllStudent();
							((KidStop) KidStop.context).speakWords(databaseHandler.getName(studentId)+" boarded");
							Helper.callCheckInService(ctx);
						}else{
							Helper.showCustomAlertForInternet(ctx, 	databaseHandler.getTextForLabel(Constant.languageId, "location"));
						}
					} else {
						if(location!=null){
							// On a pickup route, off-boarding at a school stop happens directly.
							// Anywhere else it needs the second confirmation.
							if (Helper.loadSavedPreferenceString("routeType", ctx).equalsIgnoreCase(Constant.pickUpRoute)) {
								if (Helper.loadSavedPreferenceInteger("stopType", ctx) == Constant.STOP_TYPE_SCHOOL) {
									checkOut(studentId, beaconId, location);
								} else {
									ConfirmationInCaseDifferentStop(studentId, beaconId, stopId);
								}
							} else {
								// On a drop-off route, off-boarding is direct only when the
								// student's stop matches the saved current stopId. For example, a
								// student of stop 7 at stop 7 is checked out at once, but at stop
								// 8 the different-stop dialog is shown.
								if (Helper.loadSavedPreferenceInteger("stopId", ctx) == stopId) {
									checkOut(studentId, beaconId, location);	
								} else {
									ConfirmationInCaseDifferentStop(studentId, beaconId, stopId);
								}
							}
		       		   }else{
		       				Helper.showCustomAlertForInternet(ctx, 	databaseHandler.getTextForLabel(Constant.languageId, "location"));
		       		   }
				 	
				}
				// Runs on every path, so this dialog closes even when the second dialog opens or
				// the location alert appears.
				dialogPreview.dismiss();

			}
		});
		dialogPreview.show();
		dialogPreview.getWindow().setAttributes(layoutParams);


	}
    
    /**This function loads the list of students shown for the current stop.
     */
    
    /* The list of the student depends on different criterias like which is the current stopId, 
     whether the student has been checked-in or not and the stopId of the student so that the student appears in the correct list.
     */
    private void getAllStudent() {
    	// The route type here comes from Constant.ROUTE_TYPE, while the click handling reads the
    	// "routeType" preference.
    	studentList = null;
    	System.out.println("SCHOOL STOP TYPE: "+Helper.loadSavedPreferenceInteger("stopType", ctx));
    	System.out.println("SCHOOL ROUTE TYPE: "+Constant.ROUTE_TYPE);
    	if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute) && Helper.loadSavedPreferenceInteger("stopType", ctx) == Constant.STOP_TYPE_SCHOOL){
    		System.out.println("SCHOOL ID : "+ Constant.STOP_SCHOOL_ID);
			// Pickup at a school stop uses Constant.STOP_SCHOOL_ID. Drop-off at a school stop
			// instead uses the "stopSchoolId" preference.
			studentList = databaseHandler.getAllStudentOfSchool(Constant.ROUTE_ID, Constant.STOP_SCHOOL_ID);
			System.out.println("SCHOOL SIZE: "+studentList.size());
		} else if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.dropOffRoute) && Helper.loadSavedPreferenceInteger("stopType", ctx) == Constant.STOP_TYPE_SCHOOL) {
			studentList = databaseHandler.getAllStudentOfSchool(Constant.ROUTE_ID, Helper.loadSavedPreferenceInteger("stopSchoolId", ctx));
		} else if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.dropOffRoute) && Helper.loadSavedPreferenceInteger("stopType", ctx) != Constant.STOP_TYPE_SCHOOL) {
			// Drop-off at an ordinary stop lists students of the saved stop who have not checked
			// out, plus early arrivals.
			studentList = databaseHandler.getAllStudentNotCheckedOutOfStopAndEarlyArrivedStop(Constant.ROUTE_ID, Helper.loadSavedPreferenceInteger("stopId", ctx));
		} else {
			// Pickup at an ordinary stop, or any other route type, falls through to the per-stop
			// display query.
			studentList = databaseHandler.getAllChildInfoByStopToShow(Constant.ROUTE_ID, Helper.loadSavedPreferenceInteger("stopId", ctx));
		}
		// The counter shows the number of students checked in on the whole route, not only at this
		// stop.
		KidStop.detectedStudentOutOfTotal.setText(""+databaseHandler.getTotalStudentCheckedInOnly(Constant.ROUTE_ID));
		notifyDataSetChanged();
		// After this adapter is notified, Helper.setStopAdapter is called with the same context,
		// so every reload also goes through it.
		Helper.setStopAdapter(ctx);
    }
   
    /**
     * Asks the driver to confirm off-boarding a student away from their own stop. The message
     * comes from getTextForDropOff using studentNameOnOff and the student's stopId.
     */
    private void ConfirmationInCaseDifferentStop(final int studentId, final String beaconId, final int stopId) {

    	dialogPreviewNew = new Dialog(KidStop.context, R.style.DialogSlideAnim_from_down);
		dialogPreviewNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogPreviewNew.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
    	dialogPreviewNew.setContentView(R.layout.confirmationdialog);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	    layoutParams.copyFrom(dialogPreviewNew.getWindow().getAttributes());
	    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    layoutParams.dimAmount = 0.80f;
	    // As in the first dialog, the layout parameters are prepared now and applied after show().
	    dialogPreviewNew.setCancelable(false);
		
	  
		TextView headerContent=(TextView)dialogPreviewNew.findViewById(R.id.header_content);
    	
    	RelativeLayout delete_view=(RelativeLayout)dialogPreviewNew.findViewById(R.id.delete_layout);
    	RelativeLayout cancel_view=(RelativeLayout)dialogPreviewNew.findViewById(R.id.cancel_layout);
    	TextView delete_text=(TextView)dialogPreviewNew.findViewById(R.id.delete_text);
    	TextView cancel_text=(TextView)dialogPreviewNew.findViewById(R.id.cancel_text);
    	headerContent.setTextSize(30);
    	headerContent.setText(Helper.getTextForDropOff(KidStop.context, studentNameOnOff, stopId));
    	delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        headerContent.setTypeface(avenir);
        cancel_text.setTypeface(avenir);
        delete_text.setTypeface(avenir);
    	
    	cancel_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogPreviewNew.dismiss();
	
			}
		});

		delete_view.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The location is fetched again when yes is pressed. checkOut then runs only with a
			// non-null location; otherwise the "location" alert is shown.
			Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, ctx);
			if(location!=null){
				checkOut(studentId, beaconId, location);	
			}else{
				Helper.showCustomAlertForInternet(ctx, 	databaseHandler.getTextForLabel(Constant.languageId, "location"));
			}
			dialogPreviewNew.dismiss();
	
		}
		});
		dialogPreviewNew.show();
		dialogPreviewNew.getWindow().setAttributes(layoutParams);

	}
    
    /**
     * Saves the drop-off time with the manual check-in mode and the coordinates. It then reloads
     * the list, which reruns getAllStudent and its counter, announces "Off boarded", and calls the
     * check-in service.
     */
    protected void checkOut(int studentId, String beaconId, Location location) {
			if(location!=null){
				databaseHandler.upDateDropOffTimeManualByStudentId(studentId, beaconId, Helper.localTimeSave(), Integer.valueOf(
						Constant.manualCheckin), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),Constant.checkOut);
				getAllStudent();
				((KidStop) KidStop.context).speakWords(databaseHandler.getName(studentId)+" Off boarded");
				Helper.callCheckInService(ctx);
			}else{
				Helper.showCustomAlertForInternet(ctx, 	databaseHandler.getTextForLabel(Constant.languageId, "location"));
		   }
	}
    
    /**
     * On a pickup route, an ordinary stop allows boarding or off-boarding, while a school stop
     * allows off-boarding only.
     */
    protected void pickUpDate(int studentId, String checkInTime, String studentName,String beaconId, String checkOutTime, int stopId) {
		if(Helper.loadSavedPreferenceInteger("stopType", ctx)!=Constant.STOP_TYPE_SCHOOL){
			studentCheckInCheckOutManually(studentId, checkInTime, studentName, beaconId, checkOutTime, stopId);
		}else{
			studentCheckOutManual(studentId, checkInTime, studentName, beaconId, checkOutTime, stopId);
		}
	}
    
    /**
     * On a drop-off route the roles are reversed: a school stop allows boarding or off-boarding,
     * while an ordinary stop allows off-boarding only.
     */
    protected void dropOffUpDate(int studentId, String checkInTime, String studentName,String beaconId, String checkOutTime, int stopId) {
		if(Helper.loadSavedPreferenceInteger("stopType", ctx)==Constant.STOP_TYPE_SCHOOL){
			studentCheckInCheckOutManually(studentId, checkInTime, studentName, beaconId, checkOutTime, stopId);
		}else{
			studentCheckOutManual(studentId, checkInTime, studentName, beaconId, checkOutTime, stopId);
		}
	}
    
    /**
     * Off-boarding is offered only to a student who is checked in and not yet checked out. Any
     * other student gets the "offboarded_or_not_boarded" alert.
     */
    private void studentCheckOutManual(int studentId, String checkInTime,String studentName, String beaconId, String checkOutTime, int stopId){
		// The student's trimmed name replaces the "@studentName" placeholder in the localized
		// message.
		if (!checkInTime.equalsIgnoreCase(Constant.studentNotCheckedIn) && checkOutTime.equalsIgnoreCase(Constant.studentNotCheckedOut)) {
			ConfirmationCheckInCheckOut(studentId, beaconId,"checkOut", databaseHandler.
					getTextForLabel(Constant.languageId, "offBoardingFromBus").replaceAll("@studentName", studentName), stopId);
		}else{
			Helper.showCustomAlertForInternet(ctx, databaseHandler.
					getTextForLabel(Constant.languageId, "offboarded_or_not_boarded"));
		}

	}
    
    /**
     * The check-in and check-out times choose the action. A student not yet checked in gets the
     * boarding prompt, and one checked in but not out gets the off-boarding prompt. A student with
     * both times set gets the "already_off_boarded" alert.
     */
    private void studentCheckInCheckOutManually(int studentId, String checkInTime , String studentName, String beaconId, String checkOutTime, int stopId){
		if (checkInTime.equalsIgnoreCase(Constant.studentNotCheckedIn)) {
			ConfirmationCheckInCheckOut(studentId,beaconId,"checkIn", databaseHandler.
					getTextForLabel(Constant.languageId, "boardingTheBus").replaceAll("@studentName", studentName), stopId);
		} else if (checkOutTime.equalsIgnoreCase(Constant.studentNotCheckedOut)) {
			ConfirmationCheckInCheckOut(studentId, beaconId,"checkOut", databaseHandler.
					getTextForLabel(Constant.languageId, "offBoardingFromBus").replaceAll("@studentName", studentName), stopId);
		} else{
			Helper.showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "already_off_boarded"));
		}
	}
}
