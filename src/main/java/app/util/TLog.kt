/*
 * Writes warnings through Android Log only while enabled is true.
 */
package app.util

import android.util.Log

object TLog{

    var enabled: Boolean = false

    fun warn(tag: String = "TLog", msg: String = "", throwable: Throwable) {
        if (!enabled) {
            return
        }

        Log.w(tag, msg, throwable)
    }
}
