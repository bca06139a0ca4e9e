package garrivel.dex.com.garrivel_driver;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Screen where the driver types the PIN sent by SMS. It reuses the resetusingsms layout. The PIN
 * is checked against the "cd" extra from ResetPasswordUsingSms; the right one opens the reset page
 * saved under "forgetPassword" in Webview and closes this screen.
 */
public class EnterPin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetusingsms);

        final String cd = getIntent().getStringExtra("cd");
        TextView header = (TextView) findViewById(R.id.header);
        header.setText("Enter PIN");
        TextInputLayout pinInput = (TextInputLayout) findViewById(R.id.phoneInput);
        pinInput.setHint("PIN");
        final EditText pin = (EditText) findViewById(R.id.phoneNumber);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String typed = pin.getText().toString();
                if (typed.isEmpty()) {
                    Toast.makeText(EnterPin.this, "PIN Field is Required", Toast.LENGTH_SHORT).show();
                } else if (!typed.equals(cd)) {
                    Toast.makeText(EnterPin.this, "Wrong PIN", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(EnterPin.this, Webview.class);
                    intent.putExtra("URL", "forgetPassword");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
