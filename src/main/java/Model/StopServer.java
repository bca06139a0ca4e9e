/*
 * Describes one stop on a route: route id, name, stop id, stop number, coordinates, date, stop
 * time, arrived flag, detection range, type and school id. Values come in through the
 * twelve-argument constructor or the setters and are returned unchanged. A date-only constructor
 * creates a record in which only Date is set.
 */
package Model;

public class StopServer {
    int stopRouteId;
    String stopName;
    int stopId;
    int stopNumber;
    double stopLatitude;
    double stopLongitude;
    String Date;
    String stopTime;
    int arrived;
    /**
     * A double with no unit or bound enforced here. It is 0.0 when unset.
     */
    double stopDetectionRange;
    int stopType;
    int stopSchoolId;

    public StopServer(){

    }

    /**
     * Leaves every numeric field at 0 or 0.0, including the coordinates and detection range, and
     * leaves stopName and stopTime null.
     */
    public StopServer(String Date){
        this.Date = Date;
    }

    /**
     * The int parameters stopId and stopNumber are adjacent, and arrived and stopType are ints on
     * either side of the double range. Swapping same-typed arguments compiles silently, so callers
     * must follow this exact order.
     */
    public StopServer(int stopRouteId, String stopName, int stopId, int stopNumber, double stoplatitude, double stopLongitude, String Date, String stopTime, int arrived, double stopDetectionRange, int stopType, int stopSchoolId)
    {
        this.stopRouteId = stopRouteId;
        this.stopName = stopName;
        this.stopId = stopId;
        this.stopNumber = stopNumber;
        // The parameter is spelled stoplatitude, but it is stored in stopLatitude and read back
        // through getStopLatitude.
        this.stopLatitude =  stoplatitude;
        this.stopLongitude = stopLongitude;
        this.Date = Date;
        this.stopTime = stopTime;
        this.arrived = arrived;
        this.stopDetectionRange = stopDetectionRange;
        this.stopType = stopType;
        this.stopSchoolId = stopSchoolId;
    }

    public int getStopSchoolId() {
        return stopSchoolId;
    }

    public void setStopSchoolId(int stopSchoolId) {
        this.stopSchoolId = stopSchoolId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public double getStopLatitude() {
        return stopLatitude;
    }

    /**
     * The parameter is spelled stopLattitude, but it still assigns stopLatitude.
     */
    public void setStopLatitude(double stopLattitude) {
        this.stopLatitude = stopLattitude;
    }

    public int getStopRouteId() {
        return stopRouteId;
    }

    public void setStopRouteId(int stopRouteId) {
        this.stopRouteId = stopRouteId;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public int getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(int stopNumber) {
        this.stopNumber = stopNumber;
    }

    public double getStopLongitude() {
        return stopLongitude;
    }

    public void setStopLongitude(double stopLongitude) {
        this.stopLongitude = stopLongitude;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public int getArrived() {
        return arrived;
    }

    public void setArrived(int arrived) {
        this.arrived = arrived;
    }

    public double getStopDetectionRange() {
        return stopDetectionRange;
    }

    public void setStopDetectionRange(double stopDetectionRange) {
        this.stopDetectionRange = stopDetectionRange;
    }

    public int getStopType() {
        return stopType;
    }

    public void setStopType(int stopType) {
        this.stopType = stopType;
    }
}
