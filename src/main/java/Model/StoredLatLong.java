package Model;

/**
 * One bus position kept in routeLatLong until it is pushed. sequence is the row id, and
 * sentStatus is 0 until the row has been sent. The accessors spell Longitude in full, unlike
 * RouteLatLangServer.
 */
public class StoredLatLong {

    int sequence;
    int sentStatus;
    double routeLatitude;
    double routeLongitude;
    String time;
    int stopId;

    public StoredLatLong() {

    }

    /**
     * Leaves sequence at 0; the database assigns it.
     */
    public StoredLatLong(int sentStatus, double routeLatitude, double routeLongitude, String time, int stopId) {
        this.sentStatus = sentStatus;
        this.routeLatitude = routeLatitude;
        this.routeLongitude = routeLongitude;
        this.time = time;
        this.stopId = stopId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

    public double getRouteLatitude() {
        return routeLatitude;
    }

    public void setRouteLatitude(double routeLatitude) {
        this.routeLatitude = routeLatitude;
    }

    public double getRouteLongitude() {
        return routeLongitude;
    }

    public void setRouteLongitude(double routeLongitude) {
        this.routeLongitude = routeLongitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }
}
