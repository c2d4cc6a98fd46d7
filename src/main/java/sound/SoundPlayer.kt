/*
 * Loads language-specific raw sound resources into a SoundPool with two streams and plays them,
 * with one shared instance handed out by getOrCreate. The loaded flag is cleared on every load and
 * set by the load-complete listener, and playSound returns false until some load has finished.
 * Before playing, speech is stopped through OsmUtils on a background coroutine, and a low-volume
 * toast may be shown.
 */
package sound

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.coloros.calculator.R
import java.io.IOException
import java.util.Locale
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils

class SoundPlayer(private val context: Context) {
    private var soundPool: SoundPool
    /**
     * Set when any sample finishes loading, not necessarily the one most recently requested.
     */
    private var loaded = false

    private fun createSoundPool(): SoundPool {
        val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
        return SoundPool.Builder().setMaxStreams(2).setAudioAttributes(audioAttributes).build()
    }

    private fun initLoadListener() {
        soundPool.setOnLoadCompleteListener { _, _, _ -> loaded = true
        }
    }

    init {
        soundPool = createSoundPool()
    }

    fun loadSound(soundConstant: String): Int {
        if (soundConstant.isEmpty()) {
            LogUtils.error(TAG, "loadSoundFromAsset ERROR: empty constant")
            return INVALID_SOUND
        }

        val locale = Locale.getDefault()
        // Only an English default locale picks the cal_en_ prefix, and every other language gets
        // cal_cn_, so the constant "one" becomes cal_cn_one under French.
        var driverSound = if (locale.language == "en") "cal_en_$soundConstant" else "cal_cn_$soundConstant"
        try {
            val rawId = context.resources.getIdentifier(driverSound, "raw", context.packageName)
            // getIdentifier returns 0 when no resource has that name, so a missing sound yields -1
            // without reaching SoundPool.
            if (rawId <= 0) {
                return INVALID_SOUND
            }

            loaded = false
            // Loading is asynchronous, and the returned sample ID is what playSound, stopSound and
            // unloadSound take.
            val result = soundPool.load(context, rawId, 1)
            return result
        } catch (ex: IOException) {
            LogUtils.error(TAG, "loadSoundFromAsset ERROR : fail to load. " + ex)
        }
        return INVALID_SOUND
    }

    fun playSound(soundId: Int): Boolean {
        LogUtils.debug(TAG, "playSound: " + soundId)
        if (loaded && soundId != INVALID_SOUND) {
            CoroutineScope(Dispatchers.Default).launch {
                OsmUtils.stopSpeakWithSdk()
            }

            if (OsmUtils.isSpeakAllowed() && OsmUtils.isVolumeLow(context)) {
                OsmUtils.disableSpeakAllowed()
                CalculatorUtils.makeStyledToast(
                    context,
                    context.resources
                        .getString(
                            R.string.low_volume_reminder,
                        ),
                ).show()
            }
            // Full volume on both channels, priority 0, no looping and normal rate.
            soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f)
            return true
        }
        return false
    }

    fun stopSound(soundId: Int) {
        soundPool.stop(soundId)
    }

    fun unloadSound(soundId: Int) {
        soundPool.unload(soundId)
    }

    companion object {
        private const val TAG = "SoundPlayer"
        private const val INVALID_SOUND = -1

        @Volatile
        private var instance: SoundPlayer? = null
        /**
         * Only this path installs the load listener, and the context from the first call is kept
         * for the instance's whole life, while later contexts are ignored.
         */
        fun getOrCreate(context: Context): SoundPlayer {
            if (null == instance) {
                instance = SoundPlayer(context)
                instance?.initLoadListener()
            }
            return instance as SoundPlayer
        }
    }
}
