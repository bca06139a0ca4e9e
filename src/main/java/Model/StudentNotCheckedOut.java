package Model;

/**
 * A student checked in but not yet checked out, with the time the beacon was detected ("0" when
 * it never was).
 */
public class StudentNotCheckedOut {

    int studentId;
    String beaconDetectedTime;

    public StudentNotCheckedOut(int studentId, String beaconDetectedTime) {
        this.studentId = studentId;
        this.beaconDetectedTime = beaconDetectedTime;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getBeaconDetectedTime() {
        return beaconDetectedTime;
    }
}
