/*
 * Keeps the app's local SQLite store of routes, stops, route paths, students, guardians, SOS
 * messages, stored GPS points, language labels and beacon detections. Server lists are written one
 * compiled INSERT per item inside a single transaction per call; single changes use ContentValues
 * inserts and updates; reads map cursor rows into Model objects, and getStudentInfo is shared by
 * the student queries. Many queries filter on routeId, stopId, tripId, routeType or stopType read
 * from saved preferences through Helper, so those values must be saved before those methods run.
 * Data methods obtain one SQLiteDatabase through getMyWritableDatabase and keep it open; only
 * cursors are closed.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;
import Model.DetectedStudent;
import Model.LanguageId;
import Model.LanguageValue;
import Model.ParentInfo;
import Model.RouteInfo;
import Model.RouteLatLangServer;
import Model.Sos;
import Model.StopServer;
import Model.StoredLatLong;
import Model.StudentNotCheckedOut;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Extending SQLiteOpenHelper lets Android build the schema through onCreate on the first open and
 * rebuild it through onUpgrade when DATABASE_VERSION is raised. getInstance hands out one shared
 * instance built on the application context, and the static db field below is shared by every
 * instance.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the framework call onUpgrade on the next open, which drops and
	 * recreates every table, so all local rows are lost, including GPS points still at sent status
	 * 0. A change to any CREATE statement only reaches installed databases through such a raise,
	 * because onCreate runs only when the file does not exist yet.
	 */
	private static final int DATABASE_VERSION = 30;

	/**
	 * File name of the database on the device; changing it makes the helper open a new, empty
	 * database and leave the old file untouched.
	 */
	private static final String DATABASE_NAME = "RouteInfo";

	/**
	 * The KEY_ and TABLE_ strings are the real table and column names written into the schema, so
	 * editing one renames it for fresh installs only. The reads that use fixed cursor indexes
	 * depend on the column order in onCreate, not on these names.
	 */
	public static final String TABLE_ROUTE_COMBINATION = "routeCombination";

	private static final String KEY_ID = "id";

	private static final String KEY_SCHOOL_ID = "schoolId";

	private static final String KEY_SCHOOL_NAME = "schoolName";

	private static final String KEY_ROUTE_ID = "routeId";

	private static final String KEY_ROUTE_NAME = "routeName";

	private static final String KEY_SHIFT_ID = "shiftId";

	private static final String KEY_SHIFT_NAME = "shiftName";

	private static final String KEY_ROUTE_TYPE = "routeType";

	private static final String KEY_ROUTE_START_TIME = "routeStartTIme";

	private static final String KEY_ROUTE_END_TIME = "routeEndTIme";

	// stopFromServer table
	public static final String TABLE_STOP_FROM_SERVER = "stopFromServer";

	/**
	 * Same column name as KEY_ID; onCreate uses it as the autoincrement primary key of both
	 * routeFromServer and stopFromServer.
	 */
	private static final String KEY_IDS = "id";

	private static final String KEY_STOPFROMSERVER_LAT = "stopFromServerLatitude";

	private static final String KEY_STOPFROMSERVER_LANG = "stopFromServerLongitude";

	private static final String KEY_STOPFROMSERVER_TIME = "stopTime";

	private static final String KEY_STOPFROMSERVER_STOPNUMBER = "stopFromServerStopNumber";

	/**
	 * Declared TEXT in onCreate although addStopFromServer binds a number and the reads use
	 * getInt; under TEXT affinity SQLite stores the bound 17 as '17', and upDateArrivedStop
	 * compares against a quoted value.
	 */
	private static final String KEY_STOPFROMSERVER_STOPID = "stopFromServerStopId";

	private static final String KEY_STOPFROMSERVER_STOPNAME = "stopFromServerStopName";

	private static final String KEY_STOPFROMSERVER_ROUTEID = "stopFromServerRouteId";

	private static final String KEY_STOPFROMSERVER_CACHE_DATE = "stopCacheDate";

	private static final String KEY_STOP_TYPE = "stopType";

	private static final String KEY_STOP_DETECTIONRANGE = "stopDetectionRange";

	/**
	 * Per-stop arrived flag: addStopFromServer stores the server's value, upDateArrivedStop sets 1
	 * for one stop id, upDateStopArrived resets a whole route to 0, and getArrivedState,
	 * isLassStopArrived and isAllStopArrived read it.
	 */
	private static final String KEY_STOP_ARRIVED = "arrived";

	private static final String KEY_STOPFROMSERVER_SCHOOL_ID = "stopSchoolId";

	// childInfo table
	public static final String TABLE_CHILD_INFO = "childInfo";

	private static final String KEY_IDC = "id";

	private static final String KEY_ROUTEIDC = "childInfoRouteId";

	private static final String KEY_CHILDID = "childId";

	private static final String KEY_STOPID = "stopId";

	private static final String KEY_BEACONID = "beaconId";

	private static final String KEY_CHILD_NAME = "childName";

	private static final String KEY_CHECKINTIME = "checkInTime";

	private static final String KEY_CHECKOUTTIME = "checkOutTime";

	/**
	 * A column of routeLatLong, not childInfo: addLatLong stores the caller's value, sendLatLong
	 * returns rows where it is 0, and updateStoredLatLongStatus sets 1 over a range of sequence
	 * ids.
	 */
	private static final String SENT_STATUS = "sentStatus";

	/**
	 * Stored from the server and overwritten with the beacon id by each check-in and check-out
	 * update; isBeaconDetected and isBeaconDetectedDropOff match on this column rather than on
	 * beaconId.
	 */
	private static final String KEY_BEACON_DETECTED = "beaconDetected";

	/**
	 * Set from the saved stopId preference at check-in; several child queries sort by it, and some
	 * match it against a stop together with KEY_STOPID.
	 */
	private static final String KEY_BOARDED_STOPID = "boardedStopId";

	/**
	 * Set from the saved stopId by the manual and bulk check-outs and by the detection-time
	 * updates.
	 */
	private static final String KEY_OFF_BOARDED_STOPID = "offBoardedStopId";

	private static final String KEY_STUDENT_ARRIVED = "kidArrived";

	/**
	 * Progress codes per student for pick-up and drop-off: the check-in and check-out updates and
	 * detectionStageKidId write 1, upDatePickUpSentKidId and upDateDropOffSentKidId write 2,
	 * preSentKidId writes 3. getDetectedStudent selects rows at 1,
	 * getDetectedStudentInCrashOrKilled rows at 1 or 3.
	 */
	private static final String KEY_SENTSTATUS_PICKUP = "sentStatusPickUp";

	private static final String KEY_SENTSTATUS_DROPOFF = "sentStatusDropOff";
	
	private static final String KEY_STUDENT_CHECKIN_MODE = "checkInMode";
	
	private static final String KEY_STUDENT_CHECKOUT_MODE = "checkOutMode";
	
	private static final String KEY_STUDENT_CHECKIN_LATITUDE = "studentCheckinLatitude";
	
	private static final String KEY_STUDENT_CHECKIN_LONGITUDE = "studentCheckinLongitude";
	
	private static final String KEY_STUDENT_CHECKOUT_LATITUDE = "studentCheckOutLatitude";
	
	private static final String KEY_STUDENT_CHECKOUT_LONGITUDE = "studentCheckOutLongitude";
	
	private static final String KEY_STUDENT_TRIPID = "studentTripId";
	
	private static final String KEY_STUDENT_IMAGE = "imageUrl";
	
	private static final String KEY_STUDENT_GRADE = "grade";
	
	private static final String KEY_STUDENT_DATE = "studentCreationDate";
	
	private static final String KEY_STUDENT_TYPEID = "studenttypeId";
	
	private static final String KEY_STUDENT_TYPEID_CHECKOUT = "studenttypeIdCheckOut";	
	
	/**
	 * Time text written by the detection updates through Helper; getAllStudentWhichAreNotCheckOut
	 * copies it into each StudentNotCheckedOut, and getDetectedTime and getDetectedTimePickUp
	 * return it.
	 */
	private static final String KEY_STUDENT_UPDATE_DETECTION_TIME = "detectionTime";	
	
	/**
	 * Set to one of the Constant check-in or check-out statuses by the time updates, chosen by the
	 * saved routeType; getAllChildInfoOnBoard and getStudentOnBasisOfSchool group rows by its
	 * values 1, 0 and 2 or order by it.
	 */
	private static final String KEY_STUDENT_GROUPBY_STATUS = "groupByStatus";	
	
	private static final String KEY_STUDENT_ONLY_MANUAL_CHECK = "manualCheckOutOnly";	
	
	/**
	 * updateStopArrivalStatusInChildTable sets it to Constant.stopArrivalStatus for every student
	 * of a stop; getDetectedTime, upDateDetectedTimeStopWise, isBeaconPresentDropOffAfterDepo and
	 * the early-arrived query only match rows carrying that value.
	 */
	private static final String KEY_STUDENT_STOP_ARRIVAL_STATUS = "studentStopArrivalStatus";	
	
	/**
	 * getNewStudentAddedToRoute returns the rows where this is 1, in every route and trip.
	 */
	private static final String KEY_STUDENT_IS_NEW_STUDENT = "isNewStudent";	
	
	private static final String KEY_STUDENT_SCHOOL_ID = "studentSchoolId";	
	
	
	/**
	 * The sos table built from these columns has no key, so addSOSFromServer adds a new row on
	 * every call, even for an sosID already stored.
	 */
	private static final String KEY_SOS_ID = "sosID";

	private static final String KEY_SOS_DATE = "sosDate";

	private static final String KEY_SOS_TEXT = "sosText";

	public static final String TABLE_SOS = "sos";

	public static final String TABLE_ROUTE_LATLANG_SERVER = "routeFromServer";

	private static final String KEY_IDR = "id";

	private static final String KEY_ROUTEFROMSERVER_LAT = "routeFromServerLatitude";

	private static final String KEY_ROUTEFROMSERVER_LANG = "routeFromServerLongitude";

	private static final String KEY_ROUTE_CACHE_DATE = "routeCacheDate";

	private static final String KEY_ROUTEFROMSERVER_ROUTEID = "routeFromServerRouteId";

	// local lat Long

	public static final String TABLE_ROUTELATLONG = "routeLatLong";

	/**
	 * Autoincrement key of routeLatLong; AUTOINCREMENT never reuses a smaller id, so ids grow with
	 * each insert and updateStoredLatLongStatus can mark a sent batch by an id range.
	 */
	private static final String SEQUENCE_ID = "sequenceId";

	private static final String STORED_LATITUDE = "storedLatitude";

	private static final String STORED_LONGITUDE = "storedLongitude";

	private static final String STORED_TIME = "storedTime";

	private static final String STORED_STOPID = "storedStopId";

	// parent info

	public static final String TABLE_PARENTINFO = "parentInfo";

	/**
	 * parentInfo has no primary key, so the INSERT OR REPLACE in addParentInfo has no conflict to
	 * resolve and appends; deleteParentInfo removes a route's rows.
	 */
	private static final String P_STUDENT_ID = "pStudentId";

	private static final String P_STUDENT_NAME = "pStudentName";

	private static final String P_GAURDIAN_NAME = "pGaudianName";

	private static final String P_PHONE_NUMBER = "pPhoneNumber";

	private static final String P_EMAIL_ID = "pEmailId";

	private static final String P_ROUTE_ID = "pRouteId";

	// languageTable

	public static final String TABLE_LANGID = "langIdTable";

	private static final String KEY_LANG_ID = "langId";
	
	private static final String KEY_LANG_SHORT_CODE = "langShortCode";
	
	private static final String KEY_LANG_NAME = "langName";
	
	
	public static final String TABLE_LANGUAGE_VALUE = "langValueTable";
	
	/**
	 * Holds LanguageValue.getId(); the language a label belongs to is stored in
	 * KEY_LANGUAGE_VALUE_ID, the column getTextForLabel filters on.
	 */
	private static final String KEY_LANGUAGE_ID = "idLanguage";
	
	private static final String KEY_LANGUAGE_VALUE_ID = "languageId";
	
	private static final String KEY_LANGUAGE_VALUE_LABEL_NAME = "languageLabel";
	
	private static final String KEY_LANGUAGE_VALUE_LABEL_VALUE = "languageValue";
	
	
	public static final String TABLE_STUDENT_DETECTED = "studentDetected";
	
	private static final String KEY_DETECTED_STUDENT_ID = "detectedStudentId";
	
	private static final String KEY_DETECTED_STUDENT_BEACON_ID = "detectedBeaconId";
	
	private static final String KEY_DETECTED_STUDENT_ROUTE_ID = "detectedRouteId";
	
	private static final String KEY_DETECTED_STUDENT_TRIP_ID = "detectedTripId";
	
	private static final String KEY_DETECTED_STUDENT_STOP_ID = "detectedStopId";
	
	private static final String KEY_DETECTED_STUDENT_TIME = "detectedStudentTime";
	
	private static final String KEY_DETECTED_STUDENT_TYPE_ID = "detectedStudentTypeId";
	
	/**
	 * Written as the caller's status by addStudentForDetectionPurposeTest, then set to 1, 2 or 0
	 * by updateDetectedStudentPre, Post and Normal; getAllStudentWhoBeaconDetected returns only
	 * rows at 0.
	 */
	private static final String KEY_DETECTED_STUDENT_STATUS = "detectedStudentStatus";
	
	private static final String KEY_DETECTED_STUDENT_LATITUDE = "detectedStudentLatitude";
	
	private static final String KEY_DETECTED_STUDENT_LONGITUDE = "detectedStudentLongitude";
	
	/**
	 * Used to read saved preferences through Helper and passed to Helper.HandleException; when the
	 * object comes from getInstance it is the application context.
	 */
	Context context;

	/**
	 * The helper handed out by getInstance; the constructor is public too, so further instances
	 * can be made, and they share the static db below.
	 */
	private static DatabaseHandler sInstance;
	/**
	 * One connection shared by all instances: getMyWritableDatabase opens it lazily and reopens it
	 * if closed, and the bulk add methods assign it directly; closeDatabase never closes it.
	 */
	private static SQLiteDatabase db;

	/**
	 * The SQLiteOpenHelper constructor does not open the file; that waits for the first
	 * getWritableDatabase call made by getMyWritableDatabase.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Reads that use fixed indexes (getAllRouteInfo, getAllStop, getArrivedState,
		// getAllRouteLatLang, sendLatLong, getParentInfo, getAllSos, getAllLanguage) rely on the
		// column order of these CREATE statements, so adding a column anywhere but the end shifts
		// those indexes.
		String CREATE_ROUTE_COMBINATION = "CREATE TABLE "
				+ TABLE_ROUTE_COMBINATION + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_SCHOOL_ID
				+ " INTEGER," + KEY_SCHOOL_NAME + " TEXT," + KEY_ROUTE_ID
				+ " INTEGER," + KEY_ROUTE_NAME + " TEXT," + KEY_SHIFT_ID
				+ " INTEGER," + KEY_SHIFT_NAME + " TEXT," + KEY_ROUTE_TYPE
				+ " TEXT," + KEY_ROUTE_START_TIME + " TEXT,"
				+ KEY_ROUTE_END_TIME + " TEXT" + ")";
		db.execSQL(CREATE_ROUTE_COMBINATION);

		// Coordinates are declared TEXT although addRouteOfServer binds doubles; SQLite stores
		// them as text and getDouble parses them back in getAllRouteLatLang.
		String CREATE_ROUTE_LATLANG_SERVER = "CREATE TABLE "
				+ TABLE_ROUTE_LATLANG_SERVER + "(" + KEY_IDS
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_ROUTEFROMSERVER_ROUTEID + " INTEGER,"
				+ KEY_ROUTEFROMSERVER_LAT + " TEXT,"
				+ KEY_ROUTEFROMSERVER_LANG + " TEXT," + KEY_ROUTE_CACHE_DATE
				+ " TEXT" + ")";
		db.execSQL(CREATE_ROUTE_LATLANG_SERVER);

		// Latitude, longitude and detection range are TEXT columns filled with bound doubles;
		// getAllStop and getArrivedState read them back with getDouble, which parses the stored
		// text.
		String CREATE_STOP_FROM_SERVER = "CREATE TABLE "
				+ TABLE_STOP_FROM_SERVER + "(" + KEY_IDS
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_STOPFROMSERVER_ROUTEID + " INTEGER,"
				+ KEY_STOPFROMSERVER_STOPNAME + " TEXT,"
				+ KEY_STOPFROMSERVER_STOPID + " TEXT,"
				+ KEY_STOPFROMSERVER_STOPNUMBER + " INTEGER,"
				+ KEY_STOPFROMSERVER_LAT + " TEXT," + KEY_STOPFROMSERVER_LANG
				+ " TEXT," + KEY_STOPFROMSERVER_CACHE_DATE + " TEXT,"
				+ KEY_STOPFROMSERVER_TIME + " Text," + KEY_STOP_ARRIVED
				+ " INTEGER," + KEY_STOP_DETECTIONRANGE + " TEXT,"
				+ KEY_STOP_TYPE + " INTEGER,"+KEY_STOPFROMSERVER_SCHOOL_ID + " INTEGER )";
		
		db.execSQL(CREATE_STOP_FROM_SERVER);

		// Student rows are read back only by column name, through getStudentInfo and direct
		// getColumnIndex calls, so column order here is free; addChildFromServer names every
		// column explicitly and must list any new one with its own bind.
		String CREATE_CHILD_INFO = "CREATE TABLE "
				+ DatabaseHandler.TABLE_CHILD_INFO + "(" + KEY_IDC
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_ROUTEIDC
				+ " INTEGER," + KEY_CHILD_NAME + " TEXT," + KEY_CHILDID
				+ " INTEGER," + KEY_STOPID + " INTEGER," + KEY_BEACONID
				+ " TEXT," + KEY_CHECKINTIME + " TEXT," + KEY_CHECKOUTTIME
				+ " TEXT," + KEY_SENTSTATUS_PICKUP + " INTEGER,"
				+ KEY_SENTSTATUS_DROPOFF + " INTEGER," + KEY_BEACON_DETECTED
				+ " TEXT," + KEY_BOARDED_STOPID + " INTEGER,"
				+ KEY_STUDENT_ARRIVED + " INTEGER,"+ KEY_STUDENT_CHECKIN_MODE + " INTEGER,"+ KEY_STUDENT_IMAGE + " TEXT,"+ KEY_STUDENT_GRADE + " TEXT," + KEY_OFF_BOARDED_STOPID + " INTEGER,"  
				+ KEY_STUDENT_CHECKOUT_MODE + " INTEGER," + KEY_STUDENT_CHECKIN_LATITUDE + " TEXT," + KEY_STUDENT_CHECKIN_LONGITUDE + " TEXT," + KEY_STUDENT_CHECKOUT_LATITUDE + " TEXT," + KEY_STUDENT_CHECKOUT_LONGITUDE + " TEXT," + KEY_STUDENT_TYPEID + " TEXT," + KEY_STUDENT_TYPEID_CHECKOUT + " TEXT," +KEY_STUDENT_TRIPID + " INTEGER," + KEY_STUDENT_DATE + " TEXT," + KEY_STUDENT_GROUPBY_STATUS + " INTEGER,"  
				+ KEY_STUDENT_UPDATE_DETECTION_TIME + " TEXT," + KEY_STUDENT_ONLY_MANUAL_CHECK + " INTEGER," + KEY_STUDENT_STOP_ARRIVAL_STATUS + " INTEGER," + KEY_STUDENT_IS_NEW_STUDENT + " INTEGER," + KEY_STUDENT_SCHOOL_ID + " INTEGER" + ")";

		db.execSQL(CREATE_CHILD_INFO);

		String CREATE_SOS = "CREATE TABLE " + TABLE_SOS + "(" + KEY_SOS_ID
				+ " INTEGER," + KEY_SOS_DATE + " TEXT," + KEY_SOS_TEXT
				+ " TEXT" + ")";
		db.execSQL(CREATE_SOS);

		// Unsent GPS points wait here with sent status 0 until updateStoredLatLongStatus marks
		// them 1 or deleteStoredLatlang empties the table.
		String CREATE_ROUTELATLONG = "CREATE TABLE " + TABLE_ROUTELATLONG + "("
				+ SEQUENCE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SENT_STATUS + " INTEGER," + STORED_LATITUDE + " TEXT,"
				+ STORED_LONGITUDE + " TEXT," + STORED_TIME + " TEXT,"
				+ STORED_STOPID + " INTEGER" + ")";
		db.execSQL(CREATE_ROUTELATLONG);

		String CREATE_PARENTINFO = "CREATE TABLE " + TABLE_PARENTINFO + "("
				+ P_STUDENT_ID + " INTEGER," + P_STUDENT_NAME + " TEXT,"
				+ P_GAURDIAN_NAME + " TEXT," + P_PHONE_NUMBER + " TEXT,"
				+ P_EMAIL_ID + " TEXT," + P_ROUTE_ID + " INTEGER" + ")";
		db.execSQL(CREATE_PARENTINFO);

		// languageCreation
		
		String CREATE_TABLE_LANG_ID = "CREATE TABLE " + TABLE_LANGID + "("
				+ KEY_LANG_ID + " INTEGER," + KEY_LANG_SHORT_CODE + " TEXT," + KEY_LANG_NAME  + " TEXT" + ")";
		db.execSQL(CREATE_TABLE_LANG_ID);
		
		// KEY_LANGUAGE_ID holds the value's own id and KEY_LANGUAGE_VALUE_ID the language, so a
		// label row is found by language plus label name.
		String CREATE_TABLE_LANGUAGE_VALUE = "CREATE TABLE " + TABLE_LANGUAGE_VALUE + "("
				+ KEY_LANGUAGE_ID + " INTEGER," + KEY_LANGUAGE_VALUE_ID + " INTEGER," + KEY_LANGUAGE_VALUE_LABEL_NAME + " TEXT," + KEY_LANGUAGE_VALUE_LABEL_VALUE + " TEXT" + ")";
		db.execSQL(CREATE_TABLE_LANGUAGE_VALUE);
		
		//Detected Student Table
		String CREATE_TABLE_DETECTED_STUDENT = "CREATE TABLE " + TABLE_STUDENT_DETECTED + "("
				+ KEY_DETECTED_STUDENT_ID + " INTEGER," + KEY_DETECTED_STUDENT_BEACON_ID + " TEXT," + KEY_DETECTED_STUDENT_ROUTE_ID + " INTEGER," 
				+ KEY_DETECTED_STUDENT_TRIP_ID + " INTEGER,"+ KEY_DETECTED_STUDENT_STOP_ID + " INTEGER,"
				+ KEY_DETECTED_STUDENT_TIME + " TEXT," + KEY_DETECTED_STUDENT_TYPE_ID + " INTEGER,"+ KEY_DETECTED_STUDENT_STATUS + " INTEGER,"+ KEY_DETECTED_STUDENT_LATITUDE + " TEXT,"+ KEY_DETECTED_STUDENT_LONGITUDE + " TEXT"+ ")";
		db.execSQL(CREATE_TABLE_DETECTED_STUDENT);

	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTE_COMBINATION);
		// Every upgrade discards all local data, whatever oldVersion was, because no table is
		// migrated; DROP TABLE IF EXISTS keeps this from failing on a table that was never
		// created, and onCreate then rebuilds the empty schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTE_LATLANG_SERVER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOP_FROM_SERVER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHILD_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTELATLONG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARENTINFO);
		// language
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGID);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUAGE_VALUE);
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STUDENT_DETECTED);

		// Create tables again
		onCreate(db);
	}

	// Adding a new RouteInfo
	public void addRouteInfo(RouteInfo routeInfo) {
		// Adds one row per call with no duplicate check; deleteRouteCombination empties the whole
		// table. Any exception is caught and dropped, and insert's -1 failure result is ignored,
		// so the caller cannot tell whether the row was written.
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_SCHOOL_ID, routeInfo.getSchoolId());
			values.put(KEY_SCHOOL_NAME, routeInfo.getSchoolName());
			values.put(KEY_ROUTE_ID, routeInfo.getRouteId());
			values.put(KEY_ROUTE_NAME, routeInfo.getRouteName());
			values.put(KEY_SHIFT_ID, routeInfo.getShiftId());
			values.put(KEY_SHIFT_NAME, routeInfo.getShiftName());
			values.put(KEY_ROUTE_TYPE, routeInfo.getRouteType());
			values.put(KEY_ROUTE_START_TIME, routeInfo.getShiftStartTime());
			values.put(KEY_ROUTE_END_TIME, routeInfo.getShiftEndTime());

			db.insert(TABLE_ROUTE_COMBINATION, null, values);
		}

		catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

	// add route Coordinates from server
	public void addRouteOfServer(List<RouteLatLangServer> routeLatLangServer) {
		// Assigns the shared static db, then writes the whole list in one transaction:
		// setTransactionSuccessful is only reached after every insert, so endTransaction in
		// finally commits all rows or, after any exception, rolls every one back. An empty list
		// commits an empty transaction.
		db = this.getMyWritableDatabase();
		try {
			db.beginTransaction();

			// Only the autoincrement id is unique in this table and it is not bound, so OR REPLACE
			// never meets a conflict; each call appends, and a route's old points stay until
			// deleteCoordinateOfRoute removes them.
			String sql = "INSERT OR REPLACE INTO "
					+ TABLE_ROUTE_LATLANG_SERVER + "( "
					+ KEY_ROUTEFROMSERVER_ROUTEID + ", "
					+ KEY_ROUTEFROMSERVER_LAT + ", "
					+ KEY_ROUTEFROMSERVER_LANG + "," + KEY_ROUTE_CACHE_DATE
					+ ") VALUES (?,?,?,?)";
			// Compiled once and reused for every row; clearBindings at the top of each pass keeps
			// a value from the previous row out of any slot left unbound.
			SQLiteStatement statement = db.compileStatement(sql);

			for (int i = 0; i < routeLatLangServer.size(); i++) {

				statement.clearBindings();
				statement.bindLong(1, routeLatLangServer.get(i).getRouteId());
				statement.bindDouble(2, routeLatLangServer.get(i)
						.getRouteLatitude());
				statement.bindDouble(3, routeLatLangServer.get(i)
						.getRouteLogitude());
				// bindString throws IllegalArgumentException on a null date, which skips
				// setTransactionSuccessful, so the whole batch rolls back and the stack trace is
				// only printed.
				statement.bindString(4, routeLatLangServer.get(i).getDate());

				// The returned row id is not checked; only a thrown exception rolls the batch
				// back.
				statement.executeInsert();
			}
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path; without setTransactionSuccessful it rolls back everything
			// inserted since beginTransaction.
			db.endTransaction();
		}
	}

	public void addParentInfo(List<ParentInfo> parentInfo) {
		// Same transaction pattern as addRouteOfServer: all guardians in the list are written or,
		// after any failure, none are.
		db = this.getMyWritableDatabase();
		try {
			db.beginTransaction();

			String sql = "INSERT OR REPLACE INTO " + TABLE_PARENTINFO + "( "
					+ P_STUDENT_ID + ", " + P_STUDENT_NAME + ", "
					+ P_GAURDIAN_NAME + "," + P_PHONE_NUMBER + ","
					+ P_EMAIL_ID + " ," + P_ROUTE_ID
					+ ") VALUES (?,?,?,?,?,?)";
			SQLiteStatement statement = db.compileStatement(sql);

			for (int i = 0; i < parentInfo.size(); i++) {

				statement.clearBindings();
				statement.bindLong(1, parentInfo.get(i).getpStudentId());
				// A null student name, guardian name, phone number or email makes bindString throw
				// and rolls back every guardian in the batch.
				statement.bindString(2, parentInfo.get(i).getpStudentName());
				statement.bindString(3, parentInfo.get(i).getGaurdianName());
				statement.bindString(4, parentInfo.get(i)
						.getGaurdianContactNumber());
				statement.bindString(5, parentInfo.get(i).getGarudianEmailId());
				statement.bindLong(6, parentInfo.get(i).getRouteId());

				statement.executeInsert();
			}
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// add stop coordinates from Server
	public void addStopFromServer(List<StopServer> stopServer) {

		// Twelve placeholders map in order to the twelve listed columns; the autoincrement id is
		// left to SQLite. All stops in the list commit together or, on any failure, not at all.
		db = this.getMyWritableDatabase();

		try {
			db.beginTransaction();

			// No unique constraint besides the unbound id, so OR REPLACE never replaces;
			// deleteStopOfRoute has to clear a route first or its stops are stored twice.
			String sql = "INSERT OR REPLACE INTO " + TABLE_STOP_FROM_SERVER
					+ "( " + KEY_STOPFROMSERVER_ROUTEID + ", "
					+ KEY_STOPFROMSERVER_STOPNAME + ", "
					+ KEY_STOPFROMSERVER_STOPID + "," + KEY_STOPFROMSERVER_STOPNUMBER + "," +KEY_STOPFROMSERVER_LAT + ","
					+ KEY_STOPFROMSERVER_LANG + "," + KEY_STOPFROMSERVER_CACHE_DATE +","
					+ KEY_STOPFROMSERVER_TIME + "," + KEY_STOP_ARRIVED + " ,"
					+ KEY_STOP_DETECTIONRANGE + " ," + KEY_STOP_TYPE+" ,"+KEY_STOPFROMSERVER_SCHOOL_ID
					+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement statement = db.compileStatement(sql);

			for (int i = 0; i < stopServer.size(); i++) {

				statement.clearBindings();
				statement.bindLong(1, stopServer.get(i).getStopRouteId());
				statement.bindString(2, stopServer.get(i).getStopName());
				// Bound as a number into the TEXT stopId column, so SQLite keeps the text form,
				// e.g. 17 is stored as '17'.
				statement.bindLong(3, stopServer.get(i).getStopId());
				statement.bindLong(4, stopServer.get(i).getStopNumber());
				statement.bindDouble(5, stopServer.get(i).getStopLatitude());
				statement.bindDouble(6, stopServer.get(i).getStopLongitude());
				statement.bindString(7, stopServer.get(i).getDate());
				statement.bindString(8, stopServer.get(i).getStopTime());
				statement.bindLong(9, stopServer.get(i).getArrived());
				statement.bindDouble(10, stopServer.get(i)
						.getStopDetectionRange());
				// stopType and schoolId are bound as doubles into INTEGER columns; SQLite's
				// integer affinity turns a whole value such as 3.0 into 3, so getInt reads them
				// back unchanged.
				statement.bindDouble(11, stopServer.get(i).getStopType());
				statement.bindDouble(12, stopServer.get(i).getStopSchoolId());
				statement.executeInsert();
			}

			db.setTransactionSuccessful();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void addChildFromServer(List<ChildInfo> childInfo) {
		// Writes the route's students in one transaction with 31 values per row, in the column
		// order of the INSERT list. Only the unbound id is unique, so OR REPLACE never replaces; a
		// student already stored is written a second time unless deleteChildren ran for the route
		// first.
		db = this.getMyWritableDatabase();
		try {
			db.beginTransaction();

			String sql = "INSERT OR REPLACE INTO "
					+ DatabaseHandler.TABLE_CHILD_INFO + "( " + KEY_ROUTEIDC
					+ ", " + KEY_CHILD_NAME + ", " + KEY_CHILDID + "," +KEY_STOPID +"," +   KEY_BEACONID
					+ "," + KEY_CHECKINTIME + "," + KEY_CHECKOUTTIME + ","
					+ KEY_SENTSTATUS_PICKUP + "," + KEY_SENTSTATUS_DROPOFF
					+ "," + KEY_BEACON_DETECTED + "," + KEY_BOARDED_STOPID
					+ "," + KEY_STUDENT_ARRIVED + "," + KEY_STUDENT_CHECKIN_MODE  
					+ "," + KEY_STUDENT_IMAGE  
					+ "," + KEY_STUDENT_GRADE  
					+ "," + KEY_OFF_BOARDED_STOPID + "," + KEY_STUDENT_CHECKOUT_MODE  
					+ "," + KEY_STUDENT_CHECKIN_LATITUDE  
					+ "," + KEY_STUDENT_CHECKIN_LONGITUDE + "," + KEY_STUDENT_CHECKOUT_LATITUDE + "," + KEY_STUDENT_CHECKOUT_LONGITUDE 
					+ "," + KEY_STUDENT_TYPEID + "," + KEY_STUDENT_TYPEID_CHECKOUT + "," + KEY_STUDENT_TRIPID + "," + KEY_STUDENT_DATE + "," + KEY_STUDENT_GROUPBY_STATUS +  
					"," + KEY_STUDENT_UPDATE_DETECTION_TIME + " ," + KEY_STUDENT_ONLY_MANUAL_CHECK + " ," + KEY_STUDENT_STOP_ARRIVAL_STATUS + "," + KEY_STUDENT_IS_NEW_STUDENT + "," + KEY_STUDENT_SCHOOL_ID +
					 ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement statement = db.compileStatement(sql);

			for (int i = 0; i < childInfo.size(); i++) {

				statement.clearBindings();
				// Bind positions 1 to 31 follow the column list above one for one; moving a column
				// in the list without moving its bind puts the value into the wrong column with no
				// error.
				statement.bindLong(1, childInfo.get(i).getRouteId());
				statement.bindString(2, childInfo.get(i).getChildName());
				statement.bindLong(3, childInfo.get(i).getChildId());
				statement.bindLong(4, childInfo.get(i).getStopId());
				statement.bindString(5, childInfo.get(i).getBeaconId());
				statement.bindString(6, childInfo.get(i).getCheckInTime());
				statement.bindString(7, childInfo.get(i).getCheckOutTime());
				statement.bindLong(8, childInfo.get(i).getSentStatusPickUp());
				statement.bindLong(9, childInfo.get(i).getSentStatusDropOff());
				statement.bindString(10, childInfo.get(i).getBeaconDetected());
				statement.bindLong(11, childInfo.get(i).getBoardedStopId());
				statement.bindLong(12, childInfo.get(i).getStudentArrived());
				statement.bindLong(13, childInfo.get(i).getModeId());
				statement.bindString(14, childInfo.get(i).getImageUrl());
				statement.bindString(15, childInfo.get(i).getGrade());
				statement.bindLong(16, childInfo.get(i).getOffBoardedStopId());
				statement.bindLong(17, childInfo.get(i).getCheckoutMode());
				// The four coordinates go in as doubles and are stored as text in their TEXT
				// columns; getStudentInfo reads them back with getDouble.
				statement.bindDouble(18, childInfo.get(i).getStudentLatitude());
				statement.bindDouble(19, childInfo.get(i).getStudentLongitude());
				statement.bindDouble(20,childInfo.get(i).getStudentCheckoutLatitude());
				statement.bindDouble(21, childInfo.get(i).getStudentCheckOutLongitude());
				// A null from any String getter bound here (name, beacon, times, image, grade,
				// type ids, date, detection time) makes bindString throw and rolls back the whole
				// batch.
				statement.bindString(22, childInfo.get(i).getTypeId());
				statement.bindString(23, childInfo.get(i).getTypeIdCheckOut());
				statement.bindLong(24, childInfo.get(i).getTripId());
				statement.bindString(25, childInfo.get(i).getDate());
				statement.bindLong(26, childInfo.get(i).getGroupStatus());
				statement.bindString(27, childInfo.get(i).getDetectionTime());
				statement.bindLong(28, childInfo.get(i).getManual());
				statement.bindLong(29, childInfo.get(i).getIsStopArrived());
				statement.bindLong(30, childInfo.get(i).getIsNewStudent());
				statement.bindLong(31, childInfo.get(i).getSchoolId());
				
				statement.executeInsert();
			}
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void addSOSFromServer(Sos sos) {
		// One ContentValues insert per call into the keyless sos table; exceptions are caught and
		// dropped, and insert's row id or -1 is not returned.
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_SOS_ID, sos.getSosid());
			values.put(KEY_SOS_DATE, sos.getDate());
			values.put(KEY_SOS_TEXT, sos.getSosText());
			db.insert(TABLE_SOS, null, values);
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}

	/**
	 * Columns are read by position 0 to 2, matching the CREATE order sosID, sosDate, sosText; on
	 * an exception the rows collected so far are still returned.
	 */
	public List<Sos> getAllSos() {
		List<Sos> sosList = new ArrayList<Sos>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM " + TABLE_SOS;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					Sos sos = new Sos();

					sos.setSosid(cursor.getInt(0));
					sos.setDate(cursor.getString(1));
					sos.setSosText(cursor.getString(2));
					sosList.add(sos);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursorDb(cursor, db);
		}

		return sosList;
	}

	/**
	 * Like the other list reads, returns an empty list when nothing matches and, after a handled
	 * exception, whatever rows were added before it.
	 */
	public List<RouteInfo> getAllRouteInfo() {
		List<RouteInfo> routeInfoList = new ArrayList<RouteInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM " + TABLE_ROUTE_COMBINATION;

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					RouteInfo routeinfo = new RouteInfo();
					// Index 0 is the autoincrement id and is skipped, so reads run from 1
					// (schoolId) to 9 (routeEndTIme) in CREATE order.
					routeinfo.setSchoolId(cursor.getInt(1));
					routeinfo.setSchoolName(cursor.getString(2));
					routeinfo.setRouteId(cursor.getInt(3));
					routeinfo.setRouteName(cursor.getString(4));
					routeinfo.setShiftId(cursor.getInt(5));
					routeinfo.setShiftName(cursor.getString(6));
					routeinfo.setRouteType(cursor.getString(7));
					routeinfo.setShiftStartTime(cursor.getString(8));
					routeinfo.setShiftEndTime(cursor.getString(9));
					routeInfoList.add(routeinfo);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursorDb(cursor, db);
		}

		return routeInfoList;
	}

	/**
	 * No ORDER BY, so stops come back in the order SQLite returns them, not sorted by stop number.
	 */
	public List<StopServer> getAllStop(int routeid) {
		List<StopServer> stopList = new ArrayList<StopServer>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM " + TABLE_STOP_FROM_SERVER
					+ " WHERE " + KEY_STOPFROMSERVER_ROUTEID + " = " + routeid;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					StopServer stopServer = new StopServer();
					// Index map: 1 route id, 2 name, 3 stop id (text parsed by getInt), 4 stop
					// number, 5 and 6 coordinates, 7 cache date, 8 time, 9 arrived, 10 detection
					// range, 11 type, 12 school id.
					stopServer.setStopRouteId(cursor.getInt(1));
					stopServer.setStopName(cursor.getString(2));
					stopServer.setStopId(cursor.getInt(3));
					stopServer.setStopNumber(cursor.getInt(4));
					stopServer.setStopLatitude(cursor.getDouble(5));
					stopServer.setStopLongitude(cursor.getDouble(6));
					stopServer.setDate(cursor.getString(7));
					stopServer.setStopTime(cursor.getString(8));
					stopServer.setArrived(cursor.getInt(9));
					stopServer.setStopDetectionRange(cursor.getDouble(10));
					stopServer.setStopType(cursor.getInt(11));
					stopServer.setStopSchoolId(cursor.getInt(12));
					stopList.add(stopServer);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return stopList;
	}

	// check stopCache Date
	public List<StopServer> getLastStopDate(int routeid) {
		// Returns one StopServer per distinct cache date stored for the route, with only the date
		// filled in. An empty list means no stops are cached for the route; two entries mean its
		// stops were written on two different dates.
		List<StopServer> stopServerLastDate = new ArrayList<StopServer>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT DISTINCT " + KEY_STOPFROMSERVER_CACHE_DATE + " FROM " + TABLE_STOP_FROM_SERVER
					+ " WHERE " + KEY_STOPFROMSERVER_ROUTEID + " = " + routeid;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					StopServer stopServer = new StopServer();
					stopServer.setDate(cursor.getString(0));
					stopServerLastDate.add(stopServer);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return stopServerLastDate;
	}

	
	/**
	 * Index 0 is the id; 1 is the route, 2 and 3 the coordinates parsed from their TEXT storage, 4
	 * the cache date.
	 */
	public List<RouteLatLangServer> getAllRouteLatLang(int routeid) {
		List<RouteLatLangServer> routeList = new ArrayList<RouteLatLangServer>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ TABLE_ROUTE_LATLANG_SERVER + " WHERE "
					+ KEY_ROUTEFROMSERVER_ROUTEID + " = " + routeid;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					RouteLatLangServer routeLatLangServer = new RouteLatLangServer();
					routeLatLangServer.setRouteId(cursor.getInt(1));
					routeLatLangServer.setRouteLatitude(cursor.getDouble(2));
					routeLatLangServer.setRouteLogitude(cursor.getDouble(3));
					routeLatLangServer.setDate(cursor.getString(4));

					routeList.add(routeLatLangServer);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return routeList;
	}

	//check route cache Date
	public List<RouteLatLangServer> getLastRouteLatLangDate(int routeid) {
		// Distinct cache dates of the route's stored path points, one object per date with only
		// the date set; empty when the route has no cached path.
		List<RouteLatLangServer> routeList = new ArrayList<RouteLatLangServer>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT DISTINCT " + KEY_ROUTE_CACHE_DATE + " FROM "
					+ TABLE_ROUTE_LATLANG_SERVER + " WHERE "
					+ KEY_ROUTEFROMSERVER_ROUTEID + " = " + routeid;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					RouteLatLangServer routeLatLangServer = new RouteLatLangServer();
					routeLatLangServer.setDate(cursor.getString(0));
				
					routeList.add(routeLatLangServer);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return routeList;
	}

	
	
	/**
	 * No trip filter, so students from every trip stored for the route are returned, sorted by
	 * boarded stop id ascending; rows with the same boarded stop have no defined order.
	 */
	public List<ChildInfo> getAllChildInfo(int routeid) {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeid + " ORDER BY "+KEY_BOARDED_STOPID+" ASC";
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {

			closeCursorDb(cursor, db);
		}
		return childList;
	}

	
	/**
	 * Filters on route and the student's school id only, with no trip filter or ordering.
	 */
	public List<ChildInfo> getAllStudentOfSchool(int routeid, int schoolId) {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeid + " AND "+KEY_STUDENT_SCHOOL_ID+" = " + schoolId;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return childList;
	}
	
	/**
	 * The return inside try still runs finally, which closes the cursor after getCount has been
	 * taken. Returns 0 both when no student matches and after a handled exception, so the two
	 * cases look the same.
	 */
	public int getNumberOfStudentAttachedToSchool(int routeid, int schoolId) {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeid + " AND "+KEY_STUDENT_SCHOOL_ID+" = " + schoolId;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null); 
			return cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}
	
	
	/**
	 * Matches a student when either the boarded stop or the assigned stop equals stopId, so one
	 * who boarded here but belongs elsewhere and one who belongs here but boarded elsewhere both
	 * appear, each once.
	 */
	public List<ChildInfo> getAllChildInfoByStopToShow(int routeid, int stopId) {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
	
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeid + " AND ( " + KEY_BOARDED_STOPID + " = " + stopId + " OR "+ KEY_STOPID + " = " + stopId + " ) ORDER BY "+KEY_BOARDED_STOPID+" ASC";
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo  = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return childList;
	}
	
	/**
	 * Matches only the assigned stop (KEY_STOPID), not the boarded stop, and builds the query
	 * before the try so the printout shows the inputs even if the query fails.
	 */
	public List<ChildInfo> getAllChildInfoByStop(int routeid, int stopId) {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
		System.out.println("StopId : "+stopId +" routeId Dataabse : "+routeid);
		String selectQuery = "SELECT  * FROM "
				+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
				+ KEY_ROUTEIDC + " = " + routeid + " AND "
				+ KEY_STOPID + " = " + stopId;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo  = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return childList;
	}
	
	/**
	 * Sets arrived to 1 on every stop row with this stop id, in every stored route; the value is
	 * quoted to match the TEXT stopId column. Any exception is silently dropped.
	 */
	public void upDateArrivedStop(int stopId) {
		SQLiteDatabase db = null; 
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_STOP_ARRIVED, 1);
			db.update(TABLE_STOP_FROM_SERVER, cv, KEY_STOPFROMSERVER_STOPID
					+ " = '" + stopId + "'", null);
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Empties routeCombination outside any try block, so an SQL error reaches the caller.
	 */
	public void deleteRouteCombination() {
		db = this.getMyWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_ROUTE_COMBINATION);
		closeDatabase(db);
	}

	/**
	 * Returns null if reading or parsing the saved tripId fails, because exists is only set after
	 * the query; a single space when no student with this beacon exists in the current trip;
	 * otherwise the first matching row's checkInTime.
	 */
	public String isPickUpTime(String beaconId) {
		String exists = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The beacon id is a bound argument; tripId is parsed by Integer.valueOf, which throws
			// NumberFormatException when the saved text is not an integer, before any query runs.
			String verify = "SELECT " + KEY_CHECKINTIME + " FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE " + " ( "
					+ KEY_BEACONID + " = ? " + "AND "
					+ KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context))
					+ " )";

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(verify, new String[] { String.valueOf(beaconId) });
			exists = " ";
			// getCount forces the query to run; with several matches only the first row's time is
			// returned.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				exists = cursor.getString(cursor
						.getColumnIndex(KEY_CHECKINTIME));
			}
			
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {

			closeCursorDb(cursor, db);
		}
		return exists;

	}

	/**
	 * Like isPickUpTime but matches KEY_BEACON_DETECTED and returns checkOutTime. Only
	 * NumberFormatException is handled here; any other exception propagates to the caller after
	 * finally closes the cursor.
	 */
	public String isBeaconDetected(String beaconId) {
		String exists = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String verify = "SELECT " + KEY_CHECKOUTTIME + " FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE " + " ( "
					+ KEY_BEACON_DETECTED + " = ? " + "AND "
					+ KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context))
					+ " )";

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(verify, new String[] { String.valueOf(beaconId) });
			exists = " ";
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				exists = cursor.getString(cursor
						.getColumnIndex(KEY_CHECKOUTTIME));
			}

		} catch (NumberFormatException e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return exists;

	}

	/**
	 * Records a check-in on every row of the saved routeId carrying this beacon, in every stored
	 * trip: stores time, mode, coordinates and type id, sets pick-up status 1 and the boarded stop
	 * from the saved stopId. Failures are caught and dropped.
	 */
	public void upDatePickUpTime(String beaconId, String time, int mode, 
			String latitude, String longitude, String typeId) {
		SQLiteDatabase db = null;
		try {
			System.out.println("MODEID: "+mode+" typeId: "+typeId);
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_CHECKINTIME, time);
			cv.put(KEY_BEACON_DETECTED, beaconId);
			cv.put(KEY_SENTSTATUS_PICKUP, 1);
			cv.put(KEY_BOARDED_STOPID,
					Helper.loadSavedPreferenceInteger("stopId", context));
			cv.put(KEY_STUDENT_CHECKIN_MODE,
					mode);	
			cv.put(KEY_STUDENT_CHECKIN_LATITUDE,
					latitude);
			cv.put(KEY_STUDENT_CHECKIN_LONGITUDE,
					longitude);
			cv.put(KEY_STUDENT_TYPEID,
					typeId);
			// A saved routeType equal to Constant.pickUpRoute, ignoring case, gets
			// checkInStatusPickUp; any other value gets checkInStatusDropOff. If the preference
			// read returns null, equalsIgnoreCase throws, the empty catch takes it and no row is
			// updated.
			if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(
					Constant.pickUpRoute)) {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkInStatusPickUp);

			} else {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkInStatusDropOff);
			}
			// The affected row count is not checked, so a beacon with no row on the saved route
			// changes nothing and reports nothing.
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_BEACONID
					+ " = ? " + "AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context), new String[] { String.valueOf(beaconId) });
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}

	/**
	 * Same check-in write as upDatePickUpTime but keyed on child id and the saved routeId; it
	 * still writes beaconId into KEY_BEACON_DETECTED, which the beacon-detected lookups later
	 * match on.
	 */
	public void upDatePickUpTimeByStudentId( int studentId, String beaconId, String time, int mode, 
			String latitude, String longitude, String typeId) {
		System.out.println("pair studentId: "+studentId+" beacon: "+beaconId+" time: "+time+" mo: "+mode+" lt: "+latitude+" lont: "+longitude+" typeId: "+typeId);
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_CHECKINTIME, time);
			cv.put(KEY_BEACON_DETECTED, beaconId);
			cv.put(KEY_SENTSTATUS_PICKUP, 1);
			cv.put(KEY_BOARDED_STOPID,
					Helper.loadSavedPreferenceInteger("stopId", context));
			cv.put(KEY_STUDENT_CHECKIN_MODE,
					mode);	
			cv.put(KEY_STUDENT_CHECKIN_LATITUDE,
					latitude);
			cv.put(KEY_STUDENT_CHECKIN_LONGITUDE,
					longitude);
			cv.put(KEY_STUDENT_TYPEID,
					typeId);
			if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(
					Constant.pickUpRoute)) {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkInStatusPickUp);

			} else {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkInStatusDropOff);
			}
			// The number of updated rows is only printed; 0 means no student with this id is on
			// the saved route.
			int value = db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_CHILDID
					+ " = " + studentId + " AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context), null);
			
			System.out.println("pair value : "+value);
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}
	/**
	 * Records a check-out by beacon on the saved route: check-out time, mode, coordinates, type
	 * id, drop-off status 1 and a check-out group status chosen by routeType. offBoardedStopId is
	 * not touched here.
	 */
	public void upDateDropOffTime(String beaconId, String time, int mode, 
			String latitude, String longitude, String typeId) {
		
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_CHECKOUTTIME, time);
			cv.put(KEY_BEACON_DETECTED, beaconId);
			cv.put(KEY_SENTSTATUS_DROPOFF, 1);
			cv.put(KEY_STUDENT_CHECKOUT_MODE, mode);
			cv.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
			cv.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
			cv.put(KEY_STUDENT_TYPEID_CHECKOUT, typeId);
			if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(
					Constant.pickUpRoute)) {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkOutStatusPickUp);
			} else {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkOutStatusDropOff);
			}
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_BEACONID
					+ " = ? " + "AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context), new String[] { String.valueOf(beaconId) });

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Same as upDateDropOffTime without coordinates, so the checkout coordinates already written
	 * by the detection-time updates are kept.
	 */
	public void upDateDropOffTimeInCaseOfBeaconDetection(String beaconId, String time, int mode, 
			String typeId) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_CHECKOUTTIME, time);
			cv.put(KEY_BEACON_DETECTED, beaconId);
			cv.put(KEY_SENTSTATUS_DROPOFF, 1);
			cv.put(KEY_STUDENT_CHECKOUT_MODE, mode);		
			cv.put(KEY_STUDENT_TYPEID_CHECKOUT, typeId);
			if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(
					Constant.pickUpRoute)) {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkOutStatusPickUp);
			} else {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkOutStatusDropOff);
			}
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_BEACONID
					+ " = ? " + "AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context), new String[] { String.valueOf(beaconId) });

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}
	
	
	/**
	 * Checks out each listed student by child id on the saved route, one update per student and no
	 * transaction; an exception stops the loop, and students already updated stay checked out. A
	 * null detection time throws at equalsIgnoreCase and ends the loop at that student.
	 */
	public void upDateDropOffTimeForManyKid(List<StudentNotCheckedOut> listOfStudent, String time, int mode, 
			String latitude, String longitude, String typeId) {
		SQLiteDatabase db = null;
		System.out.println("List size database : "+listOfStudent.size());
		try {
			db = this.getMyWritableDatabase();
			for(int i =0 ; i < listOfStudent.size(); i++)
			{
				ContentValues cv = new ContentValues();
				cv.put(KEY_CHECKOUTTIME, time); 
				cv.put(KEY_SENTSTATUS_DROPOFF, 1);
				cv.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
				// Detection time '0' writes Constant.manualCheckin as the checkout mode; any other
				// text, such as a stored time, writes Constant.autoCheckIn.
				if(listOfStudent.get(i).getBeaconDetectedTime().equalsIgnoreCase("0"))
					cv.put(KEY_STUDENT_CHECKOUT_MODE, Constant.manualCheckin);
				else	
					cv.put(KEY_STUDENT_CHECKOUT_MODE, Constant.autoCheckIn);
				cv.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
				cv.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
				cv.put(KEY_STUDENT_TYPEID_CHECKOUT, typeId);
				if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(
						Constant.pickUpRoute)) {
					cv.put(KEY_STUDENT_GROUPBY_STATUS,
							Constant.checkOutStatusPickUp);
				} else {
					cv.put(KEY_STUDENT_GROUPBY_STATUS,
							Constant.checkOutStatusDropOff);
				}
				System.out.println("StudentName : "+listOfStudent.get(i).getStudentId());
				// The preferences are read again on every pass, so all students in one call use
				// the routeId saved at that moment.
				db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_CHILDID
						+ " = " + listOfStudent.get(i).getStudentId() + " AND " + KEY_ROUTEIDC + " = "
						+ Helper.loadSavedPreferenceInteger("routeId", context), null);
			}
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Same per-student checkout as upDateDropOffTimeForManyKid, but child id and route id are
	 * passed as bound arguments rather than concatenated into the clause.
	 */
	public void upDateDropOffTimeForManyKidSchoolWise(List<StudentNotCheckedOut> listOfStudent, String time, int mode, 
			String latitude, String longitude, String typeId) {
		SQLiteDatabase db = null;
		System.out.println("List size database : "+listOfStudent.size());
		try {
			db = this.getMyWritableDatabase();
			for(int i =0 ; i < listOfStudent.size(); i++)
			{
				ContentValues cv = new ContentValues();
				cv.put(KEY_CHECKOUTTIME, time); 
				cv.put(KEY_SENTSTATUS_DROPOFF, 1);
				cv.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
				if(listOfStudent.get(i).getBeaconDetectedTime().equalsIgnoreCase("0"))
					cv.put(KEY_STUDENT_CHECKOUT_MODE, Constant.manualCheckin);
				else	
					cv.put(KEY_STUDENT_CHECKOUT_MODE, Constant.autoCheckIn);
				cv.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
				cv.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
				cv.put(KEY_STUDENT_TYPEID_CHECKOUT, typeId);
				if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(
						Constant.pickUpRoute)) {
					cv.put(KEY_STUDENT_GROUPBY_STATUS,
							Constant.checkOutStatusPickUp);
				} else {
					cv.put(KEY_STUDENT_GROUPBY_STATUS,
							Constant.checkOutStatusDropOff);
				}
				System.out.println("StudentName : "+listOfStudent.get(i).getStudentId());
				db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_CHILDID
						+ " = ? AND " + KEY_ROUTEIDC + " = ?", new String[] { String.valueOf(listOfStudent.get(i).getStudentId()),
						String.valueOf(Helper.loadSavedPreferenceInteger("routeId", context)) });
			}
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}
	
	
	/**
	 * Students of the route whose pick-up or drop-off status is 1, across all trips; routeId goes
	 * in as a bound argument, and the list size is printed before returning.
	 */
	public List<ChildInfo> getDetectedStudent(int routeId) {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = ? AND ("+ KEY_SENTSTATUS_PICKUP + " = 1 OR "
					+KEY_SENTSTATUS_DROPOFF+" = 1)";
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(routeId) });
			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo   = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		System.out.println("List student : "+childList.size());
		return childList;
	}
	
	/**
	 * Same filter as getDetectedStudent with the OR operands swapped, which returns the same rows.
	 */
	public List<ChildInfo> getDetectedStudentDropOff(int routeId) {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = ? AND ("+ KEY_SENTSTATUS_DROPOFF + " = 1 OR "
					+KEY_SENTSTATUS_PICKUP+" = 1)";
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(routeId) });
			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo   = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return childList;
	}
	
	/**
	 * arrayList and typeId are read in step, so typeId must be at least as long as arrayList; a
	 * shorter one throws at get(i), the empty catch drops it, and children before that index keep
	 * their new status while later ones are skipped.
	 */
	public void upDatePickUpSentKidId(ArrayList<Integer> arrayList, ArrayList<String> typeId) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();

			for (int i = 0; i < arrayList.size(); i++) {
				ContentValues cv = new ContentValues();

				// A typeId equal to Constant.checkIn updates the pick-up status; any other value updates the
				// drop-off status.
				if (typeId.get(i).equalsIgnoreCase(Constant.checkIn)) {
					cv.put(KEY_SENTSTATUS_PICKUP, 2);
				} else {
					cv.put(KEY_SENTSTATUS_DROPOFF, 2);

				}
				// Matches on child id alone, so the status changes for that child in every route
				// and trip stored.
				db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_CHILDID
						+ " = " + String.valueOf(arrayList.get(i)), null);
			}

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}
	/**
	 * Same parallel-list rule and child-id match as upDatePickUpSentKidId, writing 3;
	 * getDetectedStudentInCrashOrKilled selects rows at 3 as well as at 1.
	 */
	public void preSentKidId(ArrayList<Integer> arrayList, ArrayList<String> typeId) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();

			for (int i = 0; i < arrayList.size(); i++) {
				ContentValues cv = new ContentValues();

				if (typeId.get(i).equalsIgnoreCase(Constant.checkIn)) {
					cv.put(KEY_SENTSTATUS_PICKUP, 3);
				} else {
					cv.put(KEY_SENTSTATUS_DROPOFF, 3);
				}
				db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_CHILDID
						+ " = " + String.valueOf(arrayList.get(i)), null);
			}

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Writes 1 back, the value getDetectedStudent selects, so children moved to 2 or 3 by the two
	 * methods above are listed there again.
	 */
	public void detectionStageKidId(ArrayList<Integer> arrayList, ArrayList<String> typeId) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();

			for (int i = 0; i < arrayList.size(); i++) {
				System.out.println("KIDID: "+String.valueOf(arrayList.get(i)));
				ContentValues cv = new ContentValues();

				if (typeId.get(i).equalsIgnoreCase(Constant.checkIn)) {
					cv.put(KEY_SENTSTATUS_PICKUP, 1);
				} else {
					cv.put(KEY_SENTSTATUS_DROPOFF, 1);
				}
				db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_CHILDID
						+ " = " + String.valueOf(arrayList.get(i)), null);
			}

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Sets drop-off status 2 for each child id with no type check, matching every route and trip
	 * for that child.
	 */
	public void upDateDropOffSentKidId(ArrayList<Integer> arrayList) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();

			for (int i = 0; i < arrayList.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put(KEY_SENTSTATUS_DROPOFF, 2);
				db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_CHILDID
						+ " = " + String.valueOf(arrayList.get(i)), null);
			}

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Like isBeaconDetected but also requires the student's assigned stop to equal stopId; returns
	 * null after a handled exception, a single space when nothing matches, otherwise the first
	 * row's checkOutTime.
	 */
	public String isBeaconDetectedDropOff(String beaconId, int stopId) {
		String exists = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String verify = "SELECT " + KEY_CHECKOUTTIME + " FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE " + " ( "
					+ KEY_BEACON_DETECTED + " = ? AND " + KEY_STOPID
					+ " = " + stopId + " AND "+ KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context))
					+ " )";

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(verify, new String[] { String.valueOf(beaconId) });
			exists = " ";
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				exists = cursor.getString(cursor
						.getColumnIndex(KEY_CHECKOUTTIME));
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return exists;

	}

	/**
	 * One boarded stop id per student of the route in the current trip, sorted ascending with
	 * duplicates kept: three students boarded at stop 4 and one at stop 9 give [4, 4, 4, 9].
	 */
	public ArrayList<Integer> getStopIdFromChild(int routeId) {
		ArrayList<Integer> getStopIdList = new ArrayList<Integer>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String verify = "SELECT " + KEY_BOARDED_STOPID + " FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE " + " ( "
					+ KEY_ROUTEIDC + " = " + routeId + " AND "
					+ KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context))
					+ " )  ORDER BY "+KEY_BOARDED_STOPID+" ASC";

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(verify, null);

			if (cursor.moveToFirst()) {
				do {
					int stopId = cursor.getInt(cursor
							.getColumnIndex(KEY_BOARDED_STOPID));
					getStopIdList.add(stopId);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return getStopIdList;
	}

	/**
	 * Same index mapping as getAllStop, limited to the route's stops whose arrived flag is 1.
	 */
	public List<StopServer> getArrivedState(int routeid) {
		List<StopServer> arrivedList = new ArrayList<StopServer>();
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_STOP_FROM_SERVER + " WHERE "
					+ KEY_STOPFROMSERVER_ROUTEID + " = " + routeid + " AND "
					+ KEY_STOP_ARRIVED + " = 1";

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					StopServer stopServer = new StopServer();
					stopServer.setStopRouteId(cursor.getInt(1));
					stopServer.setStopName(cursor.getString(2));
					stopServer.setStopId(cursor.getInt(3));
					stopServer.setStopNumber(cursor.getInt(4));
					stopServer.setStopLatitude(cursor.getDouble(5));
					stopServer.setStopLongitude(cursor.getDouble(6));
					stopServer.setDate(cursor.getString(7));
					stopServer.setStopTime(cursor.getString(8));
					stopServer.setArrived(cursor.getInt(9));
					stopServer.setStopDetectionRange(cursor.getDouble(10));
					stopServer.setStopType(cursor.getInt(11));
					stopServer.setStopSchoolId(cursor.getInt(12));
					arrivedList.add(stopServer);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return arrivedList;
	}

	/**
	 * Resets arrived to 0 for every stop of the route, undoing the marks set by upDateArrivedStop.
	 */
	public void upDateStopArrived(int routeId) {
		SQLiteDatabase db = null; 
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_STOP_ARRIVED, 0);
			db.update(TABLE_STOP_FROM_SERVER, cv,
					KEY_STOPFROMSERVER_ROUTEID + " = " + routeId, null);
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Sets kidArrived to 1 for students assigned to this stop on the route in the current trip; a
	 * tripId that fails to parse throws before the update and is dropped silently.
	 */
	public void upDateStudentArrivalStatus(int routeId, int stopId) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_STUDENT_ARRIVED, 1);
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_ROUTEIDC
					+ " = " + routeId + " AND " + KEY_STOPID + " = " + stopId
					+ " AND " + KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)), null);

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

	 
	/**
	 * Counts the route's students in the current trip whose checkInTime is anything other than
	 * '00-00-00'; returns 0 for none and after a handled exception alike.
	 */
	public int getAllStudentDetected(int routeId) {
		
		SQLiteDatabase db = null; 
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ " ( "+ KEY_ROUTEIDC + " = " + routeId 
					+ " AND "+ KEY_CHECKINTIME + " <> '00-00-00' AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " ) ";
			
			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}

	/**
	 * Counts the route's students in the current trip whose checkOutTime is anything other than
	 * '00-00-00'.
	 */
	public int getAllStudentCheckedOut(int routeId) {
		SQLiteDatabase db = null;  
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ " ( "+ KEY_ROUTEIDC + " = " + routeId + " AND "
					+ KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " AND "
					+	KEY_CHECKOUTTIME + " <> '00-00-00' )";
			
			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}

	/**
	 * Counts every student assigned to the stop on the route, with no trip or check-in filter.
	 */
	public int getAllStudentOnStop(int routeId, int stopId) {
		SQLiteDatabase db = null;  
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeId + " AND "
					+ KEY_STOPID + " = " + stopId;
			
			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}
	
	/**
	 * Counts students of the current trip who boarded at stopId and whose checkInTime is not
	 * '00-00-00'.
	 */
	public int getAllStudentBoardedOnStop(int routeId, int stopId) {
		SQLiteDatabase db = null;  
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ " ( "+ KEY_ROUTEIDC + " = " + routeId + " AND "
					+ KEY_BOARDED_STOPID + " = " + stopId	+ " AND "
					+ KEY_CHECKINTIME + " <> '00-00-00' AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " ) ";
			
			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}
	
	/**
	 * Same count as getAllStudentDetected, but only NumberFormatException is handled; any other
	 * exception reaches the caller after the cursor is closed.
	 */
	public int checkInCount(int routeId) {
		SQLiteDatabase db = null;  
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ " ( "+ KEY_ROUTEIDC + " = " + routeId 
					+ " AND "+ KEY_CHECKINTIME + " <> '00-00-00' AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )";
			
			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);
			return cursor.getCount();
		} catch (NumberFormatException e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}
	
	/**
	 * Same count as getAllStudentCheckedOut with the conditions in another order.
	 */
	public int checkOutCount(int routeId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ " ( "+ KEY_ROUTEIDC + " = " + routeId 
					+ " AND "+ KEY_CHECKOUTTIME + " <> '00-00-00' AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )";
			
			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}
	
	/**
	 * Students of the route in the current trip with a check-in time set and checkOutTime still
	 * '00-00-00', as pairs of child id and detection time; this is the list type
	 * upDateDropOffTimeForManyKid takes.
	 */
	public List<StudentNotCheckedOut> getAllStudentWhichAreNotCheckOut(int routeId) {
		List<StudentNotCheckedOut> notCheckedOutList = new ArrayList<StudentNotCheckedOut>();
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ " ( "+ KEY_ROUTEIDC + " = " + routeId + " AND "+ KEY_CHECKINTIME + " <> '00-00-00' AND "
					+ KEY_CHECKOUTTIME + " = '00-00-00' AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )" ;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			System.out.println("List Of Student database : "+cursor.getCount());
			if(cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) {
					do {
						int id = cursor.getInt(cursor.getColumnIndex(KEY_CHILDID));
						String detectionTime = cursor.getString(cursor.getColumnIndex(KEY_STUDENT_UPDATE_DETECTION_TIME));
						notCheckedOutList.add(new StudentNotCheckedOut(id, detectionTime));
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return notCheckedOutList;
	}
	
	/**
	 * Same filter plus the student's school must equal the current value of
	 * Constant.STOP_SCHOOL_ID, so that field has to hold the intended school before this runs.
	 */
	public List<StudentNotCheckedOut> getAllStudentWhichAreNotCheckOutOfParticularSchool(int routeId) {
		List<StudentNotCheckedOut> notCheckedOutList = new ArrayList<StudentNotCheckedOut>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE " + " ( "
					+ KEY_ROUTEIDC + " = " + routeId + " AND "
					+ KEY_CHECKINTIME + " <> '00-00-00' AND "
					+ KEY_CHECKOUTTIME + " = '00-00-00' AND "
					+ KEY_STUDENT_SCHOOL_ID + " = " + Constant.STOP_SCHOOL_ID + " AND "
					+ KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )";
			
			System.out.println("pair  "+selectQuery);
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			System.out.println("List Of Student database : "+cursor.getCount());
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						int id = cursor.getInt(cursor.getColumnIndex(KEY_CHILDID));
						String detectionTime = cursor.getString(cursor.getColumnIndex(KEY_STUDENT_UPDATE_DETECTION_TIME));
						notCheckedOutList.add(new StudentNotCheckedOut(id,detectionTime));			
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return notCheckedOutList;
	}

	/**
	 * Removes the route's cached stops; addStopFromServer never replaces rows, so without this a
	 * reload stores every stop twice.
	 */
	public void deleteStopOfRoute(int routeId) {
		SQLiteDatabase db = null;
		try {
			String deleteQuery = "DELETE FROM " + TABLE_STOP_FROM_SERVER
					+ " WHERE " + KEY_STOPFROMSERVER_ROUTEID + " = " + routeId;
			db = this.getMyWritableDatabase();

			db.execSQL(deleteQuery);

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}

	/**
	 * Removes every student row of the route across all trips, the step that keeps
	 * addChildFromServer from adding second copies.
	 */
	public void deleteChildren(int routeId) {
		SQLiteDatabase db = null;
		try {
			String deleteChildQuery = "DELETE FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeId;
			db = this.getMyWritableDatabase();

			db.execSQL(deleteChildQuery);

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}

	/**
	 * Removes the route's guardian rows, which addParentInfo would otherwise duplicate on reload.
	 */
	public void deleteParentInfo(int routeId) {
		SQLiteDatabase db = null;
		try {
			String deleteParentQuery = "DELETE FROM " + TABLE_PARENTINFO
					+ " WHERE " + P_ROUTE_ID + " = " + routeId;
			db = this.getMyWritableDatabase();

			db.execSQL(deleteParentQuery);

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}

	/**
	 * Removes the route's cached path points ahead of a fresh addRouteOfServer.
	 */
	public void deleteCoordinateOfRoute(int routeId) {
		SQLiteDatabase db = null;
		try {
			String deleteQuery = "DELETE FROM " + TABLE_ROUTE_LATLANG_SERVER
					+ " WHERE " + KEY_ROUTEFROMSERVER_ROUTEID + " = "
					+ routeId;
			db = this.getMyWritableDatabase();

			db.execSQL(deleteQuery);

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}

	/**
	 * Counts checked-in students of the current trip assigned to stopId, wherever they boarded;
	 * getAllStudentBoardedOnStop matches the boarded stop instead.
	 */
	public int getAllStudentBoardededAnyWhere(int routeId, int stopId) {
		
		SQLiteDatabase db = null;  
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ " ( "+ KEY_ROUTEIDC + " = " + routeId + " AND "
					+ KEY_STOPID + " = " + stopId	+ " AND "
					+ KEY_CHECKINTIME + " <> '00-00-00' AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )";
			
			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}
	
	/**
	 * Counts students of the current trip on the route who are checked in with checkOutTime still
	 * '00-00-00'; only NumberFormatException is handled.
	 */
	public int getTotalStudentCheckedInOnly(int routeId) {
		SQLiteDatabase db = null; 
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeId + " AND "
					+ KEY_CHECKINTIME + " <> '00-00-00' AND "+
					KEY_CHECKOUTTIME + " = '00-00-00' AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context));
			
			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);
			return cursor.getCount();
		} catch (NumberFormatException e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}
	
	/**
	 * Counts students assigned to stopId who are checked in but still have checkOutTime '00-00-00'
	 * in the current trip; the parentheses group only route and stop, and the remaining conditions
	 * are ANDed after them.
	 */
	public int getTotalStudentCheckedOutOnly(int routeId, int stopId) {
		SQLiteDatabase db = null;  
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ " ( "+ KEY_ROUTEIDC + " = " + routeId + " AND "
					
					+ KEY_STOPID + " = " + stopId + " ) "
					+ " AND "+ KEY_CHECKINTIME + " <> '00-00-00' AND "+
					KEY_CHECKOUTTIME + " = '00-00-00' AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context));
			
			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}
	
	/**
	 * Counts checked-in students of the given school on the route whose checkOutTime is still
	 * '00-00-00' in the current trip.
	 */
	public int getTotalStudentCheckedOutOfSchool(int routeId, int schoolId) {
		SQLiteDatabase db = null; 
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ " ( "+ KEY_ROUTEIDC + " = " + routeId + " AND "
					
					+ KEY_STUDENT_SCHOOL_ID + " = " + schoolId + " AND "
					+ KEY_CHECKINTIME + " <> '00-00-00' AND "
					+ KEY_CHECKOUTTIME + " = '00-00-00' AND "
					+	KEY_STUDENT_TRIPID + " = " 
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " ) ";
			
			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return 0;
	}

	/**
	 * Appends one GPS point; the autoincrement sequenceId it receives is what sendLatLong reports
	 * and updateStoredLatLongStatus ranges over. Failures are silently dropped.
	 */
	public void addLatLong(StoredLatLong sll) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(SENT_STATUS, sll.getSentStatus());
			values.put(STORED_LATITUDE, sll.getRouteLatitude());
			values.put(STORED_LONGITUDE, sll.getRouteLongitude());
			values.put(STORED_TIME, sll.getTime());
			values.put(STORED_STOPID, sll.getStopId());

			db.insert(TABLE_ROUTELATLONG, null, values);
		}

		catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}

	/**
	 * Every point still at sent status 0; index 0 is sequenceId, 1 status, 2 and 3 coordinates
	 * parsed from text, 4 time, 5 stop id.
	 */
	public List<StoredLatLong> sendLatLong() {
		List<StoredLatLong> sendLatLongList = new ArrayList<StoredLatLong>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {

			String selectQuery = "SELECT  * FROM " + TABLE_ROUTELATLONG
					+ " WHERE " + SENT_STATUS + " = 0";

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					StoredLatLong storedLatLong = new StoredLatLong();
					storedLatLong.setSequence(cursor.getInt(0));
					storedLatLong.setSentStatus(cursor.getInt(1));
					storedLatLong.setRouteLatitude(cursor.getDouble(2));
					storedLatLong.setRouteLongitude(cursor.getDouble(3));
					storedLatLong.setTime(cursor.getString(4));
					storedLatLong.setStopId(cursor.getInt(5));
					sendLatLongList.add(storedLatLong);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return sendLatLongList;
	}

	/**
	 * Marks sequence ids from fromSequence to toSequence inclusive as sent. Example: 12 and 15
	 * mark rows 12, 13, 14 and 15 where they exist; a fromSequence above toSequence matches
	 * nothing.
	 */
	public void updateStoredLatLongStatus(int fromSequence, int toSequence) {
		SQLiteDatabase db = null; 
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(SENT_STATUS, 1);
			db.update(TABLE_ROUTELATLONG, cv, SEQUENCE_ID + " >= "
					+ fromSequence + " AND " + SEQUENCE_ID + " " + " <= "
					+ toSequence, null);
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Empties routeLatLong, including points still at status 0, outside any try block, so errors
	 * reach the caller.
	 */
	public void deleteStoredLatlang() {
		SQLiteDatabase db = null;
		db = this.getMyWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_ROUTELATLONG);
		closeDatabase(db);
	}

	/**
	 * The loop overwrites name on each row, so the last matching row wins; returns an empty string
	 * if the child is not in the current trip or an exception was handled.
	 */
	public String getName(int cId) {
		String name = "";
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT " + KEY_CHILD_NAME + " FROM "
					+ TABLE_CHILD_INFO + " WHERE " + KEY_CHILDID + " = " + cId
					+ " AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context));

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					name = cursor.getString(cursor
							.getColumnIndex(KEY_CHILD_NAME));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return name;
	}

	/**
	 * Same as getName but matches the beacon id, passed as a bound argument.
	 */
	public String getNameByBeacon(String beaconId) {
		String name = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT " + KEY_CHILD_NAME + " FROM "
					+ TABLE_CHILD_INFO + " WHERE " + KEY_BEACONID + " = ?"
					+ " AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context));

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(beaconId) });

			if (cursor.moveToFirst()) {
				do {
					name = cursor.getString(cursor
							.getColumnIndex(KEY_CHILD_NAME));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return name;
	}

	/**
	 * Returns the name of the last stop with this id in any route, or an empty string. The numeric
	 * literal still matches the TEXT column because SQLite applies the column's text affinity to
	 * it.
	 */
	public String getStopNameById(int stopId) {
		String stopName = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			String selectQuery = "SELECT " + KEY_STOPFROMSERVER_STOPNAME
					+ " FROM " + TABLE_STOP_FROM_SERVER + " WHERE "
					+ KEY_STOPFROMSERVER_STOPID + " = " + stopId;

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					stopName = cursor.getString((cursor
							.getColumnIndex(KEY_STOPFROMSERVER_STOPNAME)));

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return stopName;
	}

	/**
	 * Detection time of the last row with this beacon whose stop arrival status is
	 * Constant.stopArrivalStatus, in any route or trip, or '-1' when none matches.
	 */
	public String getDetectedTime(String beaconId) {
		String detectTime = "-1";
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT " + KEY_STUDENT_UPDATE_DETECTION_TIME + " FROM "
					+ TABLE_CHILD_INFO + " WHERE " + KEY_BEACONID + " = ?"
					+ " AND "+	KEY_STUDENT_STOP_ARRIVAL_STATUS + " = " + Constant.stopArrivalStatus;
			
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(beaconId) });

			if (cursor.moveToFirst()) {
				do {
					detectTime = cursor.getString(cursor.getColumnIndex(KEY_STUDENT_UPDATE_DETECTION_TIME));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return detectTime;
	}
	
	/**
	 * Same lookup without the arrival-status filter, again '-1' when nothing matches; a matching
	 * row with a NULL detection time yields null.
	 */
	public String getDetectedTimePickUp(String beaconId) {
		String detectTime = "-1";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT " + KEY_STUDENT_UPDATE_DETECTION_TIME + " FROM "
					+ TABLE_CHILD_INFO + " WHERE " + KEY_BEACONID + " = ?";

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(beaconId) });

			if (cursor.moveToFirst()) {
				do {
					detectTime = cursor.getString(cursor
							.getColumnIndex(KEY_STUDENT_UPDATE_DETECTION_TIME));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return detectTime;
	}
	
	/**
	 * Finds the stop with this stop number on the saved routeId and returns its arrived flag, or 0
	 * if there is no such stop; with several matches the last one wins.
	 */
	protected int isLassStopArrived(int stopNumber) {
		int arrived = 0;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_STOP_FROM_SERVER
					+ " WHERE " + KEY_STOPFROMSERVER_STOPNUMBER + " = "
					+ stopNumber + " AND " + KEY_STOPFROMSERVER_ROUTEID
					+ " = " + Helper.loadSavedPreferenceInteger("routeId", context);

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					arrived = cursor.getInt(cursor
							.getColumnIndex(KEY_STOP_ARRIVED));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return arrived;
	}
	
	

	/**
	 * Counts every student row in every route and trip.
	 */
	public int getAllChild() {
		int numberOfchild = 0;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM " + DatabaseHandler.TABLE_CHILD_INFO;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			numberOfchild = cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return numberOfchild;
	}
	
	public void routePresent() {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT DISTINCT " + KEY_ROUTEIDC + " FROM " + DatabaseHandler.TABLE_CHILD_INFO;

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					cursor.getInt(cursor
							.getColumnIndex(KEY_ROUTEIDC));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

	}
	
	/**
	 * The route's students whose pick-up or drop-off status is 1 or 3, the values written by the
	 * time updates, detectionStageKidId and preSentKidId; rows at 2 are left out.
	 */
	public List<ChildInfo> getDetectedStudentInCrashOrKilled(int routeId) {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = ? AND ("+ KEY_SENTSTATUS_PICKUP + " = 1 OR "
					+KEY_SENTSTATUS_DROPOFF+" = 1 OR "+  KEY_SENTSTATUS_PICKUP + " = 3 OR "
					+	KEY_SENTSTATUS_DROPOFF + " = 3)";
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(routeId) });
			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo  = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return childList;
	}
	
	/**
	 * Two paths: for a pick-up route at a stop whose saved type equals Constant.STOP_TYPE_SCHOOL,
	 * three grouped queries merged into one list; otherwise one query over the route's students
	 * ordered by groupByStatus descending, e.g. 2, 1, 0.
	 */
	public List<ChildInfo> getAllChildInfoOnBoard(int routeid) {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getMyWritableDatabase();
			String selectQuery = "";
			if (Helper.loadSavedPreferenceString("routeType", context).
					equalsIgnoreCase(Constant.pickUpRoute)&& Helper.loadSavedPreferenceInteger("stopType",context) == Constant.STOP_TYPE_SCHOOL) {
			
				// groups ordered as groupByStatus 1, then 0, then 2
				String pickUpDetectionKid = "SELECT  * FROM "
						+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
						+ KEY_ROUTEIDC + " = " + routeid + " AND " + KEY_STUDENT_GROUPBY_STATUS
						+ " = 1";
				String pickUpNoDetectionKid = "SELECT  * FROM "
						+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
						+ KEY_ROUTEIDC + " = " + routeid + " AND " + KEY_STUDENT_GROUPBY_STATUS
						+ " = 0";	
				String dropOff = "SELECT  * FROM "
						+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
						+ KEY_ROUTEIDC + " = " + routeid + " AND " + KEY_STUDENT_GROUPBY_STATUS
						+ " = 2";
				// Three cursors open on the shared database; closing the MergeCursor in finally
				// closes all three. Rows whose groupByStatus is none of 1, 0 or 2 do not appear on
				// this path.
				Cursor pickUpDetectionKidCursor = db.rawQuery(pickUpDetectionKid, null);
				Cursor pickUpNoDetectionKidCursor = db.rawQuery(pickUpNoDetectionKid, null);
				Cursor dropOffCursor = db.rawQuery(dropOff, null);
				
				// MergeCursor walks its cursors one after another, and within each group the row
				// order is whatever SQLite returns.
				cursor = new MergeCursor(new Cursor[] {pickUpDetectionKidCursor,pickUpNoDetectionKidCursor,dropOffCursor});
				
			} else {
				selectQuery = "SELECT  * FROM "
						+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
						+ KEY_ROUTEIDC + " = " + routeid + " ORDER BY "+ KEY_STUDENT_GROUPBY_STATUS + " DESC";
				// No trip filter here, and rows with equal groupByStatus have no defined order.
				cursor = db.rawQuery(selectQuery, null);
			}

			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return childList;
	}
	
	/**
	 * Always uses the three-group merge for one school, with no routeType or stopType check and no
	 * trip filter.
	 */
	public List<ChildInfo> getStudentOnBasisOfSchool(int routeid, int schoolId) {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
	
		try {
			db = this.getMyWritableDatabase();
			String	pickUpDetectionKid = "SELECT  * FROM "
						+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
						+ KEY_ROUTEIDC + " = " + routeid + " AND " + KEY_STUDENT_SCHOOL_ID + " = " + schoolId + " AND "
						+  KEY_STUDENT_GROUPBY_STATUS + " = 1";
			String pickUpNoDetectionKid = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeid + " AND " + KEY_STUDENT_SCHOOL_ID + " = " + schoolId + " AND "
					+ KEY_STUDENT_GROUPBY_STATUS + " = 0";
			String dropOff = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeid + " AND " + KEY_STUDENT_SCHOOL_ID + " = " + schoolId + " AND "
					+ KEY_STUDENT_GROUPBY_STATUS + " = 2";
		Cursor pickUpDetectionKidCursor = db.rawQuery(pickUpDetectionKid, null);
		Cursor pickUpNoDetectionKidCursor = db.rawQuery(pickUpNoDetectionKid, null);
		Cursor dropOffCursor = db.rawQuery(dropOff, null);
		
		// Closing this MergeCursor in finally closes all three underlying cursors.
		cursor = new MergeCursor(new Cursor[] {pickUpDetectionKidCursor,pickUpNoDetectionKidCursor,dropOffCursor});

			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		
		return childList;
	}
	
	/**
	 * All guardians stored for the student in any route; indexes 0 to 5 follow the parentInfo
	 * CREATE order.
	 */
	public List<ParentInfo> getParentInfo(int studentId) {
		List<ParentInfo> parentList = new ArrayList<ParentInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM " + TABLE_PARENTINFO
					+ " WHERE " + P_STUDENT_ID + " = " + studentId;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					ParentInfo parentInfo = new ParentInfo();
					parentInfo.setpStudentId(cursor.getInt(0));
					parentInfo.setpStudentName(cursor.getString(1));
					parentInfo.setGaurdianName(cursor.getString(2));
					parentInfo.setGaurdianContactNumber(cursor.getString(3));
					parentInfo.setGarudianEmailId(cursor.getString(4));
					parentInfo.setRouteId(cursor.getInt(5));
					parentList.add(parentInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return parentList;
	}
	
	// The shared database stays open; only the cursor is closed.
	public void closeCursorDb(Cursor cursor, SQLiteDatabase db) {
		// Null-safe, so a finally block can call it even when rawQuery never ran.
		if (cursor != null) {
			cursor.close();
		}

	}
	
	/**
	 * Reads the cursor's current row by column name, so it serves SELECT * on childInfo and
	 * MergeCursors over such queries, whatever the column order; the cursor must already sit on a
	 * row. A query missing one of these columns makes getColumnIndex return -1 and the read throw.
	 */
	private ChildInfo getStudentInfo(Cursor cursor) {
		
		ChildInfo childInfo = new ChildInfo();
		childInfo.setRouteId(cursor.getInt(cursor
				.getColumnIndex(KEY_ROUTEIDC)));
		childInfo.setChildName(cursor.getString(cursor
				.getColumnIndex(KEY_CHILD_NAME)));
		childInfo.setChilId(cursor.getInt(cursor
				.getColumnIndex(KEY_CHILDID)));
		childInfo.setStopId(cursor.getInt(cursor
				.getColumnIndex(KEY_STOPID)));

		childInfo.setBeaconId(cursor.getString(cursor
				.getColumnIndex(KEY_BEACONID)));

		childInfo.setCheckInTime(cursor.getString(cursor
				.getColumnIndex(KEY_CHECKINTIME)));
		childInfo.setCheckOutTime(cursor.getString(cursor
				.getColumnIndex(KEY_CHECKOUTTIME)));
		childInfo
				.setSentStatusPickUp(cursor.getInt(cursor
						.getColumnIndex(KEY_SENTSTATUS_PICKUP)));
		childInfo.setSentStatusDropOff(cursor.getInt(cursor
				.getColumnIndex(KEY_SENTSTATUS_DROPOFF)));

		childInfo.setBeaconDetected(cursor.getString(cursor
				.getColumnIndex(KEY_BEACON_DETECTED)));
		childInfo.setBoardedStopId(cursor.getInt(cursor
				.getColumnIndex(KEY_BOARDED_STOPID)));
		childInfo.setStudentArrived(cursor.getInt(cursor
				.getColumnIndex(KEY_STUDENT_ARRIVED)));

		childInfo.setModeId(cursor.getInt(cursor
				.getColumnIndex(KEY_STUDENT_CHECKIN_MODE)));
		childInfo.setImageUrl(cursor.getString(cursor
				.getColumnIndex(KEY_STUDENT_IMAGE)));
		childInfo.setGrade(cursor.getString(cursor
				.getColumnIndex(KEY_STUDENT_GRADE)));
		childInfo
		.setOffBoardedStopId(cursor.getInt(cursor
				.getColumnIndex(KEY_OFF_BOARDED_STOPID)));
		childInfo.setCheckoutMode(cursor.getInt(cursor
				.getColumnIndex(KEY_STUDENT_CHECKOUT_MODE)));
		childInfo.setStudentLatitude(cursor.getDouble(cursor
				.getColumnIndex(KEY_STUDENT_CHECKIN_LATITUDE)));
		childInfo.setStudentLongitude(cursor.getDouble(cursor
				.getColumnIndex(KEY_STUDENT_CHECKIN_LONGITUDE)));
		childInfo.setStudentCheckoutLatitude(cursor.getDouble(cursor
				.getColumnIndex(KEY_STUDENT_CHECKOUT_LATITUDE)));
		childInfo.setStudentCheckOutLongitude(cursor.getDouble(cursor
				.getColumnIndex(KEY_STUDENT_CHECKOUT_LONGITUDE)));
		childInfo.setTypeId(cursor.getString(cursor
				.getColumnIndex(KEY_STUDENT_TYPEID)));
		childInfo.setTypeIdCheckOut(cursor.getString(cursor
				.getColumnIndex(KEY_STUDENT_TYPEID_CHECKOUT)));
		childInfo.setTripId(cursor.getInt(cursor
				.getColumnIndex(KEY_STUDENT_TRIPID)));
		childInfo.setDate(cursor.getString(cursor
				.getColumnIndex(KEY_STUDENT_DATE)));
		
		childInfo.setGroupStatus(cursor.getInt(cursor
				.getColumnIndex(KEY_STUDENT_GROUPBY_STATUS)));
		
		childInfo.setDetectionTime(cursor.getString(cursor
				.getColumnIndex(KEY_STUDENT_UPDATE_DETECTION_TIME)));
		
		childInfo.setManual(cursor.getInt(cursor
				.getColumnIndex(KEY_STUDENT_ONLY_MANUAL_CHECK)));
		
		childInfo.setIsStopArrived(cursor.getInt(cursor
				.getColumnIndex(KEY_STUDENT_STOP_ARRIVAL_STATUS)));
		
		childInfo.setIsNewStudent(cursor.getInt(cursor
				.getColumnIndex(KEY_STUDENT_IS_NEW_STUDENT)));
		
		childInfo.setSchoolId(cursor.getInt(cursor
				.getColumnIndex(KEY_STUDENT_SCHOOL_ID)));
		
		return childInfo;
	}
	
	/**
	 * For this beacon on the saved route, stamps a detection time from Helper.localTimeSave, the
	 * checkout coordinates and the saved stopId as off-boarded stop, only while checkOutTime is
	 * '00-00-00' and the school is Constant.STOP_SCHOOL_ID. The check-out time itself is not set
	 * here.
	 */
	public void upDateDetectedTime(String beaconId, String latitude, String longitude) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			System.out.println("CheckOut Stop SchoolId: "+Constant.STOP_SCHOOL_ID);
			cv.put(KEY_STUDENT_UPDATE_DETECTION_TIME, Helper.localTimeSave());
			cv.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
			cv.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
			cv.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_BEACONID
					+ " = ? " + "AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context) + " AND " + KEY_CHECKOUTTIME + " = '00-00-00' AND "+KEY_STUDENT_SCHOOL_ID+" = "+Constant.STOP_SCHOOL_ID , new String[] { String.valueOf(beaconId) });

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Same write as upDateDetectedTime without the school filter, so any not-yet-checked-out
	 * student with this beacon on the route is updated.
	 */
	public void upDateCheckOutTimeIfAlReadyDetectedAndNotCheckOut(String beaconId, String latitude, String longitude) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_STUDENT_UPDATE_DETECTION_TIME, Helper.localTimeSave());
			cv.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
			cv.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
			cv.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_BEACONID
					+ " = ? " + "AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context) + " AND " + KEY_CHECKOUTTIME + " = '00-00-00'", new String[] { String.valueOf(beaconId) });

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Same write, limited to students whose stop arrival status is Constant.stopArrivalStatus; the
	 * database and values are built before the try, so a failure there reaches the caller.
	 */
	public void upDateDetectedTimeStopWise(String beaconId, String latitude, String longitude) {
		SQLiteDatabase db = this.getMyWritableDatabase(); 
		ContentValues cv = new ContentValues();
		cv.put(KEY_STUDENT_UPDATE_DETECTION_TIME, Helper.localTimeSave());
		cv.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
		cv.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
		cv.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
		
		try {
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_BEACONID
					+ " = ? " + "AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context) + " AND " + KEY_CHECKOUTTIME + " = '00-00-00' AND "+
					" "+ KEY_STUDENT_STOP_ARRIVAL_STATUS + " = " + Constant.stopArrivalStatus, new String[] { String.valueOf(beaconId) });
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Changes only the detection time, taken from Helper.getlocalTime rather than localTimeSave;
	 * coordinates and stops stay as they are.
	 */
	public void upDateDetectedTimeDropOff(String beaconId) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_STUDENT_UPDATE_DETECTION_TIME, Helper.getlocalTime());
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_BEACONID
					+ " = ? " + "AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context) + " AND " + KEY_CHECKOUTTIME + " = '00-00-00'", new String[] { String.valueOf(beaconId) });

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Stores the manual-only flag for the child on the saved route; onlyManualCheckOutByStudentId
	 * below issues the identical update.
	 */
	public void onlyManualCheckOut(int childId, int isManual) {
		SQLiteDatabase db = null; 
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_STUDENT_ONLY_MANUAL_CHECK, isManual);
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_CHILDID
					+ " = " + childId + " " + "AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context), null);

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Same update as onlyManualCheckOut.
	 */
	public void onlyManualCheckOutByStudentId(int studentId, int isManual) {
		SQLiteDatabase db = null; 
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_STUDENT_ONLY_MANUAL_CHECK, isManual);
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_CHILDID
					+ " = " + studentId + " " + "AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context), null);

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Marks every student assigned to this stop on the route, in every trip, with
	 * Constant.stopArrivalStatus; after this the lookups filtering on that status can find them.
	 */
	public void updateStopArrivalStatusInChildTable(int stopId, int routeId) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_STUDENT_STOP_ARRIVAL_STATUS, Constant.stopArrivalStatus);
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_STOPID
					+ " = " + stopId + " " + "AND " + KEY_ROUTEIDC + " = "
					+ routeId, null);
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
	}

	/**
	 * Two result sets in order: first checked-in, not-checked-out students whose arrival status is
	 * Constant.stopArrivalStatus and whose assigned stop is not stopId; then all students tied to
	 * stopId by assigned or boarded stop. A student meeting both, such as one assigned elsewhere
	 * who boarded at stopId, appears twice.
	 */
	public List<ChildInfo> getAllStudentNotCheckedOutOfStopAndEarlyArrivedStop(int routeid, int stopId) {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			
			String dropOff = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeid + " AND " + KEY_CHECKINTIME 
					+ " <> '00-00-00' AND "
					+ KEY_CHECKOUTTIME + " = '00-00-00' AND "+ KEY_STUDENT_STOP_ARRIVAL_STATUS +" = " + Constant.stopArrivalStatus
					+ " AND "+ KEY_STOPID + " <> "+ stopId ;
			
			String pickUp = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_ROUTEIDC + " = " + routeid 
					+ " AND ( "+ KEY_BOARDED_STOPID + " = " + stopId + " OR "+ KEY_STOPID + " = " + stopId  + " ) ORDER BY "+ KEY_BOARDED_STOPID + " ASC";

			
			db = this.getMyWritableDatabase();
			Cursor c = db.rawQuery(dropOff, null);
			
			Cursor c1 = db.rawQuery(pickUp, null);
			
			// Closing this MergeCursor in finally closes both c and c1.
			cursor = new MergeCursor(new Cursor[] {c,c1});
			
			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo  = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return childList;
	}
	/**
	 * Full beacon-keyed check-out that also takes offBoardedStopId from the saved stopId, unlike
	 * upDateDropOffTime; the ByStudentId variant below writes the same values keyed on child id.
	 */
	public void upDateDropOffTimeManual(String beaconId, String time, int mode, 
			String latitude, String longitude, String typeId) {
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_CHECKOUTTIME, time);
			cv.put(KEY_BEACON_DETECTED, beaconId);
			cv.put(KEY_SENTSTATUS_DROPOFF, 1);
			cv.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
			cv.put(KEY_STUDENT_CHECKOUT_MODE,
					mode);
			cv.put(KEY_STUDENT_CHECKOUT_LATITUDE,
					latitude);
			cv.put(KEY_STUDENT_CHECKOUT_LONGITUDE,
					longitude);
			cv.put(KEY_STUDENT_TYPEID_CHECKOUT,
					typeId);
			if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(
					Constant.pickUpRoute)) {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkOutStatusPickUp);
			} else {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkOutStatusDropOff);
			}
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_BEACONID
					+ " = ? " + "AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context), new String[] { String.valueOf(beaconId) });
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}
	
	/**
	 * Same check-out as upDateDropOffTimeManual, matched on child id and the saved routeId instead
	 * of the beacon.
	 */
	public void upDateDropOffTimeManualByStudentId(int studentId, String beaconId, String time, int mode, 
			String latitude, String longitude, String typeId) {
		
		System.out.println("Pairs check d : "+studentId+" modeId : "+mode+" typeId: "+typeId);
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(KEY_CHECKOUTTIME, time);
			cv.put(KEY_BEACON_DETECTED, beaconId);
			cv.put(KEY_SENTSTATUS_DROPOFF, 1);
			cv.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
			cv.put(KEY_STUDENT_CHECKOUT_MODE,
					mode);
			cv.put(KEY_STUDENT_CHECKOUT_LATITUDE,
					latitude);
			cv.put(KEY_STUDENT_CHECKOUT_LONGITUDE,
					longitude);
			cv.put(KEY_STUDENT_TYPEID_CHECKOUT,
					typeId);
			if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(
					Constant.pickUpRoute)) {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkOutStatusPickUp);
			} else {
				cv.put(KEY_STUDENT_GROUPBY_STATUS,
						Constant.checkOutStatusDropOff);
			}
			db.update(DatabaseHandler.TABLE_CHILD_INFO, cv, KEY_CHILDID
					+ " = " + studentId + " AND " + KEY_ROUTEIDC + " = "
					+ Helper.loadSavedPreferenceInteger("routeId", context), null);
		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}
	
	/**
	 * Writes all languages in one transaction; langIdTable has no key, so OR REPLACE cannot
	 * replace and each call appends, while deleteLangId empties the table.
	 */
	public void addLangId(List<LanguageId> listOfLanguage) {
		SQLiteDatabase db = this.getMyWritableDatabase(); 
		try {
			db.beginTransaction();

			String sql = "INSERT OR REPLACE INTO " + TABLE_LANGID + "( " + KEY_LANG_ID
					+ ", " + KEY_LANG_SHORT_CODE + ", " + KEY_LANG_NAME 
					+") VALUES (?,?,?)";
			SQLiteStatement statement = db.compileStatement(sql);

			for (int i = 0; i < listOfLanguage.size(); i++) {

				statement.clearBindings();
				statement.bindLong(1,listOfLanguage.get(i).getLangId());
				statement.bindString(2, listOfLanguage.get(i).getLangShortCode());
				statement.bindString(3, listOfLanguage.get(i).getLangName());
				statement.executeInsert();
			}
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Same single-transaction pattern; the table has no key, so reloading without deleteLangValue
	 * stores each label again, and getTextForLabel then returns the last of the duplicates it
	 * reads.
	 */
	public void addLanguageValue(List<LanguageValue> languageValue) {
		SQLiteDatabase db = this.getMyWritableDatabase(); 
		try {
			db.beginTransaction();

			String sql = "INSERT OR REPLACE INTO " + TABLE_LANGUAGE_VALUE + 
					"( " +  KEY_LANGUAGE_ID 
					+ ", " + KEY_LANGUAGE_VALUE_ID + ", " + KEY_LANGUAGE_VALUE_LABEL_NAME + ", "
					+ KEY_LANGUAGE_VALUE_LABEL_VALUE + 
					") VALUES (?,?,?,?)";
			SQLiteStatement statement = db.compileStatement(sql);

			for (int i = 0; i < languageValue.size(); i++) {

				statement.clearBindings();
				statement.bindLong(1,languageValue.get(i).getId());
				statement.bindLong(2, languageValue.get(i).getLanguageId());
				statement.bindString(3, languageValue.get(i).getLanguageLabel());
				statement.bindString(4, languageValue.get(i).getLanguageValue());
				statement.executeInsert();
			}
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Students flagged isNewStudent = 1 in every route and trip.
	 */
	public List<ChildInfo> getNewStudentAddedToRoute() {
		List<ChildInfo> childList = new ArrayList<ChildInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE "
					+ KEY_STUDENT_IS_NEW_STUDENT + " = 1";

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					ChildInfo childInfo = getStudentInfo(cursor);
					childList.add(childInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return childList;
	}
	
	/**
	 * Index 0 is langId, 1 the short code, 2 the name, in CREATE order.
	 */
	public List<LanguageId> getAllLanguage() {
		List<LanguageId> languageList = new ArrayList<LanguageId>();
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_LANGID;
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					LanguageId languageId = new LanguageId();
					languageId.setLangId(cursor.getInt(0));
					languageId.setLangShortCode(cursor.getString(1));
					languageId.setLangName(cursor.getString(2));
					languageList.add(languageId);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return languageList;
	}
	
	/**
	 * Looks up the label within the given language and returns the last matching value, or null
	 * when that language has no such label or an exception was handled; the label is a bound
	 * argument.
	 */
	public String getTextForLabel(int languageId, String label) {
		
			String valueInLanguage = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				String verify = "SELECT "  + KEY_LANGUAGE_VALUE_LABEL_VALUE + 
						" FROM " + TABLE_LANGUAGE_VALUE +
						" WHERE " + KEY_LANGUAGE_VALUE_ID + " = " + languageId + " AND " +KEY_LANGUAGE_VALUE_LABEL_NAME 
						+ " = ?";

				db = this.getMyWritableDatabase();
				cursor= db.rawQuery(verify, new String[] { String.valueOf(label) });
				if (cursor.moveToFirst()) {
				       do {
				    	   valueInLanguage = cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE_VALUE_LABEL_VALUE));
				       } while (cursor.moveToNext());
				   }
			} catch (Exception e) {
				System.out.println(e);
				Helper.HandleException(e, context).getStatusCode();
			} finally {
				closeCursorDb(cursor, db);
			}
			return valueInLanguage;
	}
	
	
	/**
	 * Empties langIdTable outside any try block, so errors reach the caller.
	 */
	public void deleteLangId() {
		
		SQLiteDatabase db = this.getMyWritableDatabase(); 
		   db.execSQL("DELETE FROM " + TABLE_LANGID);
		   closeDatabase(db);

	}

	/**
	 * Empties langValueTable outside any try block; getNumberOfRow returns 0 afterwards.
	 */
	public void deleteLangValue() {
		SQLiteDatabase db = this.getMyWritableDatabase(); 
		db.execSQL("DELETE FROM " + TABLE_LANGUAGE_VALUE);
		closeDatabase(db);

	}
	
	/**
	 * Writes detection records in one transaction; studentDetected has no key, so each call
	 * appends, and a null beacon, time or coordinate string rolls back the whole batch.
	 */
	public void addStudentForDetectionPurposeTest(List<DetectedStudent> listOfStudentDetection) {
		SQLiteDatabase db = this.getMyWritableDatabase(); 
		try {
			db.beginTransaction();

			String sql = "INSERT OR REPLACE INTO " + TABLE_STUDENT_DETECTED + "( " + KEY_DETECTED_STUDENT_ID
					+ ", " + KEY_DETECTED_STUDENT_BEACON_ID + ", " + KEY_DETECTED_STUDENT_ROUTE_ID + "," + KEY_DETECTED_STUDENT_TRIP_ID 
					+ " ," + KEY_DETECTED_STUDENT_STOP_ID + ", " + KEY_DETECTED_STUDENT_TIME + "," + KEY_DETECTED_STUDENT_TYPE_ID
					+ "," +KEY_DETECTED_STUDENT_STATUS + "," + KEY_DETECTED_STUDENT_LATITUDE + "," + KEY_DETECTED_STUDENT_LONGITUDE
					+") VALUES (?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement statement = db.compileStatement(sql);

			for (int i = 0; i < listOfStudentDetection.size(); i++) {

				statement.clearBindings();
				statement.bindLong(1,listOfStudentDetection.get(i).getStudentId());
				statement.bindString(2, listOfStudentDetection.get(i).getBeaconId());
				statement.bindLong(3, listOfStudentDetection.get(i).getRouteId());
				statement.bindLong(4, listOfStudentDetection.get(i).getTripId());
				statement.bindLong(5, listOfStudentDetection.get(i).getStopId());
				statement.bindString(6, listOfStudentDetection.get(i).getTime());
				statement.bindLong(7, listOfStudentDetection.get(i).getTypeId());
				statement.bindLong(8, listOfStudentDetection.get(i).getStatus());
				statement.bindString(9, listOfStudentDetection.get(i).getLatitude());
				statement.bindString(10, listOfStudentDetection.get(i).getLongitude());
				statement.executeInsert();
			}
			db.setTransactionSuccessful();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	} 
	
	/**
	 * Sets status 1 on detection rows matching each record's beacon, route and type id, taking
	 * them out of getAllStudentWhoBeaconDetected's status-0 result; no transaction, so a failure
	 * midway leaves earlier records changed.
	 */
	public void updateDetectedStudentPre(List<DetectedStudent> listOfStudentDetection) {
		
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();

			for (int i = 0; i < listOfStudentDetection.size(); i++) {
				
				ContentValues cv = new ContentValues();
				cv.put(KEY_DETECTED_STUDENT_STATUS, 1);
				
				db.update(DatabaseHandler.TABLE_STUDENT_DETECTED, cv, KEY_DETECTED_STUDENT_BEACON_ID
						+ " = ? AND " + KEY_DETECTED_STUDENT_ROUTE_ID + " = "
						+ listOfStudentDetection.get(i).getRouteId() + " AND " + KEY_DETECTED_STUDENT_TYPE_ID + " = "
						+ listOfStudentDetection.get(i).getTypeId(), new String[] { String.valueOf(listOfStudentDetection.get(i).getBeaconId()) });
			}

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
		
	} 

	

	/**
	 * Same matching as updateDetectedStudentPre, writing 2.
	 */
	public void updateDetectedStudentPost(List<DetectedStudent> listOfStudentDetection) {
		
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();

			for (int i = 0; i < listOfStudentDetection.size(); i++) {
				
				ContentValues cv = new ContentValues();
				cv.put(KEY_DETECTED_STUDENT_STATUS, 2);
				db.update(DatabaseHandler.TABLE_STUDENT_DETECTED, cv, KEY_DETECTED_STUDENT_BEACON_ID
						+ " = ? AND " + KEY_DETECTED_STUDENT_ROUTE_ID + " = "
						+ listOfStudentDetection.get(i).getRouteId() + " AND " + KEY_DETECTED_STUDENT_TYPE_ID + " = "
						+ listOfStudentDetection.get(i).getTypeId(), new String[] { String.valueOf(listOfStudentDetection.get(i).getBeaconId()) });
			}

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
		
	} 
	
	/**
	 * Writes 0, which puts the matching rows back into getAllStudentWhoBeaconDetected's result.
	 */
	public void updateDetectedStudentNormal(List<DetectedStudent> listOfStudentDetection) {
		
		SQLiteDatabase db = null;
		try {
			db = this.getMyWritableDatabase();

			for (int i = 0; i < listOfStudentDetection.size(); i++) {
				
				ContentValues cv = new ContentValues();
				cv.put(KEY_DETECTED_STUDENT_STATUS, 0);
				
				db.update(DatabaseHandler.TABLE_STUDENT_DETECTED, cv, KEY_DETECTED_STUDENT_BEACON_ID
						+ " = ? AND " + KEY_DETECTED_STUDENT_ROUTE_ID + " = "
						+ listOfStudentDetection.get(i).getRouteId() + " AND " + KEY_DETECTED_STUDENT_TYPE_ID + " = "
						+ listOfStudentDetection.get(i).getTypeId(), new String[] { String.valueOf(listOfStudentDetection.get(i).getBeaconId()) });
			}

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}
		
	} 
	
	/**
	 * Removes every detection record of the route, whatever its status.
	 */
	public void deleteDetectedStudent(int routeId) {
		SQLiteDatabase db = null;
		try {
			String deleteQuery = "DELETE FROM " + TABLE_STUDENT_DETECTED
					+ " WHERE " + KEY_DETECTED_STUDENT_ROUTE_ID + " = " + routeId;
			db = this.getMyWritableDatabase();

			db.execSQL(deleteQuery);

		} catch (Exception e) {
		} finally {
			closeDatabase(db);
		}

	}
	
	/**
	 * Child id of the first row with this beacon in the current trip, or -1 when none matches or
	 * tripId cannot be parsed.
	 */
	public int isBeaconPresent(String beaconId) {
		int childId = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String checkPreAndPost = "SELECT " + KEY_CHILDID +" FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE " + " ( "
					+ KEY_BEACONID + " = ? " + 
						"AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + 
					" )";
			
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(checkPreAndPost, new String[] { String.valueOf(beaconId) }); 
			if (cursor.getCount()> 0) {
				cursor.moveToFirst();
				childId = cursor.getInt(cursor.getColumnIndex(KEY_CHILDID));
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return childId;
	}
	
	/**
	 * Same as isBeaconPresent, also requiring stop arrival status Constant.stopArrivalStatus.
	 */
	public int isBeaconPresentDropOffAfterDepo(String beaconId) {
		int childId = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String checkPreAndPost = "SELECT " + KEY_CHILDID +" FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + " WHERE " + " ( "
					+ KEY_BEACONID + " = ? " + 
						"AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " "+
					"AND "+ KEY_STUDENT_STOP_ARRIVAL_STATUS + " = " + Constant.stopArrivalStatus  + " )";
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(checkPreAndPost, new String[] { String.valueOf(beaconId) }); 
			if (cursor.getCount()> 0) {
				cursor.moveToFirst();
				childId = cursor.getInt(cursor.getColumnIndex(KEY_CHILDID));
			}

		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return childId;
	}
	
	/**
	 * First stored detection time for the beacon, the current trip and typeId, or '0' when no
	 * record exists or an exception was handled.
	 */
	public String getTime(String beaconId, int typeId) {
		String time = "0";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String verify = "SELECT " + KEY_DETECTED_STUDENT_TIME +" FROM "
					+ DatabaseHandler.TABLE_STUDENT_DETECTED + 
					" WHERE "+ " ( "
					+ KEY_DETECTED_STUDENT_BEACON_ID+ " = ? " 
					+ 	"AND "+	KEY_DETECTED_STUDENT_TRIP_ID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " "
					+ 	"AND "+	KEY_DETECTED_STUDENT_TYPE_ID+ " = "	+ typeId +  " )"; 
			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(verify, new String[] { String.valueOf(beaconId) });
			if (cursor.getCount()> 0) {
				cursor.moveToFirst();
				time = cursor.getString(cursor.getColumnIndex(KEY_DETECTED_STUDENT_TIME));
			}

		} catch (Exception e) {
			System.out.println("Exception dbv: "+e);
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return time;
	}
	
	/**
	 * The route's detection rows still at status 0, read by column name into DetectedStudent
	 * objects.
	 */
	public List<DetectedStudent> getAllStudentWhoBeaconDetected(int routeid) {
		List<DetectedStudent> listOfDetectedStudent = new ArrayList<DetectedStudent>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String query = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_STUDENT_DETECTED + " WHERE "+ KEY_DETECTED_STUDENT_ROUTE_ID + " = " + routeid + " AND " +
					KEY_DETECTED_STUDENT_STATUS + " = 0"; 


			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(query, null);
			
			if (cursor.moveToFirst()) {
				do {
					DetectedStudent ds = new DetectedStudent();
					ds.setStudentId(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_ID)));
					ds.setBeaconId(cursor.getString(cursor.getColumnIndex(KEY_DETECTED_STUDENT_BEACON_ID)));
					ds.setRouteId(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_ROUTE_ID)));
					ds.setTripId(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_TRIP_ID)));
					ds.setStopId(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_STOP_ID)));
					ds.setTime(cursor.getString(cursor.getColumnIndex(KEY_DETECTED_STUDENT_TIME)));
					ds.setTypeId(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_TYPE_ID)));
					ds.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_STATUS)));
					ds.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_DETECTED_STUDENT_LATITUDE)));
					ds.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_DETECTED_STUDENT_LONGITUDE)));
					listOfDetectedStudent.add(ds);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return listOfDetectedStudent;
	}
	
	
	
	/**
	 * Same lookup as getStopNameById but selects all columns and returns '-1' instead of an empty
	 * string when no stop matches.
	 */
	public String getStopNameFromStopId(int stopId) {
		
		
		String stopName = "-1";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM "
					+ DatabaseHandler.TABLE_STOP_FROM_SERVER + " WHERE "
					+ KEY_STOPFROMSERVER_STOPID + " = " + stopId;


			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					stopName = cursor.getString((cursor.getColumnIndex(KEY_STOPFROMSERVER_STOPNAME)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return stopName;
	}
	
	/**
	 * The last row for this beacon in the current trip, built by getStudentInfo, or null when none
	 * matches or tripId cannot be parsed.
	 */
	public ChildInfo getStudent(String beaconId) {
		ChildInfo childInfo = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_CHILD_INFO + 
					" WHERE "+KEY_BEACONID + " = ? " 
					+ 	"AND "+	KEY_STUDENT_TRIPID + " = "
					+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context));

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(beaconId) });
			if (cursor.moveToFirst()) {
				do {
					childInfo  = getStudentInfo(cursor);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}

		return childInfo;
	}
	
	/**
	 * synchronized, so two threads calling at the same time still create only one instance.
	 */
	public static synchronized DatabaseHandler getInstance(Context context) {

        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
		if (sInstance == null) {
			sInstance = new DatabaseHandler(context.getApplicationContext());
		}
		return sInstance;
	}
	
	public SQLiteDatabase getMyWritableDatabase() {
		// Opens through getWritableDatabase only when the static connection is missing or closed,
		// which on first open also runs onCreate or onUpgrade; later calls get the same object.
		if ((db == null) || (!db.isOpen())) {
			   db = this.getWritableDatabase();
		}
		return db;
	}
	
	// The shared database is kept open for the life of the app.
	private void closeDatabase(SQLiteDatabase db) {
	}

	public int isAllStopArrived (int routeId) {
		int isAllStopArrived = -1; // -1 on failure, otherwise the number of stops not yet arrived
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_STOP_FROM_SERVER
					+ " WHERE "
					+ KEY_STOP_ARRIVED
					+ " <> 1 AND " + KEY_STOPFROMSERVER_ROUTEID + " = "
					+ routeId;

			db = this.getMyWritableDatabase();
			cursor= db.rawQuery(selectQuery, null);

			// 0 means every stop of the route has arrived set to 1; a route with no stored stops
			// also gives 0, and a NULL arrived value is not counted because NULL <> 1 is not true.
			isAllStopArrived = cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return isAllStopArrived;
	}
	
	/**
	 * Counts rows in langValueTable across all languages; 0 means no labels are stored.
	 */
	public int getNumberOfRow() {
		int rowCount = 0;
	
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM "
					+ DatabaseHandler.TABLE_LANGUAGE_VALUE;

			db = this.getMyWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			rowCount = cursor.getCount();
		} catch (Exception e) {
			Helper.HandleException(e, context).getStatusCode();
		} finally {
			closeCursorDb(cursor, db);
		}
		return rowCount;
	} 
}
