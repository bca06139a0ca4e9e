package android.support.design.widget;

import android.view.View;

/**
 * Stand-in for the design library's Snackbar: it accepts a message and an action and shows
 * nothing.
 */
public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;

    private Snackbar() {
    }

    public static Snackbar make(View view, int textResId, int duration) {
        return new Snackbar();
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        return this;
    }

    public void show() {
    }
}
