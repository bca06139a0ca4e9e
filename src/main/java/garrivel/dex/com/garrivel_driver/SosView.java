/*
 * Lists SOS message templates from the local database in a spinner and, after a yes/no
 * confirmation, sends the selected template to the server in the background. onCreate loads the
 * language id, builds the header with setHeading() (which assigns back), fills sosList and binds
 * SpinnerAdapter, which reads sosList directly. The send button opens ConfirmationDialog(), and
 * its yes button starts SendSosAsyncTask with the spinner's current position. The task posts the
 * trip id, device time and template id, then chooses an alert from the HTTP status. onResume()
 * registers the activity in the shared Constant fields, and the back button and back press remove
 * it from Constant.opendActivity.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ServiceResponse;
import Model.Sos;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SosView extends AppCompatActivity {

    /**
     * Loaded once in onCreate; spinner positions index it directly, and both the adapter and the
     * send task read it.
     */
    List<Sos> sosList;
    Spinner sosSpinner;
    SpinnerAdapter sAdapter;
    TextView sendSos;
    TextView back;
    int i;
    /**
     * Written by doInBackground only when the server answers HTTP 200.
     */
    JSONObject object;
    Typeface avenir;
    DatabaseHandler databaseHandler;
    boolean isGetSosCalled = true;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(SosView.this, false);
        // Tablets are locked to sensor landscape and other devices to sensor portrait.
        if (Helper.isTablet(SosView.this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);


        setContentView(R.layout.sos);
        // Must run before setHeading() and every getTextForLabel call, since they all read
        // Constant.languageId.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", SosView.this);
        // Must be set before setHeading(), which looks up a label on tablets.
        databaseHandler = Helper.getDataBaseHandlerObject(SosView.this);
        // Created before setHeading() so the header views get this typeface.
        avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        // Assigns the back field, so it must run before back.setOnClickListener further down.
        setHeading();

        sosSpinner = (Spinner) findViewById(R.id.sos_spinner);
        sendSos = (TextView) findViewById(R.id.send_sos);
        TextView select_sos = (TextView) findViewById(R.id.select_sos);

        select_sos.setText(databaseHandler.getTextForLabel(Constant.languageId, "selectMessage"));
        select_sos.setTypeface(avenir);
        sendSos.setText(databaseHandler.getTextForLabel(Constant.languageId, "sendSos"));
        sAdapter = new SpinnerAdapter(SosView.this);
        // Must be filled before setAdapter, because the spinner calls getCount(), which reads
        // sosList.
        sosList =databaseHandler.getAllSos();

        sosSpinner.setAdapter(sAdapter);

        sendSos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list shows an alert instead of the dialog, so the task never indexes
                // into an empty sosList.
                if (sosList.size() > 0)
                    ConfirmationDialog();
                else
                    Helper.showCustomAlertForInternet(SosView.this, databaseHandler.getTextForLabel(Constant.languageId, "selectMsgFromList"));
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry that onResume() added to Constant.opendActivity.
                Constant.opendActivity.remove(SosView.this);
                finish();
            }
        });

    }

    private void ConfirmationDialog() {
        // Builds a full-width dialog that slides in from the bottom; only its yes and no buttons
        // close it.
        final Dialog dialogPreview = new Dialog(this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the dialog layout's own background show.
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Copies the current window attributes and then overrides only width, height and dim (0.8
        // darkens what lies behind).
        wmlp.copyFrom(dialogPreview.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.dimAmount = 0.8f;
        dialogPreview.setCancelable(false);
        TextView confirmation_heading = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout delete_layout = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancel_layout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView delete_text = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancel_text = (TextView) dialogPreview.findViewById(R.id.cancel_text);
        confirmation_heading.setTextSize(25.0f);
        confirmation_heading.setText(databaseHandler.getTextForLabel(Constant.languageId, "sureSendSos"));
        delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        confirmation_heading.setTypeface(avenir);
        cancel_text.setTypeface(avenir);
        delete_text.setTypeface(avenir);

        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when yes is tapped, so it follows any change made while the
                // dialog was open.
                new SendSosAsyncTask(sosSpinner.getSelectedItemPosition()).execute();
                dialogPreview.dismiss();

            }
        });
        cancel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        // The prepared attributes are applied after show() so they act on the shown window.
        dialogPreview.getWindow().setAttributes(wmlp);
    }

    /**
     * Sends the SOS at the given sosList index and reports the outcome; status carries the HTTP status
     * from the background step to onPostExecute().
     */
    private class SendSosAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created in the constructor, on the thread that builds the task.
         */
        TransparentProgressDialog progressDialog;
        /**
         * Stays 0 until doInBackground sets it from the response or from HandleException.
         */
        int status = 0;
        int sosIndex;

        public SendSosAsyncTask(int sosIndex) {
            progressDialog = new TransparentProgressDialog(SosView.this, R.drawable.loader, "");
            this.sosIndex = sosIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A failure to show the loader is ignored so the request still runs.
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Request parameters: the saved trip id, the device time and the id of the
                // template at sosIndex.
                HashMap<String, String> para = new HashMap<String, String>();
                para.put("tripId", Helper.loadSavedPreferenceString("tripId", SosView.this));
                para.put("deviceDatetime", Helper.localTimeSave());
                para.put("notificationTemplateId", String.valueOf(sosList.get(sosIndex).getSosid()));
                ServiceResponse response = Helper.ExecuteHttpRequest("SendSOS", para, SosView.this);
                status = response.getStatusCode();
                // Only a 200 response has its body parsed as JSON.
                if (status == HttpURLConnection.HTTP_OK) {
                    object = new JSONObject(response.getResponseText());
                }
            } catch (Exception e) {
                // Exceptions are turned into a status code, so onPostExecute handles network and
                // parse failures through the same branches.
                ServiceResponse response = Helper.HandleException(e, SosView.this);
                status = response.getStatusCode();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                // The loader is dismissed first, then one alert is chosen: success text for 200,
                // the session dialog for Constant.sessionTimeOut, otherwise a status-based alert.
                if (status == HttpURLConnection.HTTP_OK) {
                    Helper.showCustomAlertForInternet(SosView.this, databaseHandler.getTextForLabel(Constant.languageId, "sosSuccessfullySent"));


                } else if (status == Constant.sessionTimeOut) {
                    // The session-expired dialog shows only when the expiredSession flag is 1;
                    // resetting it to 0 stops a later timeout from showing it again.
                    if (Helper.loadSavedPreferenceInteger("expiredSession", SosView.this) == 1) {
                        Helper.savePreferenceInteger("expiredSession", 0, SosView.this);
                        Helper.Confirmation(SosView.this, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, SosView.this);
                    }
                } else {
                    Helper.ShowAlertByStatusCode(status, SosView.this, SosView.this);
                }
            } catch (Exception e) {
                // Errors while showing the result are mapped to a status code and reported the
                // same way.
                ServiceResponse response = Helper.HandleException(e, SosView.this);
                Helper.ShowAlertByStatusCode(response.getStatusCode(), SosView.this, SosView.this);
            }

        }

    }


    /**
     * Reads the activity's sosList live, so the item count always equals sosList.size().
     */
    private class SpinnerAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        public SpinnerAdapter(Context applicationContext) {
            context = applicationContext;
            inflater = (LayoutInflater.from(context));
        }

        @Override
        public int getCount() {
            return sosList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            viewHolder holder = null;
            try {
                // A new row is inflated only when there is no view to recycle; a recycled row
                // brings its holder back through its tag.
                if (convertView == null) {
                    holder = new viewHolder();
                    convertView = inflater.inflate(R.layout.sosrow, parent, false);
                    convertView.setTag(holder);
                } else
                    holder = (viewHolder) convertView.getTag();
            } catch (Exception e) {

            }
            // The views are looked up again on every call, recycled or not.
            holder.sos_message_text = (TextView) convertView.findViewById(R.id.sos_message_text);
            holder.sos_row = (RelativeLayout) convertView.findViewById(R.id.back_click);
            // Row text is the template text at the same index that SendSosAsyncTask later uses.
            holder.sos_message_text.setText(sosList.get(position).getSosText());
            holder.sos_message_text.setTextSize(20.0f);

            return convertView;
        }

    }

    public static class viewHolder {
        TextView sos_message_text;
        RelativeLayout sos_row;
    }

    /**
     * Sets up the toolbar as the action bar with a custom header view, and assigns the back field
     * used in onCreate.
     */
    private void setHeading() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        toolbar.setPadding(0, Helper.getStatusBarHeight(SosView.this), 0, 0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));

        // setDisplayOptions(int) replaces the whole option set, so only the custom view stays
        // enabled after this call.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.kid_header, null);
        getSupportActionBar().setCustomView(v);
        actionBar.setCustomView(v);
        back = (TextView) v.findViewById(R.id.back);
        back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backroute, 0, 0, 0);
        // Only tablets get a text label on the back button; other devices show just the drawable.
        if (Helper.isTablet(SosView.this))
            back.setText(databaseHandler.getTextForLabel(Constant.languageId, "backToTrip"));

        TextView title = (TextView) v.findViewById(R.id.company_name);
        TextView version = (TextView) v.findViewById(R.id.version);
        version.setTypeface(avenir);
        version.setText(Helper.replaceAppVersion(SosView.this));

        title.setText(Html.fromHtml(Constant.headerStr));
        title.setVisibility(View.VISIBLE);
        title.setTypeface(avenir);
        back.setTypeface(avenir);

        // After setCustomView the header's parent is the toolbar; removing its content insets lets
        // the header span the full width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the entry that onResume() added to Constant.opendActivity.
        Constant.opendActivity.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this activity as the app-wide current activity and context each time it comes
        // to the front.
        Constant.activity = this;
        Constant.context = this;
        // Each resume saves this screen's name; Constant.opendActivity gets it only once.
        Helper.savePreferenceString("openActivity", "SosView", SosView.this);
        if (!Constant.opendActivity.contains(this)) Constant.opendActivity.add(this);

    }

}
