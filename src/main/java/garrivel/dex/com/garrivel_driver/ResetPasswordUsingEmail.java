/*
 * Lets a user ask for a password-reset link by email. onCreate sets the orientation by device type
 * and loads the saved language into Constant.languageId. It then labels the hint and button
 * through the database handler and wires submit to check the typed address before calling
 * sendResetLink. sendResetLink posts the address with Volley and shows a spinner that either
 * listener dismisses. A success errorCode opens showDialogForLinkSend, whose one button closes the
 * dialog and finishes the activity; other replies and failures end in an alert.
 */
package garrivel.dex.com.garrivel_driver;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordUsingEmail extends AppCompatActivity {
    DatabaseHandler databaseHandler;
    private Typeface mTypeface;
    TransparentProgressDialog spinnerLoader;
    private Button back;
    TextView header;
    EditText email;
    /**
     * Holds the text from the most recent submit tap; sendResetLink receives it as a parameter
     * instead of reading this field.
     */
    private String emailText;
    private Button submit;
    TextInputLayout emailHintText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are held in sensor landscape and other devices in sensor portrait, using the
        // same Helper.isTablet test as the confirmation dialog.
        if (Helper.isTablet(ResetPasswordUsingEmail.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.resetusingemail);

        // Must run before any getTextForLabel call, because every label lookup in this class and
        // its listeners reads Constant.languageId.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", this);

        databaseHandler = Helper.getDataBaseHandlerObject(ResetPasswordUsingEmail.this);

        // One typeface is loaded from assets here and applied to the header, the email field and
        // the submit button.
        mTypeface = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        header = (TextView) findViewById(R.id.header);
        emailHintText = (TextInputLayout) findViewById(R.id.emailInput);
        header.setTypeface(mTypeface, Typeface.NORMAL);
        // The loader has an empty message; sendResetLink shows it and both Volley listeners
        // dismiss it.
        spinnerLoader = new TransparentProgressDialog(ResetPasswordUsingEmail.this, R.drawable.loader, "");
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        email = (EditText) findViewById(R.id.email);
        email.setTypeface(mTypeface, Typeface.NORMAL);
        submit = (Button) findViewById(R.id.submit);
        submit.setTypeface(mTypeface, Typeface.NORMAL);

        emailHintText.setHint(databaseHandler.getTextForLabel(Constant.languageId,"email"));

        submit.setText(databaseHandler.getTextForLabel(Constant.languageId,"submit"));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailText = email.getText().toString();
                // The empty check runs first, so "" gets the required-field message and "abc" gets
                // the valid-address message; only text that passes Helper.isValidEmail reaches the
                // network.
                if (emailText.equals("")) {
                    Toast.makeText(ResetPasswordUsingEmail.this, "Email field is required", Toast.LENGTH_SHORT).show();
                } else if (!Helper.isValidEmail(emailText)) {
                    Toast.makeText(ResetPasswordUsingEmail.this, "Enter valid email address", Toast.LENGTH_SHORT).show();
                } else {
                    sendResetLink(emailText);

                }

            }
        });
    }

    /**
     * Posts the address as form field "email" to Constant.BASEURL plus "SendResetPwdEmailLink".
     * The spinner stays up until one of the two listeners below dismisses it.
     */
    public void sendResetLink(final String email) {
        spinnerLoader.show();

        String url = Constant.BASEURL + "SendResetPwdEmailLink";
        // The queue comes from the shared VolleySingleInstance and is built with the application
        // context, so it is not tied to this activity.
        RequestQueue requestQueue = VolleySingleInstance.getInstance(getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Response", "Response" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // errorCode arrives as a string and is parsed to int. Any value other than 0
                    // shows the server's msg.
                    int errorCode = Integer.parseInt(jsonObject.getString("errorCode"));
                    // getString throws JSONException if "msg" is absent. In that case a reply
                    // with errorCode 0 still goes to the catch and never opens the dialog.
                    String msg = jsonObject.getString("msg");

                    // Only an exact match with Constant.errorCodeSuccess opens the link-sent
                    // dialog; the activity stays open until that dialog's button is tapped.
                    if (errorCode == Constant.errorCodeSuccess) {

                        showDialogForLinkSend(ResetPasswordUsingEmail.this);

                    } else {
                        // The server's msg text is shown as it arrives, without a label lookup.
                        Helper.Confirmation(ResetPasswordUsingEmail.this, msg, 2, ResetPasswordUsingEmail.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON or lacks a key is mapped by Helper.HandleException
                    // to a status code, and ShowAlertByStatusCode picks the alert.
                    int statusCode = Helper.HandleException(e, ResetPasswordUsingEmail.this).getStatusCode();
                    Helper.ShowAlertByStatusCode(statusCode, ResetPasswordUsingEmail.this, ResetPasswordUsingEmail.this);
                }
                // Reached after either branch and after the catch, so a JSONException still
                // removes the spinner.
                spinnerLoader.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The status code returned here is not used; the branch below reads the status
                // straight from networkResponse.
                Helper.HandleException(error, ResetPasswordUsingEmail.this).getStatusCode();
                spinnerLoader.dismiss();
                try {
                    NetworkResponse response = error.networkResponse;
                    // With no response or no body, the localized "unknownerror" alert is shown. If
                    // showing that alert throws, a plain Toast is used instead.
                    if (response != null && response.data != null) {
                        String jsonError = new String(response.data);
                        JSONObject jsonObj = new JSONObject(jsonError);
                        String msg = jsonObj.getString("msg");
                        // msg is read before this check, so an error body without "msg" goes to
                        // the unknownerror catch even when the status is Constant.sessionTimeOut.
                        // With msg present, a session timeout shows the localized "sessionexpired"
                        // label instead of msg.
                        if (response.statusCode == Constant.sessionTimeOut) {
                            Helper.Confirmation(ResetPasswordUsingEmail.this, databaseHandler.getTextForLabel(Constant.languageId,"sessionexpired"), 2,ResetPasswordUsingEmail.this);
                        } else
                            Helper.Confirmation(ResetPasswordUsingEmail.this, msg, 2,ResetPasswordUsingEmail.this);
                    } else {
                        try {
                            Helper.showCustomAlertForInternet(ResetPasswordUsingEmail.this, databaseHandler.getTextForLabel(Constant.languageId,"unknownerror"));
                        } catch (Exception excp) {
                            Toast.makeText(ResetPasswordUsingEmail.this, "Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the error body is not JSON or has no "msg" key.
                    Helper.showCustomAlertForInternet(ResetPasswordUsingEmail.this, databaseHandler.getTextForLabel(Constant.languageId,"unknownerror"));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                return params;
            }
        };
        // The timeout is changed by Helper before the request is queued, because the queue may
        // send the request at once.
        Helper.increaseVolleyTimeOut(stringRequest);
        requestQueue.add(stringRequest);
    }

    /**
     * Builds a one-button confirmation with no title on a transparent background. The message
     * comes from the string resource password_change_via_email, wrapped in a grey font tag and
     * rendered through Html.fromHtml.
     */
    public void showDialogForLinkSend(Context context) {
        final Dialog dialog;
        String confirmationMsg = "<font color=#666666>" + context.getResources().getString(R.string.password_change_via_email) + "</font>";
        dialog = new Dialog(context, R.style.DialogSlideAnim_from_down);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // Starts from the window's current attributes and sets full width, content height and a
        // 0.8 dim. These values take effect only when applied after show() at the end of this
        // method.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.8f;
        // disable outside click for close dialog
        dialog.setCancelable(false);
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "Avenir-Book.otf");
        TextView headerText = (TextView) dialog.findViewById(R.id.header_content);
        RelativeLayout saveButton = (RelativeLayout) dialog.findViewById(R.id.delete_layout);
        RelativeLayout cancelButton = (RelativeLayout) dialog.findViewById(R.id.cancel_layout);
        TextView saveText = (TextView) dialog.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
        // Tablets get size 25 and phones size 18 for the message and the confirm label; the cancel
        // label is not sized because it is hidden below.
        if(Helper.isTablet(context)) {
            headerText.setTextSize(25);
            saveText.setTextSize(25);
        } else {
            headerText.setTextSize(18);
            saveText.setTextSize(18);
        }
        headerText.setText(Html.fromHtml(confirmationMsg));
        saveText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        // Both cancel views are hidden, so the localized "yes" button is the only way out, since
        // setCancelable(false) also blocks back and outside taps.
        cancelText.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        headerText.setTypeface(mTypeface);
        cancelText.setTypeface(mTypeface);
        saveText.setTypeface(mTypeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Closes the dialog if it is still showing, then finishes the activity and returns to the
        // previous screen.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }
        });
        dialog.show();
        // The attributes prepared above are applied only now, after show(), to the window that is
        // displayed.
        dialog.getWindow().setAttributes(layoutParams);
    }


}
