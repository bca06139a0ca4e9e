/*
 * Holds one student's data for the demo list, shared between the detection service and the list
 * adapter.
 */
package demo;

public class DemoStudentModel {

    /**
     * Detection compares this value with the sighted beacon's identifier, ignoring case.
     */
    private String beaconId;
    private int childId;
    private String childName;
    private String photoUrl = "";


    private String beaconIdentifier=""; //// intialized to blank

    /**
     * Starts false, so the first sighting above the threshold counts as a check-in, while one at
     * or below it changes nothing.
     */
    private boolean isCheckedIn=false;

    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }


    public String getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getBeaconIdentifier() {
        return beaconIdentifier;
    }

    public void setBeaconIdentifier(String beaconIdentifier) {
        this.beaconIdentifier = beaconIdentifier;
    }

    public boolean isCheckedIn() {
        return isCheckedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        isCheckedIn = checkedIn;
    }
}
