/*
 * Opens a web page whose address is read from shared preferences under the key passed as the URL
 * intent extra, showing a progress dialog until loading finishes. startWebView installs a client
 * that keeps link clicks inside this WebView and closes the dialog in onPageFinished, enables
 * JavaScript, then loads. Back presses walk the WebView history before leaving the activity.
 */
package garrivel.dex.com.garrivel_driver;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class Webview extends Activity {

    String urlKey;
    WebView webView;
    private ImageView back;
    TextView header;
    TransparentProgressDialog spinnerLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webView = (WebView) findViewById(R.id.webView);
        Typeface font = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        header = (TextView) findViewById(R.id.header);
        urlKey = getIntent().getStringExtra("URL");
        // Created before startWebView, which shows it right away.
        spinnerLoader = new TransparentProgressDialog(this, R.drawable.loader, "");
        // The extra is a preference key, not an address; the saved value under that key is what
        // gets loaded.
        startWebView(Helper.loadSavedPreferenceString(urlKey, this));
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header.setTextSize(30);
        header.setText(Html.fromHtml(Constant.headerStr));
        header.setTypeface(font);
    }

    private void startWebView(String url) {

        //Create new webview Client to dismiss the progress dialog when the page is loaded

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                System.out.println("DATAshouldOverrideUrlLoading");
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                System.out.println("DATAonLoadResource");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // onPageFinished can run more than once, so the isShowing check avoids
                    // dismissing a dialog already closed.
                    if (spinnerLoader.isShowing()) {
                        spinnerLoader.dismiss();
                    }
                    System.out.println("DATAonPageFinished");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        });

        // Javascript enabled on webview

        webView.getSettings().setJavaScriptEnabled(true);


        //Load url in webview
        spinnerLoader.show();
        webView.loadUrl(url);
        System.out.println("DATAAGAIN");


    }

    // Open previous opened link from history on webview when back button pressed
    @Override
    public void onBackPressed() {
        // Back steps through earlier pages first and only closes the activity once there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
