package app.calculator.util;

import android.util.Log;

/**
 * Wraps android.util.Log behind one threshold. Each method logs only when logLevel is at or below
 * the matching Log priority constant (VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6).
 */
public abstract class LogUtils {
    private static final String LEVEL_PROP_EXTRA = "persist.sys.assert.enable";
    private static final String LEVEL_PROP_SYS = "persist.sys.assert.panic";
    /**
     * At 2 every level prints; setting it to 4 would drop verbose and debug, while info, warning
     * and error still print.
     */
    public static int logLevel = 2;

    static {
        CompatUtils.getSystemProperty(LEVEL_PROP_SYS);
        CompatUtils.getSystemProperty(LEVEL_PROP_EXTRA);
    }

    public static void debug(String str, String str2) {
        if (logLevel <= 3) {
            Log.d(str, str2);
        }
    }

    public static void error(String str, String str2) {
        if (logLevel <= 6) {
            Log.e(str, str2);
        }
    }

    public static void errorWithThrowable(String str, String str2, Throwable th) {
        if (logLevel <= 6) {
            Log.e(str, str2, th);
        }
    }

    public static void info(String str, String str2) {
        if (logLevel <= 4) {
            Log.i(str, str2);
        }
    }

    public static void verbose(String str, String str2) {
        if (logLevel <= 2) {
            Log.v(str, str2);
        }
    }

    public static void warning(String str, String str2) {
        if (logLevel <= 5) {
            Log.w(str, str2);
        }
    }
}
