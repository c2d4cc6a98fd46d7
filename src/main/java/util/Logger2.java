/*
 * Wrappers over android.util.Log that prefix each tag with "OMS." and build the message with
 * format.
 */
package util;

import android.util.Log;

public abstract class Logger2 {

    public static String format(String format, Object... args) {
        // Formatting is skipped when there are no arguments, so a lone '%' passes through
        // unchanged; a null message becomes an empty string.
        if (args != null && args.length != 0) {
            format = String.format(format, args);
        }
        return format == null ? "" : format;
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d("OMS." + tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e("OMS." + tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i("OMS." + tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w("OMS." + tag, format(format, args));
    }
}
