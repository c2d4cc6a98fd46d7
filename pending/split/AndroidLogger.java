/*
 * Forwards Logger2.LogDelegate calls to android.util.Log, one Log level per method. The
 * format-style methods run String.format only when arguments were passed. The debug method also
 * drops every call while debugEnabled is false, and errorWithStack puts the message and the
 * throwable's stack trace into one error entry.
 */
package split;

import android.util.Log;

import logging.Logger2;

public class AndroidLogger implements Logger2.LogDelegate {
    public final boolean debugEnabled;

    public AndroidLogger(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    @Override
    public void warn(String tag, String format, Object... args) {
        // Skipping String.format for an empty argument list keeps a literal such as "50% done"
        // from being parsed as a format; it is logged exactly as given.
        if (args != null && args.length != 0) {
            format = String.format(format, args);
        }
        Log.w(tag, format);
    }

    @Override
    public void errorWithStack(String tag, Throwable throwable, String format, Object... args) {
        if (args != null && args.length != 0) {
            format = String.format(format, args);
        }
        StringBuilder sb = new StringBuilder();
        // Appending a null String would add the text null; with this, a null format yields two
        // spaces followed by the stack trace.
        if (format == null) {
            format = "";
        }
        sb.append(format);
        sb.append("  ");
        sb.append(Log.getStackTraceString(throwable));
        Log.e(tag, sb.toString());
    }

    @Override
    public void warnWithThrowable(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    @Override
    public void debug(String tag, String format, Object... args) {
        // Checked before any formatting, so disabled debug calls do no String.format work.
        if (!this.debugEnabled) {
            return;
        }
        if (args != null && args.length != 0) {
            format = String.format(format, args);
        }
        Log.d(tag, format);
    }

    @Override
    public void errorWithThrowable(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    @Override
    public void error(String tag, String format, Object... args) {
        if (args != null && args.length != 0) {
            format = String.format(format, args);
        }
        Log.e(tag, format);
    }

    @Override
    public void info(String tag, String format, Object... args) {
        if (args != null && args.length != 0) {
            format = String.format(format, args);
        }
        Log.i(tag, format);
    }
}
