// Stand-in for the speech plug-in module's speech service, which the app reaches by reflection
// through the module's class loader (getInstance, speak, stopSdk). It speaks with Android's
// TextToSpeech.
package com.calculator.breeno;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

public class SpeechServiceManager {

    private static final String TAG = "SpeechServiceManager";
    private static final SpeechServiceManager INSTANCE = new SpeechServiceManager();

    private TextToSpeech textToSpeech;
    private boolean ready;
    /** Text asked for before the engine was ready; spoken once it is. */
    private String pending;
    private int utterance;

    public static SpeechServiceManager getInstance() {
        return INSTANCE;
    }

    /** Starts the speech engine (done by the module's Application). */
    public synchronized void init(Context context) {
        if (textToSpeech != null) {
            return;
        }
        textToSpeech = new TextToSpeech(context, status -> onEngineReady(status));
    }

    private synchronized void onEngineReady(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (!ready) {
            Log.w(TAG, "speech engine not available: " + status);
            return;
        }
        if (pending != null) {
            String text = pending;
            pending = null;
            speak(text);
        }
    }

    /** Speaks the text, cutting off whatever was being said. */
    public synchronized void speak(String text) {
        if (textToSpeech == null) {
            Log.w(TAG, "speak before init");
            return;
        }
        if (!ready) {
            pending = text;
            return;
        }
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "calculator_" + (++utterance));
    }

    /** Stops speaking. */
    public synchronized void stopSdk() {
        pending = null;
        if (textToSpeech != null && ready) {
            textToSpeech.stop();
        }
    }
}
