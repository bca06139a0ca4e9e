/*
 * Mutable holder for one child's record: route, stop, beacon, check-in and check-out times and
 * coordinates, send-status and mode flags, trip, date, group and school. An instance is filled
 * either by the 31-argument constructor, which copies each argument into its field, or by the
 * no-argument constructor followed by setters. No method validates or derives a value, so each
 * getter returns exactly what was last stored.
 */
package Model;

public class ChildInfo {

    /**
     * Numeric fields start at 0 and reference fields at null, so a fresh instance returns 0 or
     * null from every getter. A caller cannot tell an unset id from a real id of 0.
     */
    private int routeId = 0;
    private String childName = null;
    private int childId = 0;
    private int stopId = 0;
    private String beaconId = null;
    private String checkInTime = null;
    private String checkOutTime = null;
    /**
     * The pick-up and drop-off send states are independent ints. Nothing here limits them to
     * particular values or keeps them consistent with each other.
     */
    private int sentStatusPickUp = 0;
    private int sentStatusDropOff = 0;
    private String beaconDetected = null;
    private int boardedStopId = 0;
    private int studentArrived = 0;
    private int modeId = 0;
    private String imageUrl = null;
    private String grade = null;
    private int offBoardedStopId = 0;
    private int checkoutMode = 0;
    /**
     * All four coordinates start at 0.0, which is itself a valid latitude and longitude, so an
     * unset position looks the same as the point 0,0.
     */
    private double studentLatitude = 0;
    private double studentLongitude = 0;
    private double studentCheckoutLatitude = 0;
    private double studentCheckOutLongitude = 0;
    /**
     * typeId and typeIdCheckOut are separate strings, and setting one never changes the other.
     */
    private String typeId = null;
    private String typeIdCheckOut = null;
    private int tripId = 0;
    private String date = null;
    private int groupStatus = 0;
    /**
     * Has no initializer, so it is null by default like the other string fields.
     */
    private String detectionTime;
    /**
     * Has package access rather than private, so other classes in Model can read or write it
     * without the accessors.
     */
    int manual = 0;
    private int isStopArrived = 0;
    private int isNewStudent = 0;
    private int schoolId = 0;

    public int getIsNewStudent (){
        return isNewStudent;
    }

    public void setIsNewStudent (int isNewStudent){
        this.isNewStudent = isNewStudent;
    }

    public int getManual() {
        return manual;
    }

    public void setManual(int manual) {
        this.manual = manual;
    }

    public String getDetectionTime() {
        return detectionTime;
    }

    public void setDetectionTime(String detectionTime) {
        this.detectionTime = detectionTime;
    }

    /**
     * Leaves every field at its default: 0, 0.0 or null.
     */
    public ChildInfo() {
    }

    /**
     * Many neighbouring parameters share a type, such as the runs of ints and the four doubles.
     * Swapping two of them compiles without error and stores each value in the wrong field, so
     * callers must follow this exact order.
     */
    public ChildInfo(int routeId,
                     String chidName,
                     int childId,
                     int stopId,
                     String beaconId,
                     String checkInTime,
                     String checkOutTime,
                     int sentStatusPickUp,
                     int sentStatusDropOff,
                     String beaconDetected,
                     int boardedStopId,
                     int studentArrived,
                     int modeId,
                     String imageUrl,
                     String grade,
                     int offBoardedStopId,
                     int checkoutMode,
                     double studentLatitude,
                     double studentLongitude,
                     double studentCheckoutLatitude,
                     double studentCheckOutLongitude,
                     String typeId,
                     String typeIdCheckOut,
                     int tripId,
                     String date,
                     int groupStatus,
                     String detectionTime,
                     int manual,
                     int isStopArrived,
                     int isNewStudent,
                     int schoolId) {
        this.routeId = routeId;
        // The parameter is spelled chidName, but it is stored in childName and read back through
        // getChildName.
        this.childName = chidName;
        this.childId = childId;
        this.stopId = stopId;
        this.beaconId = beaconId;
        this.checkInTime = checkInTime;
        this.checkOutTime = checkOutTime;
        this.sentStatusPickUp = sentStatusPickUp;
        this.sentStatusDropOff = sentStatusDropOff;
        this.beaconDetected = beaconDetected;
        this.boardedStopId = boardedStopId;
        this.studentArrived = studentArrived;
        this.modeId = modeId;
        this.imageUrl = imageUrl;
        this.grade = grade;
        this.offBoardedStopId = offBoardedStopId;
        this.checkoutMode = checkoutMode;
        this.studentLatitude = studentLatitude;
        this.studentLongitude = studentLongitude;
        this.studentCheckoutLatitude = studentCheckoutLatitude;
        // The checkout longitude field is spelled studentCheckOutLongitude while the latitude is
        // studentCheckoutLatitude. Each accessor follows its own field's spelling.
        this.studentCheckOutLongitude = studentCheckOutLongitude;
        this.typeId = typeId;
        this.typeIdCheckOut = typeIdCheckOut;
        this.tripId = tripId;
        this.date = date;
        this.groupStatus = groupStatus;
        this.detectionTime = detectionTime;
        this.manual = manual;
        this.isStopArrived = isStopArrived;
        this.isNewStudent = isNewStudent;
        this.schoolId = schoolId;
    }

