/*
 * Holds one student's guardian contact record: student id and name, guardian name, contact number
 * and email, tagged with a route id. The six-argument constructor takes student id, student name,
 * guardian name, number, email and route id. That order differs from the field declarations, so
 * callers must follow the parameter list.
 */
package Model;

public class ParentInfo {


    int pStudentId;
    String garudianEmailId;
    String gaurdianContactNumber;
    String gaurdianName;
    String pStudentName;

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    /**
     * Declared after its accessors; where it sits has no effect, and it defaults to 0.
     */
    int routeId;

    public ParentInfo(){

    }

    public ParentInfo(int pStudentId, String pStudentName, String gaurdianName, String gaurdianContactNumber, String garudianEmailId, int routeId){
        this.pStudentId = pStudentId;
        this.garudianEmailId = garudianEmailId;
        this.gaurdianContactNumber = gaurdianContactNumber;
        this.gaurdianName = gaurdianName;
        this.pStudentName=pStudentName;
        this.routeId = routeId;
    }

    /**
     * The accessor names keep each field's own spelling: getGarudianEmailId, but getGaurdianName
     * and getGaurdianContactNumber.
     */
    public String getGarudianEmailId() {
        return garudianEmailId;
    }

    public void setGarudianEmailId(String garudianEmailId) {
        this.garudianEmailId = garudianEmailId;
    }

    public String getGaurdianContactNumber() {
        return gaurdianContactNumber;
    }

    public void setGaurdianContactNumber(String gaurdianContactNumber) {
        this.gaurdianContactNumber = gaurdianContactNumber;
    }

    public String getGaurdianName() {
        return gaurdianName;
    }

    public void setGaurdianName(String gaurdianName) {
        this.gaurdianName = gaurdianName;
    }

    public String getpStudentName() {
        return pStudentName;
    }

    public void setpStudentName(String pStudentName) {
        this.pStudentName = pStudentName;
    }

    public int getpStudentId() {
        return pStudentId;
    }

    public void setpStudentId(int pStudentId) {
        this.pStudentId = pStudentId;
    }
}
