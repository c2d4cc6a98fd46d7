/*
 * Wraps an optional logging library behind a lazily created singleton. A static probe sets
 * available, and init builds the Logger once from the application context. debug and uploadLogs
 * then forward to that Logger. Every forwarding call does nothing unless the library was found,
 * setEnabled(true) was called and init has created the logger, so calls made before init are
 * silently dropped.
 */
package logging;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.oplus.log.Logger;
import com.oplus.log.Settings;
import com.oplus.log.uploader.UploadManager;

import java.io.File;

import app.state.AppContextHolder;
import app.track.helper.StdId;

import app.core.ProcessNames;
import app.core.TrackExt;

public class LogManager {

    public static LogManager instance = null;
    public static boolean available = false;
    public Logger logger = null;
    public Context context = null;
    public String tracePkg = null;
    public final String logType = "log_record";

    public boolean initialized = false;
    public boolean enabled = false;

    // The logging library is optional at runtime; probe for it once.
    static {
        try {
            // Loading the Logger class throws if the library is missing at runtime. Catching
            // Throwable also covers NoClassDefFoundError, which leaves available false instead of
            // failing class initialization.
            Class.forName(Logger.class.getName());
            available = true;
        } catch (Throwable e) {
            available = false;
        }
    }

    public LogManager() {

    }

    public static LogManager getInstance() {
        // The second check inside the lock stops two threads that both passed the first check from
        // each creating an instance.
        if (null == instance) {
            synchronized (LogManager.class) {
                if (null == instance) {
                    instance = new LogManager();
                }
            }
        }

        return instance;
    }

    public void uploadLogs() {
        if (available && enabled) {
            if (null != logger) {
                // Asks the logger to check for and upload records of type log_record; the
                // anonymous listener overrides nothing.
                logger.checkUpload("log_record", "", new UploadManager.UploadCheckerListener() {
                });
            }
        }
    }

    public void init(Context context) {
        if (!available) {
            return;
        }

        // The initialized flag makes repeated init calls return without rebuilding the logger.
        if (!initialized) {


            // Keeps the application context, so an Activity passed in is not retained by the
            // singleton.
            this.context = context.getApplicationContext();

            String appKey = AppContextHolder.INSTANCE.getAppKey();
            StdId stdId = AppContextHolder.INSTANCE.getStdId();

            // Picks the external cache dir when storage is mounted or not removable and the dir
            // exists, otherwise the internal cache dir. Logs then go under it, e.g.
            // <cacheDir>/Statistics/track_log.
            String path = ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null ? context.getExternalCacheDir().getAbsolutePath() : context.getCacheDir().getAbsolutePath();
            String logPath = path + File.separator + "Statistics" + File.separator + "track_log";

            TrackExt.getLogger().log("HLog", "logPath：" + logPath, null);
            tracePkg = context.getPackageName() + ".track";

            // Log files and the mmap cache share logPath. File level 2, console level -1 and a
            // seven-day expiry are passed through as given.
            Logger.Builder builder = Logger.newBuilder().withHttpDelegate(new LogHttpDelegate()).logFilePath(logPath).mmapCacheDir(logPath).fileLogLevel(2).consoleLogLevel(-1).fileExpireDays(7).setTracePkg(tracePkg).setImeiProvider(new Settings.IImeiProvider() {
            }).setOpenIdProvider(new Settings.IOpenIdProvider() {
            });
            // Any Throwable from resolving or setting the process name is caught and logged, so
            // init still creates the logger without it.
            try {
                String processName = ProcessNames.INSTANCE.resolveProcessName();
                if (!TextUtils.isEmpty(processName)) {
                    builder.setProcessName(processName);
                }
            } catch (Throwable e) {
                TrackExt.getLogger().log("HLog", "HLog don't support setProcessName", null);
            }
            logger = builder.create(context);
            logger.setUploaderListener(new UploadManager.UploaderListener() {
            });

            // Set only after create succeeds, so an exception there leaves init retryable.
            initialized = true;
        }

    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Writes a debug-level entry through the logger's simple log.
     */
    public void debug(String tag, String msg) {
        if (available && enabled) {
            if (null != logger) {
                logger.getSimpleLog().d(tag, msg);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
