/*
 * Turns a list of students into display rows for a dialog, inserting a stop-name header row (flag
 * 1) each time the stop changes from the previous student, followed by student-name rows (flag 0).
 * The rows are built in doInBackground from database stop-name lookups. onPostExecute passes them
 * to Helper.infoDialog.
 */
package Asyntask;

import Model.ChildInfo;
import Model.NewStudentStopInRoute;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;

import java.util.ArrayList;
import java.util.List;

public class NewStopStudentAsyncTask extends AsyncTask<Void,Void,Void> {
    private Context context;
    private Activity activity;
    private List<ChildInfo> studentList;
    private List<NewStudentStopInRoute> newStopStudentList;
    public NewStopStudentAsyncTask(Context context,Activity activity,List<ChildInfo> studentList){
        this.context=context;
        this.activity=activity;
        this.studentList=studentList;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        DatabaseHandler databaseHandler=Helper.getDataBaseHandlerObject(context);
        newStopStudentList=new ArrayList<>();
        // Sentinel meaning "no stop seen yet", so the first student always opens a header.
        String stopName="-1";
        for (int i=0;i<studentList.size();i++){
            String stopNameTemp=databaseHandler.getStopNameById(studentList.get(i).getStopId());
            // Headers follow the order of the input. For students A(stop X), B(X), C(Y), A(X) the
            // rows are X, A, B, Y, C, X, A, so a stop is grouped under a single header only if its
            // students are adjacent.
            if(stopName.equalsIgnoreCase("-1")||!stopNameTemp.equalsIgnoreCase(stopName)){
                // New stop: add its header, then revisit the same student
                stopName=stopNameTemp;
                newStopStudentList.add(new NewStudentStopInRoute(stopNameTemp,1));
                // Decrementing the index makes the next pass handle this same student, now with a
                // matching stopName, so they get a name row under the new header.
                i--;
            }else{
                newStopStudentList.add(new NewStudentStopInRoute(studentList.get(i).getChildName(),0));
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Helper helper=new Helper();
        // Copied into a raw List to match what infoDialog takes.
        List rows = new ArrayList<>(newStopStudentList);
        System.out.println("New student Size : "+rows.size());
        helper.infoDialog(rows,context,activity,1);

    }
}
