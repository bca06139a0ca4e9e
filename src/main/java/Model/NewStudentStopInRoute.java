package Model;

/**
 * One row of the "new students on the route" list: a stop name when flag is 1, or a student name
 * (listed under the stop before it) when flag is 0.
 */
public class NewStudentStopInRoute {

    String name;
    int flag;

    public NewStudentStopInRoute(String name, int flag) {
        this.name = name;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }
}
