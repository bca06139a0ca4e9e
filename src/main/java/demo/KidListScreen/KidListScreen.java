/*
 * Shows the student list for a place and drives its loading through a presenter. onCreate wires
 * the views and asks KidListScreenPresenter for the list. The presenter calls back through
 * IKidListScreen: first showLoader, then showResultList or showRetryScreen, and last
 * dismissLoader. Results are parsed into the static studentModelList and shown through a new
 * StudentAdapter. The two place tabs write the static selectedPlaceId, and onResume and onPause
 * start and stop the DemoStudentDetection service, so it runs only while the screen is in the
 * foreground.
 */
package demo.KidListScreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dexit.gotrackdriver.R;

import demo.DemoStudentDetection.DemoStudentDetection;
import demo.DemoStudentModel;
import demo.StudentAdapter;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KidListScreen extends AppCompatActivity implements IKidListScreen{

    public static StudentAdapter studentAdapter;
    public RecyclerView studentListView;
    /**
     * Shared static list that insertDataModelListFromJA clears and refills on every successful
     * load, so it holds only the latest response.
     */
    public static ArrayList<DemoStudentModel> studentModelList = new ArrayList<DemoStudentModel>();
    /**
     * Beacon ids in a fixed order: index 0, 1 and 2 go to students 7, 8 and 9 in
     * insertDataModelListFromJA.
     */
    ArrayList<String> beaconIds = new ArrayList<String>();
    TextView clinicTv,labTv;
    RelativeLayout errorRl;
    KidListScreenPresenter kidListScreenPresenter;
    private TransparentProgressDialog transparentProgressDialog;

    /**
     * Static tab selection. "1" highlights clinicTv and any other value highlights labTv, and the
     * value keeps its last setting across instances of this screen.
     */
    public static String selectedPlaceId="1";
    KidListScreen ctx;

    /**
     * Static flag that is true between onResume and onPause, so other code can tell whether this
     * screen is in front.
     */
    public static boolean isActivityRunning;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kidlist_screen);
        ctx = this;
        // Runs before the first fetch, so beaconIds already holds indexes 0 to 2 when the reply is
        // parsed.
        this.addBeaconIds();
        Constant.setFontAndButterKnifeBinding(ctx,R.id.main_background);
        studentListView = (RecyclerView) findViewById(R.id.student_grid);
        clinicTv = (TextView) findViewById(R.id.clinicTv);
        labTv = (TextView) findViewById(R.id.labTv);
        errorRl  = (RelativeLayout) findViewById(R.id.errorRl);
        errorRl.setVisibility(View.GONE);
        // Vertical list that is not reversed.
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        studentListView.setLayoutManager(mLayoutManager1);
        studentListView.setItemAnimator(new DefaultItemAnimator());

        //call this function to fetch the data from server
        this.callGetStudentList();

        // Tapping the error layout retries the same request, and callGetStudentList hides the
        // layout again first.
        errorRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callGetStudentList();
            }
        });

        // Paints the tabs for whatever selectedPlaceId already holds, because the static value
        // survives from an earlier visit.
        setViewBasedOnClick();

        clinicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlaceId="1";
                setViewBasedOnClick();
            }
        });
        labTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlaceId="2";
                setViewBasedOnClick();
            }
        });
    }

    private void addBeaconIds() {
        beaconIds.add("M1KR-JY64A");
        beaconIds.add("K82S-ZPJYQ");
        beaconIds.add("KYQ6-JTHGV");
    }

    private void setViewBasedOnClick() {
        if(selectedPlaceId.equalsIgnoreCase("1")){
            clinicTv.setBackgroundColor(ctx.getResources().getColor(R.color.orange));
            labTv.setBackgroundColor(ctx.getResources().getColor(R.color.dark_grey));
        }
        else{
            clinicTv.setBackgroundColor(ctx.getResources().getColor(R.color.dark_grey));
            labTv.setBackgroundColor(ctx.getResources().getColor(R.color.orange));
        }
    }

    /**
     * Starting a service that is already running only delivers another start command, so calling
     * this on every resume does not create a second instance.
     */
    public void startService(){
        Helper.isMyServiceRunning(ctx,DemoStudentDetection.class);
        ctx.startService(new Intent(ctx,DemoStudentDetection.class));
    }

    public void stopService(){
        Helper.isMyServiceRunning(ctx,DemoStudentDetection.class);
        ctx.stopService(new Intent(ctx,DemoStudentDetection.class));
    }

    /**
     * Creates the presenter once and passes this Activity as both its Context and its
     * IKidListScreen view, then reuses it for retries.
     */
    private void callGetStudentList() {
        if(kidListScreenPresenter==null) {
            kidListScreenPresenter = new KidListScreenPresenter(ctx, ctx);
        }
        errorRl.setVisibility(View.GONE);
        kidListScreenPresenter.getStudentList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        // Bluetooth is switched on before the detection service starts on each resume.
        Helper.onBluetooth();
        this.startService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityRunning = false;
        this.stopService();
    }

    @Override
    public void showResultList(JSONArray studentListJA) {
        // A null array is handled like a failure and shows the retry layout.
        if(studentListJA!=null){
            errorRl.setVisibility(View.GONE);
            insertDataModelListFromJA(studentListJA);
            setStudentAdapter();
        }
        else{
            showRetryScreen("");
        }
    }

    private void insertDataModelListFromJA(JSONArray studentListJA) {
        // Clearing first makes a retry replace earlier results instead of appending to them.
        studentModelList.clear();
        for (int i=0 ; i<studentListJA.length() ; i++){
            // Each element is parsed in its own try, so a missing or mistyped key drops only that
            // student. Because add runs last, a half-filled model is never stored.
            try {
                JSONObject jsonObject = studentListJA.getJSONObject(i);
                DemoStudentModel demoStudentModel = new DemoStudentModel();
                demoStudentModel.setChildId(jsonObject.getInt("studentId"));
                if(demoStudentModel.getChildId()==7) {//for this child id ie. 7, put this beacon id: M1KR-JY64A
                    demoStudentModel.setBeaconId(beaconIds.get(0));
                }
                else if(demoStudentModel.getChildId()==8){
                    demoStudentModel.setBeaconId(beaconIds.get(1));
                }
                else if(demoStudentModel.getChildId()==9){
                    demoStudentModel.setBeaconId(beaconIds.get(2));
                }
                else{
                    demoStudentModel.setBeaconId("");
                }
                demoStudentModel.setPhotoUrl(jsonObject.getString("photoUrl"));
                // Every student starts out not checked in.
                demoStudentModel.setCheckedIn(false);
                // The full name is firstName, a space, then lastName, so "Ann" and "Lee" give "Ann
                // Lee".
                demoStudentModel.setChildName(jsonObject.getString("firstName")+" "+jsonObject.getString("lastName"));
                studentModelList.add(demoStudentModel);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        Helper.sop(ctx,"studentModelList is "+studentModelList.size());
    }

    @Override
    public void showRetryScreen(String message) {
        errorRl.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoader() {
        // The dialog is created lazily here or in showLoader, so either method may be called
        // first, and the isShowing check makes repeated calls harmless.
        if(transparentProgressDialog==null){
            transparentProgressDialog = new TransparentProgressDialog(ctx,R.drawable.loader,"");
        }
        if(transparentProgressDialog.isShowing()){
            transparentProgressDialog.dismiss();
        }
    }

    @Override
    public void showLoader() {
        if(transparentProgressDialog==null){
            transparentProgressDialog = new TransparentProgressDialog(ctx,R.drawable.loader,"");
        }
        if(!transparentProgressDialog.isShowing()){
            // Shows the dialog only if it is not already showing, so overlapping loads keep a
            // single dialog.
            transparentProgressDialog.show();
        }
    }

    @Override
    public void showMessage(String message) {
        Helper.showSmallToast(ctx,message);
    }

    public void setStudentAdapter(){
        // A new adapter is built for each load and set on the list.
        studentAdapter = new StudentAdapter(ctx);
        studentListView.setAdapter(studentAdapter);
        studentAdapter.notifyDataSetChanged();
    }

    /**
     * Maps "1", in any case, to "CLASS" and every other id, for example "2", to "CLINIC". placeId
     * must not be null.
     */
    public static String getDemoPlaceName(String placeId){
        if(placeId.equalsIgnoreCase("1"))
            return "CLASS";
        else
            return "CLINIC";
    }
}
