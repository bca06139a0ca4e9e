package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's AppCompatActivity: a plain framework Activity whose support
 * action bar is the framework's own. setSupportActionBar hands the Toolbar to
 * Activity.setActionBar, so the theme must be one without a window action bar (such as
 * Theme.Material.Light.NoActionBar), and getSupportActionBar wraps Activity.getActionBar().
 */
public class AppCompatActivity extends Activity {

    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Returns null while the activity has no action bar.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar frameworkActionBar = getActionBar();
        if (frameworkActionBar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.frameworkActionBar != frameworkActionBar) {
            supportActionBar = new ActionBar(frameworkActionBar);
        }
        return supportActionBar;
    }
}