    public double getStudentLatitude() {
        return studentLatitude;
    }

    public void setStudentLatitude(double studentLatitude) {
        this.studentLatitude = studentLatitude;
    }

    public double getStudentLongitude() {
        return studentLongitude;
    }

    public void setStudentLongitude(double studentLongitude) {
        this.studentLongitude = studentLongitude;
    }

    public double getStudentCheckOutLongitude() {
        return studentCheckOutLongitude;
    }

    public void setStudentCheckOutLongitude(double studentCheckOutLongitude) {
        this.studentCheckOutLongitude = studentCheckOutLongitude;
    }

    public double getStudentCheckoutLatitude() {
        return studentCheckoutLatitude;
    }

    public void setStudentCheckoutLatitude(double studentCheckoutLatitude) {
        this.studentCheckoutLatitude = studentCheckoutLatitude;
    }

    public int getOffBoardedStopId() {
        return offBoardedStopId;
    }

    public void setOffBoardedStopId(int offBoardedStopId) {
        this.offBoardedStopId = offBoardedStopId;
    }

    public int getCheckoutMode() {
        return checkoutMode;
    }

    public void setCheckoutMode(int checkoutMode) {
        this.checkoutMode = checkoutMode;
    }

    public int getBoardedStopId() {
        return boardedStopId;
    }

    public void setBoardedStopId(int boardedStopId) {
        this.boardedStopId = boardedStopId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getChildId() {
        return childId;
    }

    /**
     * The setter paired with getChildId is named setChilId, so callers must use that name.
     */
    public void setChilId(int childId) {
        this.childId = childId;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public int getSentStatusPickUp() {
        return sentStatusPickUp;
    }

    public void setSentStatusPickUp(int sentStatusPickUp) {
        this.sentStatusPickUp = sentStatusPickUp;
    }

    public int getSentStatusDropOff() {
        return sentStatusDropOff;
    }

    public void setSentStatusDropOff(int sentStatusDropOff) {
        this.sentStatusDropOff = sentStatusDropOff;
    }

    public String getBeaconDetected() {
        return beaconDetected;
    }

    public void setBeaconDetected(String beaconDetected) {
        this.beaconDetected = beaconDetected;
    }

    public int getStudentArrived() {
        return studentArrived;
    }

    public void setStudentArrived(int studentArrived) {
        this.studentArrived = studentArrived;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public String getTypeIdCheckOut() {
        return typeIdCheckOut;
    }

    public void setTypeIdCheckOut(String typeIdCheckOut) {
        this.typeIdCheckOut = typeIdCheckOut;
    }

    public int getIsStopArrived() {
        return isStopArrived;
    }

    public void setIsStopArrived(int isStopArrived) {
        this.isStopArrived = isStopArrived;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }
}
