/*
 * Lazily created holder of one Volley RequestQueue shared by every caller that adds requests
 * through it. getInstance is synchronized, so concurrent first calls build only one instance.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleInstance {
    private static Context mContext;
    private static VolleySingleInstance mVolleySingleInstance = null;
    private RequestQueue requestQueue;

    private VolleySingleInstance(Context context) {
        // Only the application context is stored in the static field, not the caller's own
        // context.
        this.mContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return requestQueue;
    }

    public static synchronized VolleySingleInstance getInstance(Context context) {
        if (mVolleySingleInstance == null) {
            mVolleySingleInstance = new VolleySingleInstance(context);
        }
        return mVolleySingleInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Relies on the queue the constructor built through getRequestQueue.
        requestQueue.add(request);
    }
}
