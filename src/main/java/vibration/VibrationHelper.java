/*
 * Wraps the system Vibrator, fetched once in the constructor, and maps the type of a HapticEffect
 * to a predefined platform effect.
 */
package vibration;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Plays HapticEffects on the device vibrator with the platform's predefined click effects.
 */
public final class VibrationHelper {
    private final Vibrator vibrator;

    public VibrationHelper(Context context) {
        vibrator = context.getSystemService(Vibrator.class);
    }

    public void vibrate(HapticEffect effect) {
        // Does nothing when the service is missing, when the device has no vibrator, or when no
        // effect is given.
        if (vibrator == null || !vibrator.hasVibrator() || effect == null) {
            return;
        }
        int predefined = effect.getType() == HapticEffect.TYPE_HEAVY
                ? VibrationEffect.EFFECT_HEAVY_CLICK : VibrationEffect.EFFECT_CLICK;
        vibrator.vibrate(VibrationEffect.createPredefined(predefined));
    }
}
