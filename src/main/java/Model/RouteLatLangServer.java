/*
 * Carries one position for a route: a route id, latitude, longitude and a date string. It has
 * three constructors: empty, date-only and full.
 */
package Model;

public class RouteLatLangServer {
    int routeId;
    double routeLatitude;
    /**
     * This field and its accessors are spelled routeLogitude, so callers must use that spelling.
     */
    double routeLogitude;
    String Date;

    public RouteLatLangServer()
    {

    }

    /**
     * Leaves routeId at 0 and both coordinates at 0.0, so only Date carries a value.
     */
    public RouteLatLangServer(String Date){
        this.Date = Date;
    }

    public RouteLatLangServer(int routeId, double routeLatitude, double routeLogitude, String Date){
        this.routeId = routeId;
        this.routeLatitude =  routeLatitude;
        this.routeLogitude = routeLogitude;
        this.Date = Date;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public double getRouteLatitude() {
        return routeLatitude;
    }

    public void setRouteLatitude(double routeLatitude) {
        this.routeLatitude = routeLatitude;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public double getRouteLogitude() {
        return routeLogitude;
    }

    public void setRouteLogitude(double routeLogitude) {
        this.routeLogitude = routeLogitude;
    }
}
