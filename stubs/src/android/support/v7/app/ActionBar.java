package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the support library's ActionBar: hands each call on to the framework ActionBar
 * that AppCompatActivity wraps. With a Toolbar as the action bar, a custom view ends up as a
 * child of that Toolbar once DISPLAY_SHOW_CUSTOM is set.
 */
public class ActionBar {

    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    final android.app.ActionBar frameworkActionBar;

    ActionBar(android.app.ActionBar frameworkActionBar) {
        this.frameworkActionBar = frameworkActionBar;
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        frameworkActionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        frameworkActionBar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        frameworkActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        frameworkActionBar.setBackgroundDrawable(drawable);
    }

    public void setDisplayOptions(int options) {
        frameworkActionBar.setDisplayOptions(options);
    }

    public void setCustomView(View view) {
        frameworkActionBar.setCustomView(view);
    }
}
