/*
 * Lets the user choose how to reset a password. Two localized buttons open the SMS or the email
 * reset screen, and the back button closes this one. Orientation is locked according to whether
 * the device is a tablet, and button labels come from the local database in the saved language.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ResetPassword extends AppCompatActivity {

    TextView header;
    private Typeface mTypeface;
    Button resetUsingSms;
    Button resetUsingMail;
    private Button back;
    DatabaseHandler databaseHandler;
    TransparentProgressDialog spinnerLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape and phones to portrait, either way turning with the
        // sensor within that orientation. This is set before the layout is inflated.
        if (Helper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.resetpassword);
        // The saved language id goes into the static Constant.languageId before the label lookups
        // below, which read it.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", this);
        databaseHandler = Helper.getDataBaseHandlerObject(this);
        mTypeface = Typeface.createFromAsset(getAssets(),"Avenir-Book.otf");
        header = (TextView) findViewById(R.id.header);
        header.setTypeface(mTypeface,Typeface.NORMAL);
        spinnerLoader = new TransparentProgressDialog(this, R.drawable.loader, "");

        back = (Button) findViewById(R.id.back);

        resetUsingSms = (Button) findViewById(R.id.resetSMS);
        resetUsingSms.setTypeface(mTypeface,Typeface.NORMAL);

        resetUsingMail = (Button) findViewById(R.id.resetEmail);
        resetUsingMail.setTypeface(mTypeface,Typeface.NORMAL);
        resetUsingSms.setText(databaseHandler.getTextForLabel(Constant.languageId, "reset_using_sms"));
        resetUsingMail.setText(databaseHandler.getTextForLabel(Constant.languageId, "reset_using_email"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resetUsingSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new SMS reset screen, and this screen stays underneath so back
                // returns to it.
                Intent resetPwdViaSms = new Intent(getApplicationContext(), ResetPasswordUsingSms.class);
                startActivity(resetPwdViaSms);
            }
        });

        resetUsingMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the SMS button, but starts the email reset screen.
                Intent resetPwdViaEmail = new Intent(getApplicationContext(),ResetPasswordUsingEmail.class);
                startActivity(resetPwdViaEmail);
            }
        });
    }
}
