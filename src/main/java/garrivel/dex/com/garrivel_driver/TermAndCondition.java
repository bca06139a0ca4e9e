/*
 * Shows the terms-and-conditions HTML from Constant.TERM_CONDITION in a WebView, locking
 * orientation to sensor landscape on tablets and sensor portrait on phones, and the back image
 * closes the activity.
 */
package garrivel.dex.com.garrivel_driver;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class TermAndCondition extends Activity {

    String url;
    WebView webView;
    ImageView back;
    boolean isMobile = false;
    TextView header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Helper.isTablet(this)) {
            isMobile = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            isMobile = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.webview);
        webView = (WebView) findViewById(R.id.webView);
        Typeface font = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        header = (TextView) findViewById(R.id.header);
        url = getIntent().getStringExtra("URL");

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setTextSize with a plain float uses scaled pixels, giving 22 on phones and 30 on
        // tablets.
        if (isMobile)
            header.setTextSize(22);
        else
            header.setTextSize(30);
        header.setText(Html.fromHtml(Constant.headerStr));
        // The header is sized, filled and given a font, but set GONE, so it does not appear.
        header.setVisibility(View.GONE);
        header.setTypeface(font);
        // The HTML string is loaded directly rather than fetched; the empty base URL leaves
        // relative references nothing to resolve against.
        webView.loadDataWithBaseURL("", Constant.TERM_CONDITION, "text/html", "UTF-8", "");
        webView.setBackgroundColor(Color.WHITE);
    }

}
