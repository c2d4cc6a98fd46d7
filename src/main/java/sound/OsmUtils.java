/*
 * Formats measured values, checks accessibility, volume and settings, and speaks or copies
 * calculator text. speak drops empty text and returns while touch exploration is on, shows a
 * low-volume toast while speakAllowed holds, then stores the text in the shared speakTask and
 * reposts it through HandlerThreadManager under the token "speek". When the task runs,
 * speakWithSdk loads the speech manager from the "breeno" split by reflection and sets
 * speechActive, which stopSpeakWithSdk checks before calling stopSdk. speakAllowed and
 * speechActive are static and shared by all callers.
 */
package sound;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.icu.text.MeasureFormat;
import android.icu.text.NumberFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.coloros.calculator.R;
import com.oplus.oms.split.full.core.Oms;

import app.feature.DeviceUtils;

import java.util.Locale;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.HandlerThreadManager;
import app.calculator.util.LogUtils;
import app.calculator.util.PreferenceUtils;
import app.calculator.util.TextTask;
import app.calculator.util.ZoomTransparencySettings;

public abstract class OsmUtils {

    // Shared task that hands the latest text to the speech SDK
    public static TextTask speakTask = new TextTask() {
        // Holds only the latest text: the single instance is shared, so each withText replaces
        // what an earlier call stored, even if that run has not happened yet.
        public String text = "";

        @Override
        public TextTask withText(String text) {
            this.text = text;
            return this;
        }

        @Override
        public void run() {
            speakWithSdk(text);
        }
    };

    /**
     * Formats the amount with the locale's number format and attaches the unit in narrow width, so
     * the unit may sit right next to the digits.
     */
    public static String string( Locale locale, MeasureUnit unit, Number number) {
        Measure measure = new Measure(number, unit);
        NumberFormat numberFormat = NumberFormat.getInstance(locale);
        MeasureFormat measureFormat = MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.NARROW, numberFormat);
        return measureFormat.formatMeasures(measure);
    }

    public static String stringWithValue(Locale locale, MeasureUnit unit, Number number) {
        Measure measure = new Measure(number, unit);
        NumberFormat numberFormat = NumberFormat.getInstance(locale);
        MeasureFormat measureFormat = MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.NARROW, numberFormat);
        String string = measureFormat.formatMeasures(measure);
        String amountString = numberFormat.format(number);
        // Puts a space after the formatted amount and trims the ends, so a text such as 5km
        // becomes 5 km, while one where the amount comes last only gains a trailing space that
        // trim removes.
        return string.replace(amountString, amountString + " ").trim();
    }

    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager == null) {
            return false;
        }
        return accessibilityManager.isTouchExplorationEnabled();
    }

    public static boolean isSpeechSupported(Context context) {
        return DeviceUtils.isPluginSupported(context);
    }

    /**
     * Results are spoken only with voice broadcast switched on in the settings and the speech
     * plug-in supported and downloaded.
     */
    public static boolean isSpeechEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return ZoomTransparencySettings.isVoicePreferenceOn(context) && isSpeechSupported(context)
                && ZoomTransparencySettings.hasPluginDownload(context);
    }

    public static boolean isVolumeLow(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        LogUtils.debug("OSMUtils", "isVolumeLow  volume \uff1a"+volume);
        // Low means at most 20 percent of the music stream maximum in integer math: with a maximum
        // of 15, volume 3 gives 300 / 15 = 20 and is low, while volume 4 gives 26 and is not.
        if (volume * 100 / maxVolume > 20) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * One-shot flag for the low-volume toast; nothing in this class sets it back to true after
     * disableSpeakAllowed.
     */
    public static boolean speakAllowed = true;

    public static boolean isSpeakAllowed() {
        return speakAllowed;
    }

    public static void disableSpeakAllowed() {
        speakAllowed = false;
    }

    public static void speak(final Context context, final String text) {
        if (TextUtils.isEmpty(text)) return;
        if (isTalkBackEnabled(context)) {
            // skip speaking while touch exploration is enabled
            return;
        }
        LogUtils.debug("OSMUtils", "speekBreenoVoice:"+text);
        // The toast is only a warning, since speaking still goes ahead below, and clearing the
        // flag keeps the toast from repeating.
        if (isSpeakAllowed() && isVolumeLow(context)) {
            disableSpeakAllowed();
            Toast t = CalculatorUtils.makeStyledToast(context, context.getResources().getString(R.string.low_volume_reminder));
            t.show();
        }

        speakTask.withText(text);
        // Removing earlier posts under the same token before posting means rapid calls end in a
        // single run that speaks the newest text.
        HandlerThreadManager.getInstance().removeCallbacks("speek");
        HandlerThreadManager.getInstance().postWithToken(speakTask, "speek");
    }

    /**
     * Set only after the SDK speak call returns without throwing; stopSpeakWithSdk skips all
     * reflection while it is false.
     */
    public static boolean speechActive;

    public static void speakWithSdk(String string) {
        try {
            ClassLoader loader = Oms.getSplitClassLoader("breeno");
            // A null loader means the breeno split is not available, so the call returns silently
            // and speechActive is left as it was.
            if (loader == null) return;
            Class<?> speech = loader.loadClass("com.calculator.breeno.SpeechServiceManager");
            Object instance = speech.getMethod("getInstance").invoke(null);
            speech.getDeclaredMethod("speak", String.class).invoke(instance, string);
            speechActive = true;
        } catch (Throwable e) {
            LogUtils.error("OSMUtils", e + "");
        }
    }

    public static void stopSpeakWithSdk() {
        if (!speechActive) return;
        try {
            ClassLoader loader = Oms.getSplitClassLoader("breeno");
            // Returning here skips clearing speechActive, so a later stop call tries again,
            // whereas a caught failure still clears it.
            if (loader == null) return;
            Class<?> speech = loader.loadClass("com.calculator.breeno.SpeechServiceManager");
            Object instance = speech.getMethod("getInstance").invoke(null);
            speech.getDeclaredMethod("stopSdk").invoke(instance);
        } catch (Throwable e) {
            LogUtils.error("OSMUtils", e + "");
        }
        speechActive = false;
    }


    /**
     * Whether a result finished with "=" is copied to the clipboard on its own. Off unless the
     * switch in the mini calculator preferences has been turned on.
     */
    public static boolean isAutoCopyEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return PreferenceUtils.getBooleanPreference("SP_NAME_MINI_CALCULATOR", "SP_KEY_AUTO_COPY_RESULT", false);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            LogUtils.error("OsmUtils", "copyToClipboard no clipboard service");
            return;
        }
        clipboardManager.setPrimaryClip(ClipData.newPlainText("calculator copy", text));
    }
}
