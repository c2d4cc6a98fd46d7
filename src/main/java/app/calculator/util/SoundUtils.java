/*
 * Plays the calculator key-click sound through one MediaPlayer owned by a lazily created
 * singleton. playKeySound first checks the cached ringer mode and the system sound-effects
 * setting, then, under lock, creates the player if none exists and restarts it from the beginning.
 * ringerMode is read from AudioManager once and afterwards changes only through
 * onRingerModeChanged, while release frees the player so the next playKeySound builds a new one.
 */
package app.calculator.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.coloros.calculator.R;

public class SoundUtils {
    private static final String TAG = "SoundUtils";
    public MediaPlayer mediaPlayer;
    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    public static volatile SoundUtils instance;
    /**
     * -1 marks the mode as not yet read, so getRingerMode2 queries AudioManager on its first call
     * only and returns this cached value after that.
     */
    public int ringerMode = -1;
    public final Object lock = new Object();

    public static SoundUtils getInstance() {
        if (instance == null) {
            synchronized (SoundUtils.class) {
                if (instance == null) {
                    instance = new SoundUtils();
                }
            }
        }
        return instance;
    }

    public final MediaPlayer createPlayer(Context context) {
        int sessionId = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
        // A negative session id is replaced by 0 before it is handed to MediaPlayer.create.
        if (sessionId < 0) {
            sessionId = 0;
        }
        return MediaPlayer.create(context, R.raw.calc_key,
                new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                        .build(), sessionId);
    }

    public final int getRingerMode2(Context context) {
        if (-1 == ringerMode) {
            ringerMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
            LogUtils.debug(TAG, "ringer mode:" + ringerMode);
        }
        return ringerMode;
    }

    public final boolean isSoundEffectEnabled(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // If the setting is absent, the catch below returns false and no click plays.
            return Settings.System.getInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED) == 1;
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.error(TAG, "isSoundEffectEnabled setting not found");
            LogUtils.error(TAG, "Exception:" + e.getMessage());
            return false;
        }
    }

    public final boolean shouldPlaySound(Context context) {
        int ringerMode = getRingerMode2(context);
        // Silent and vibrate modes suppress the click even when sound effects are enabled.
        if (AudioManager.RINGER_MODE_SILENT == ringerMode
                || AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
            return false;
        }
        return isSoundEffectEnabled(context);
    }

    public void playKeySound(Context context) {
        if (!shouldPlaySound(context)) {
            return;
        }

        // The same lock guards release, so the player cannot be stopped and set to null between
        // the null check and start.
        synchronized (lock) {
            if (null == mediaPlayer) {
                mediaPlayer = createPlayer(context);
                if (null == mediaPlayer) {
                    LogUtils.error(TAG, "create mediaPlayer fail");
                    return;
                }
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        LogUtils.error(TAG, "play error what:" + what + ",extra:" + extra);
                        return false;
                    }
                });
            }
            try {
                // Rewinding first lets a rapid second key press restart the click rather than
                // continue or end an earlier playback.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                LogUtils.error(TAG, "play error");
            }
        }
    }

    public void release() {
        synchronized (lock) {
            if (null != mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Without this call the cached mode from the first getRingerMode2 read is kept indefinitely.
     */
    public void onRingerModeChanged(int ringerMode) {
        this.ringerMode = ringerMode;
        LogUtils.debug(TAG, "ringer mode changed:" + this.ringerMode);
    }
}
