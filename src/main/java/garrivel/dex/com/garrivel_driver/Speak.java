/*
 * Reads text aloud through Android text-to-speech for the Activity it is built with. The
 * constructor starts the TTS data check with request code MY_DATA_CHECK_CODE; onInit then sets
 * Dutch (Netherlands), falling back to US English, or shows an alert if the engine failed.
 * speakWords queues the text and then a silent pause, and only when myTTS is not null.
 */
package garrivel.dex.com.garrivel_driver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

//reads text aloud with text-to-speech
public class Speak implements TextToSpeech.OnInitListener{
    TextToSpeech myTTS;
    public int MY_DATA_CHECK_CODE = 0;
    Context ctx;
    Activity activity;

    DatabaseHandler databaseHandler;
    public Speak(Context ctx) {
        this.ctx = ctx;
        // The cast requires ctx to be an Activity; any other Context throws ClassCastException
        // here.
        this.activity = (Activity) ctx;
        this.databaseHandler = Helper.getDataBaseHandlerObject(ctx);

        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The result arrives in that Activity's onActivityResult with request code 0.
        activity.startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
    }
    @Override
    public void onInit(final int initStatus) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (initStatus == TextToSpeech.SUCCESS) {
                    int result = myTTS.setLanguage(new Locale("nl", "NL"));
                    // If the language data is missing or the language is unsupported, US English
                    // is used at normal rate and pitch.
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        myTTS.setLanguage(Locale.US);
                        myTTS.setSpeechRate(1f);
                        myTTS.setPitch(1f);
                    } else {
                        myTTS.setLanguage(new Locale("nl", "NL"));
                        myTTS.setSpeechRate(1f);
                        myTTS.setPitch(1f);
                    }
                }
                // tts failed
                else if (initStatus == TextToSpeech.ERROR) {
                    Helper.showCustomAlertForInternet(ctx.getApplicationContext(), databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", ctx.getApplicationContext()),"ttsFailed"));

                }
            }
        });
        thread.start();

    }
    public void speakWords(final String speech) {
        Handler mHandler = new Handler();
        // The Thread object serves only as a Runnable; after 1 ms its run() executes on the Looper
        // of the thread that called speakWords, and no new thread is started.
        mHandler.postDelayed(new Thread(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                if (myTTS != null) {
                    try {
                        // QUEUE_ADD appends to anything already queued instead of cutting it off.
                        myTTS.speak(speech, TextToSpeech.QUEUE_ADD, null);
                        try {
                            // Adds a pause whose length in milliseconds comes from the
                            // voiceCalloutDelay preference; NoSuchMethodError is caught because
                            // playSilentUtterance exists only from API 21.
                            myTTS.playSilentUtterance(Helper.loadSavedPreferenceInteger("voiceCalloutDelay", ctx.getApplicationContext()), TextToSpeech.QUEUE_ADD, null);
                        } catch (NoSuchMethodError e) {
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }, 1);
    }
}
