/*
 * Plain holder for an SOS entry: an integer id, a date string and the message text. It is filled
 * through the three-argument constructor (id, Date, text) or the setters.
 */
package Model;

public class Sos {

    int sosid;
    String Date;
    String sosText;

    /**
     * Leaves sosid at 0 and both Date and sosText null.
     */
    public Sos()
    {

    }

    public Sos(int sosid, String Date, String sosText){
        this.sosid = sosid;
        this.Date = Date;
        this.sosText = sosText;

    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getSosText() {
        return sosText;
    }

    public void setSosText(String sosText) {
        this.sosText = sosText;
    }

    public int getSosid() {
        return sosid;
    }

    public void setSosid(int sosid) {
        this.sosid = sosid;
    }
}
