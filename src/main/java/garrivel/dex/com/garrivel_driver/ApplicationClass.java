/*
 * Runs once at process start and registers the Gimbal API key. Any exception is only printed, so a
 * failed setup does not stop the app from launching.
 */
package garrivel.dex.com.garrivel_driver;

import android.app.Application;

import com.gimbal.android.Gimbal;

public class ApplicationClass  extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            System.out.println("Application class called");
            Gimbal.setApiKey(this,"YOUR_GIMBAL_API_KEY");
            System.out.println("gimbal setapikey called successfully");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
