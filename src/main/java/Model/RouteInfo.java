/*
 * A plain holder for one route choice. It is either built empty and filled by setters, or filled
 * at once by the nine-argument constructor, whose parameters follow the field order. Nothing
 * validates the ids, routeType or the times.
 */
package Model;

/**
 * One school, route and shift combination the driver may run, as stored in routeCombination.
 * routeType is "1101" for a pick-up route and "1102" for a drop-off route; the shift times are
 * HH:mm:ss.
 */
public class RouteInfo {

    int schoolId;
    String schoolName;
    int routeId;
    String routeName;
    int shiftId;
    String shiftName;
    /**
     * Held as a String, so callers must compare it with "1101" or "1102" using equals, not ==.
     */
    String routeType;
    /**
     * Values in this form can be passed to Helper.getDiffernceBetweenTimeStartEndRoute. That
     * method returns Long.MAX_VALUE for null or unparsable input, for example the null left here
     * by the empty constructor.
     */
    String shiftStartTime;
    String shiftEndTime;

    /**
     * Leaves every id at 0 and every string null until the setters run.
     */
    public RouteInfo() {

    }

    /**
     * The six String parameters include adjacent pairs. Swapping one such pair, for example
     * shiftStartTime and shiftEndTime, still compiles without any error.
     */
    public RouteInfo(int schoolId, String schoolName, int routeId, String routeName, int shiftId,
                     String shiftName, String routeType, String shiftStartTime, String shiftEndTime) {
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.routeId = routeId;
        this.routeName = routeName;
        this.shiftId = shiftId;
        this.shiftName = shiftName;
        this.routeType = routeType;
        this.shiftStartTime = shiftStartTime;
        this.shiftEndTime = shiftEndTime;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public String getShiftStartTime() {
        return shiftStartTime;
    }

    public void setShiftStartTime(String shiftStartTime) {
        this.shiftStartTime = shiftStartTime;
    }

    public String getShiftEndTime() {
        return shiftEndTime;
    }

    public void setShiftEndTime(String shiftEndTime) {
        this.shiftEndTime = shiftEndTime;
    }
}
