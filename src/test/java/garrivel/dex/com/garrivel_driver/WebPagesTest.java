/*
 * Runs the two web-page activities under Robolectric after startApp. The first test checks that
 * the terms screen renders the configured HTML and that its back button closes it. The second test
 * checks that the URL screen loads the server's terms page and shows its loader until the page
 * finishes. It also checks that back steps through the WebView history before the screen finishes.
 */
package garrivel.dex.com.garrivel_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * TermAndCondition and Webview, opened by intent, show what the configuration gave.
 */
public class WebPagesTest extends AppTestBase {

    @Test
    public void termsShowTheConfiguredHtmlAndBackCloses() {
        startApp();
        TermAndCondition terms = Robolectric.buildActivity(TermAndCondition.class).setup().get();

        ShadowWebView web = shadowOf((WebView) terms.findViewById(R.id.webView));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h2>Terms and conditions</h2>"));
        terms.findViewById(R.id.back).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void webviewLoadsTheSavedAddressWithTheLoaderAndGoesBack() {
        startApp();
        // The "termCondition" extra picks which saved address the page opens, and the assertion
        // below expects the server's page/terms.
        Intent intent = new Intent(app, Webview.class).putExtra("URL", "termCondition");
        Webview page = Robolectric.buildActivity(Webview.class, intent).setup().get();

        WebView web = (WebView) page.findViewById(R.id.webView);
        String terms = server.baseUrl() + "page/terms";
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());
        assertTrue(page.spinnerLoader.isShowing());
        // Robolectric does not actually load pages, so the test fires onPageFinished itself to
        // hide the loader.
        shadowOf(web).getWebViewClient().onPageFinished(web, terms);
        assertFalse(page.spinnerLoader.isShowing());

        // With two history entries, the first back press is expected to go back inside the
        // WebView. The second press is expected to finish the activity.
        shadowOf(web).pushEntryToHistory(terms);
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "page/reset");
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
