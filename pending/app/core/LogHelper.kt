/*
 * Keeps one replaceable logger that the mappers fetch on every log call, queues work on the
 * executor from AppContextHolder, and renders throwables and JSON objects as log text.
 */
package app.core

import android.util.Log
import app.state.AppContextHolder
import functions.Supplier
import org.json.JSONObject

object LogHelper {
    /**
     * Replaced through setLogger; because getLogger reads this field each time, later log calls
     * use the new logger at once.
     */
    private var logger: Logger2 = Logger2()

    fun execute2(runnable: Supplier<*>) {
        val executor = AppContextHolder.getExecutor()
        executor.execute(ActionRunnable(runnable))
    }

    fun getLogger(): Logger2 = logger

    // Stack traces are only rendered in debug mode.
    fun stackMsg(throwable: Throwable): String {
        return if (AppContextHolder.isDebug()) Log.getStackTraceString(throwable) else ""
    }

    fun setLogger(logger: Logger2) {
        this.logger = logger
    }

    fun toStringFormat(json: JSONObject): String {
        // An empty object yields an empty string instead of "{}".
        return if (json.length() == 0) "" else json.toString()
    }
}
