/*
 * Sends check-in and check-out events to the server and reports success back to its view.
 * callNotiApi packs the student, place and action into a map and posts it through
 * NetworkCallViaVolley. The completion listener parses the reply and calls the view only when
 * errorCode is 1.
 */
package demo.DemoStudentDetection;

import android.content.Context;

import com.android.volley.Request;

import garrivel.dex.com.garrivel_driver.NetworkCallViaVolley;

import java.util.HashMap;

import org.json.JSONObject;

public class MainServicePresenter implements IMainServicePresenter {

    private NetworkCallViaVolley networkCallViaVolley;
    IMainServiceView iMainServiceView;


    MainServicePresenter(Context context, IMainServiceView iMainServiceView) {
        this.iMainServiceView = iMainServiceView;
        // Field initializers run before the constructor body, so requestCompletedListener is
        // already set when it is handed over here.
        networkCallViaVolley = new NetworkCallViaVolley(context, requestCompletedListener);
    }


    private NetworkCallViaVolley.OnRequestCompletedListener requestCompletedListener = new NetworkCallViaVolley.OnRequestCompletedListener() {
        @Override
        public void onRequestCompleted(String urlTag, boolean isCalled, String response, String errorDescription) {

            System.out.println("Response: " + response + " error:" + errorDescription);

            // A null response is ignored. A reply that is not JSON or lacks errorCode throws, and
            // the exception is only printed, so the view hears nothing.
            if (response != null) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("errorCode").equalsIgnoreCase("1")) {
                        iMainServiceView.successOfNotificationApi();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };


    @Override
    public void callNotiApi(String childId, String placeId, String actionType) {
        HashMap<String, String> map = new HashMap<>();

        map.put("studentId", childId);
        map.put("placeId", placeId);
        map.put("actionType", actionType);
        networkCallViaVolley.jsonRequest(Request.Method.POST, map, "studentPlaceCheckIn",true);
    }
}
