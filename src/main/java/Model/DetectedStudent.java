/*
 * A mutable data holder with a no-argument constructor and one getter and setter per field. It is
 * filled field by field, and nothing checks or converts the values it is given.
 */
package Model;

/**
 * One beacon sighting of a student, kept until it is posted to RecordStudentDetection. status is
 * 0 while waiting, 1 while being sent and 2 once posted.
 */
public class DetectedStudent {

    int studentId;
    String beaconId;
    int routeId;
    int tripId;
    int stopId;
    String time;
    int typeId;
    /**
     * A new instance starts at 0, the waiting state, so a sighting needs no setStatus call before
     * it is stored. Moving it through 1 and 2 is up to the callers.
     */
    int status;
    /**
     * Latitude and longitude are kept as text, unlike the doubles in StoredLatLong. They stay null
     * unless a setter runs.
     */
    String latitude;
    String longitude;

    public DetectedStudent() {

    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
