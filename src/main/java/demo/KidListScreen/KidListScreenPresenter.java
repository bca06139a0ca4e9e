/*
 * Fetches the student list for KidListScreen and turns the server reply into view calls.
 * getStudentList shows the loader and posts an empty parameter map. The reply arrives in
 * requestCompletedListener, which picks the view call from errorCode and the shape of data and
 * then calls dismissLoader. destroy drops the references to the context, the view and the network
 * helper.
 */
package demo.KidListScreen;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;

import garrivel.dex.com.garrivel_driver.NetworkCallViaVolley;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KidListScreenPresenter implements IKidListScreenPresenter {

    private NetworkCallViaVolley networkCallViaVolley;
    private Context context;
    private IKidListScreen ikidListScreen;

    KidListScreenPresenter(Context context, IKidListScreen ikidListScreen){
        this.context = context;
        this.ikidListScreen = ikidListScreen;
        // requestCompletedListener is a field initializer, and Java runs those before the
        // constructor body, so the listener is already set when it is handed to
        // NetworkCallViaVolley.
        networkCallViaVolley = new NetworkCallViaVolley(context,requestCompletedListener);
    }

    @Override
    public void getStudentList() {
        // The loader shown here is dismissed at the end of the callback on both the success and
        // the failure paths.
        ikidListScreen.showLoader();
        HashMap<String,String> params = new HashMap<>();
       networkCallViaVolley.jsonRequest(Request.Method.POST,params,"getSchoolPlacesOrRouteStudent",true);
    }

    private NetworkCallViaVolley.OnRequestCompletedListener requestCompletedListener = new NetworkCallViaVolley.OnRequestCompletedListener() {
        @Override
        public void onRequestCompleted(String TAG, boolean isCalled,String response , String errorResponse) {
            System.out.println("Response: "+response+" error:"+errorResponse);
            if (response != null) {
                Log.d("LoginResponse", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when errorCode is absent, so a reply without it is treated
                    // as success.
                    if (jsonObject.optInt("errorCode") ==  0) {
                        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                        if (dataJsonArray != null) {
                            if(dataJsonArray.length()>0){
                                // Only the first entry of data is read. For example,
                                // {"errorCode":0,"data":[{"students":[...]}]} passes that students
                                // array to showResultList.
                                JSONArray studentListJA =  dataJsonArray.getJSONObject(0).getJSONArray("students");
                                ikidListScreen.showResultList(studentListJA);
                            }
                            else{
                                // An empty data array shows the retry layout with the server's
                                // msg.
                                ikidListScreen.showRetryScreen(jsonObject.optString("msg"));
                            }
                        }
                        else{
                            ikidListScreen.showRetryScreen(jsonObject.optString("msg"));
                        }
                    }
                    else {
                        if(jsonObject.optString("msg").equals("403")){
                            ikidListScreen.showMessage(jsonObject.optString("msg"));
                            ikidListScreen.showRetryScreen(jsonObject.optString("msg"));
                        }
                        else {
                            ikidListScreen.showMessage(jsonObject.optString("msg"));
                            ikidListScreen.showRetryScreen(jsonObject.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing data or students key ends up here and shows the
                    // retry layout with the raw response.
                    e.printStackTrace();
                    ikidListScreen.showRetryScreen(response);
                }
            }
            else{
                // A null response means the request failed, so errorResponse is shown as a toast
                // and also passed to the retry screen.
                Toast.makeText(context,errorResponse, Toast.LENGTH_SHORT).show();
                ikidListScreen.showRetryScreen(errorResponse);
            }

            ikidListScreen.dismissLoader();
        }
    };

    /**
     * Clears the context, view and network helper references held by this presenter.
     */
    public void destroy(){
        context = null;
        ikidListScreen = null;
        networkCallViaVolley = null;
    }



}
