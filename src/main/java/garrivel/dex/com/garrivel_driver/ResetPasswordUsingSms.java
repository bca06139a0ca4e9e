/*
 * Asks the server to send a reset PIN by SMS and moves on to the EnterPin screen. onCreate follows
 * the email screen's setup of orientation, language, labels and typeface, and wires submit to a
 * length check before sendPin. sendPin posts the number with Volley under a spinner. On success it
 * reads token and cd from the first element of the reply's data array, passes them as extras to
 * EnterPin and finishes this activity; other replies and network errors end in an alert.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordUsingSms extends AppCompatActivity {

    DatabaseHandler databaseHandler;
    private Typeface mTypeface;
    TransparentProgressDialog spinnerLoader;
    private Button back;
    TextView header;
    EditText phoneNumber;
    private Button submit;
    TextInputLayout smsInputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Helper.isTablet(ResetPasswordUsingSms.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.resetusingsms);

        // Must run before the getTextForLabel calls below, which read Constant.languageId.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", this);

        databaseHandler = Helper.getDataBaseHandlerObject(ResetPasswordUsingSms.this);
        mTypeface = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        header = (TextView) findViewById(R.id.header);
        smsInputText = (TextInputLayout) findViewById(R.id.phoneInput);
        header.setTypeface(mTypeface, Typeface.NORMAL);
        spinnerLoader = new TransparentProgressDialog(ResetPasswordUsingSms.this, R.drawable.loader, "");
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        phoneNumber.setTypeface(mTypeface, Typeface.NORMAL);
        submit = (Button) findViewById(R.id.submit);
        // The hint and submit text come from the localized labels "mobile_number" and "submit".
        smsInputText.setHint(databaseHandler.getTextForLabel(Constant.languageId, "mobile_number"));

        submit.setText(databaseHandler.getTextForLabel(Constant.languageId, "submit"));
        submit.setTypeface(mTypeface, Typeface.NORMAL);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneNumber.getText().toString();
                // Only the character count is checked: "" is rejected as missing, "12345" as too
                // short, and any text of 10 or more characters, such as "123456789012", is sent.
                if (phone.isEmpty()) {
                    Toast.makeText(ResetPasswordUsingSms.this, "Number Field is Required", Toast.LENGTH_SHORT).show();
                } else {
                    if (phone.length() < 10) {
                        Toast.makeText(ResetPasswordUsingSms.this, "Number should be of 10 digit", Toast.LENGTH_SHORT).show();
                    } else {
                        sendPin(phone);
                    }
                }
            }
        });
    }

    /**
     * Posts the number as form field "phoneNumber" to Constant.BASEURL plus "SendPin". The spinner
     * shown here is dismissed by both listeners.
     */
    public void sendPin(final String number) {
        spinnerLoader.show();

        String url = Constant.BASEURL + "SendPin";
        RequestQueue requestQueue = VolleySingleInstance.getInstance(getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = Integer.parseInt(jsonObject.getString("errorCode"));
                    // A missing "msg" key throws and skips the EnterPin step.
                    String msg = jsonObject.getString("msg");
                    if (errorCode == Constant.errorCodeSuccess) {
                        // A success reply without a "data" array throws JSONException and goes to
                        // the catch, so EnterPin is not started.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Both values default to empty strings. An empty data array still opens
                        // EnterPin, with two empty extras.
                        String token = "", cd="";
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObj = jsonArray.getJSONObject(0);
                            // optString returns an empty string for a missing key, so only the
                            // first array element is read and absent fields do not throw.
                            token = jsonObj.optString("token");
                            cd = jsonObj.optString("cd");
                        }

                        Intent intent = new Intent(ResetPasswordUsingSms.this, EnterPin.class);
                        intent.putExtra("token", token);
                        intent.putExtra("cd", cd);

                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so back from EnterPin
                        // does not return to number entry.
                        finish();
                    } else {
                        Helper.Confirmation(ResetPasswordUsingSms.this, msg, 2, ResetPasswordUsingSms.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    int statusCode = Helper.HandleException(e, ResetPasswordUsingSms.this).getStatusCode();
                    Helper.ShowAlertByStatusCode(statusCode, ResetPasswordUsingSms.this, ResetPasswordUsingSms.this);
                }
                // Runs after the success branch, the error branch and the catch alike.
                spinnerLoader.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The returned status code is unused; the checks below read networkResponse
                // directly.
                Helper.HandleException(error, ResetPasswordUsingSms.this).getStatusCode();
                spinnerLoader.dismiss();
                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        String jsonError = new String(response.data);
                        JSONObject jsonObj = new JSONObject(jsonError);
                        String msg = jsonObj.getString("msg");
                        // msg must exist even for a session timeout, since getString runs first. A
                        // session timeout then shows the localized "sessionexpired" label, and any
                        // other status shows the server's msg.
                        if (response.statusCode == Constant.sessionTimeOut) {
                            Helper.Confirmation(ResetPasswordUsingSms.this, databaseHandler.getTextForLabel(Constant.languageId,"sessionexpired"), 2, ResetPasswordUsingSms.this);
                        } else
                            Helper.Confirmation(ResetPasswordUsingSms.this, msg, 2, ResetPasswordUsingSms.this);
                    } else {
                        // A missing response or body, such as a failed connection, shows the
                        // "unknownerror" alert; a Toast is the fallback if that alert throws.
                        try {
                            Helper.showCustomAlertForInternet(ResetPasswordUsingSms.this, databaseHandler.getTextForLabel(Constant.languageId,"unknownerror"));
                        } catch (Exception excp) {
                            Toast.makeText(ResetPasswordUsingSms.this, "Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Helper.showCustomAlertForInternet(ResetPasswordUsingSms.this, databaseHandler.getTextForLabel(Constant.languageId,"unknownerror"));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as the form-encoded POST body.
                params.put("phoneNumber", number);
                return params;
            }
        };
        // The timeout is adjusted before queueing, because the queue may dispatch the request at
        // once.
        Helper.increaseVolleyTimeOut(stringRequest);
        requestQueue.add(stringRequest);
    }



}
