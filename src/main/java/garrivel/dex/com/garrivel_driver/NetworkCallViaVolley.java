/*
 * Sends a string request with form parameters to the app's base URL through a shared Volley queue,
 * and reports the outcome to the one listener given at construction. Success passes on the body.
 * Errors become a message: fixed texts for timeout and no connection, otherwise the "msg" field of
 * a JSON error body. isCalled is false only when the HTTP status equals Constant.sessionTimeOut.
 * Volley reads the params and the optional token header when it builds the request.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkCallViaVolley {

    /**
     * Used for the fallback string resource and the token preference, both read in callbacks after
     * jsonRequest returns.
     */
    private Context context;
    private RequestQueue requestQueue;
    private OnRequestCompletedListener mRequestCompletedListener;

    public NetworkCallViaVolley(Context context,OnRequestCompletedListener requestCompletedListener){
        this.mRequestCompletedListener = requestCompletedListener;
        this.context = context;

    }

     /**
      * The URL is Constant.BASEURL + middleUrl. When sendToken is true, the saved "userToken" preference is
      * sent unchanged as the Authorization header.
      */
     public void jsonRequest( int method, final Map<String,String>  paramsList,String middleUrl,
                             final boolean sendToken) {
         String url = Constant.BASEURL+middleUrl;
         System.out.println("BaseUrl: "+url);

         StringRequest strReq = new StringRequest(method,
                 url, new com.android.volley.Response.Listener<String>() {

             @Override
             public void onResponse(String response) {
                 // On success isCalled is true, the body is in response, and message is null.
                 mRequestCompletedListener.onRequestCompleted(null, true, response, null);

             }
         }, new com.android.volley.Response.ErrorListener() {

             @Override
             public void onErrorResponse(VolleyError error) {
                 System.out.println("in error method");
                 String message = null;
                 NetworkResponse response;
                 // Timeouts and missing connections report a fixed message with isCalled true, and
                 // no status code is checked.
                 if (error instanceof TimeoutError) {
                     message = Constant.timeOutErrorMessage;
                     mRequestCompletedListener.onRequestCompleted(null, true, null, message);
                 } else if (error instanceof NoConnectionError) {
                     message = Constant.noConnectionErrorMessage;
                     mRequestCompletedListener.onRequestCompleted(null, true, null, message);
                 } else {
                     int statusCode = 0;
                     try {
                         response = error.networkResponse;
                         error.printStackTrace();
                         // When there is no networkResponse this line throws, and the outer catch
                         // sets the generic message with statusCode still 0.
                         statusCode = error.networkResponse.statusCode;
                         try{
                             System.out.println("val of status code "+statusCode);
                         }catch (Exception e){
                             e.printStackTrace();
                         }
                         // The body bytes are decoded with the platform default charset.
                         String newJson = new String(error.networkResponse.data);
                         try{
                             System.out.println("val of response newJson "+ newJson);
                         }catch (Exception e){
                             e.printStackTrace();
                         }
                         try {
                             JSONObject jsonData = new JSONObject(newJson);
                             // optString gives an empty string when the body is JSON without
                             // "msg"; a body that is not a JSON object falls back to the
                             // R.string.no text.
                             message = jsonData.optString("msg");
                         }catch (Exception e){
                             message = context.getString(R.string.no);
                         }
                     } catch (Exception e) {
                         message = Constant.someErrorMsg;
                         System.out.println("val of error error "+error);
                         System.out.println("val of error getCause "+error.getCause());
                         System.out.println("val of error getCause "+error.getMessage());
                     }
                     // Only the session-timeout status sets isCalled to false; every other status
                     // reports true.
                     if (statusCode != Constant.sessionTimeOut) {
                         mRequestCompletedListener.onRequestCompleted(null, true, null, message);
                     } else {
                         mRequestCompletedListener.onRequestCompleted(null, false, null, message);
                     }
                 }

             }

         }){


             @Override
             protected Map<String, String> getParams() { //parameters to be passed
                 System.out.println("val of params "+String.valueOf(paramsList));

                 // Volley calls this to build the form body for methods that send one, such as
                 // POST, and gets the caller's own map back.
                 return paramsList;
             }

             @Override
             public Map<String, String> getHeaders() throws AuthFailureError {
                 // A new map is built on each call, and without sendToken no headers are added.
                 Map<String, String> headers = new HashMap<>();

                 if(sendToken) {
                     headers.put("Authorization", Helper.loadSavedPreferenceString("userToken", context));
                 }
                 return headers;
             }
         };

         Helper.increaseVolleyTimeOut(strReq);
         VolleySingleInstance.getInstance(context).addToRequestQueue(strReq);
     }

    /**
     * response holds the body on success and is null otherwise. message holds error text on
     * failure and is null otherwise.
     */
    public interface OnRequestCompletedListener {
        /**
         * In the shown calls urlTag is always null.
         */
        void onRequestCompleted(String urlTag,boolean isCalled,String response,String message);
    }
}
