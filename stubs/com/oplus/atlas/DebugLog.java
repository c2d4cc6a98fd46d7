// Stand-in for the vendor OS framework's debug log: writes to Android's log.
package com.oplus.atlas;

import android.util.Log;

public class DebugLog {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
