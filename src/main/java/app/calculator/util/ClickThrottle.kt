/*
 * Keeps the elapsedRealtime of the last accepted call, with -1 meaning none yet, and rejected
 * calls do not move it. Example with 800 ms: calls at 1000, 1500 and 1900 ms are accepted,
 * rejected, then accepted.
 */
package app.calculator.util

import android.os.SystemClock

/**
 * Accepts one event per interval: shouldAcceptClick is true for the first call and then only once
 * intervalMs have passed since the last accepted one. Each instance keeps its own time, unlike
 * CalculatorUtils.isFastClick, which all keypad taps share.
 */
class ClickThrottle @JvmOverloads constructor(private val intervalMs: Long = 800L) {
    private var lastAccepted = -1L

    fun shouldAcceptClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastAccepted >= 0L && now - lastAccepted < intervalMs) {
            return false
        }
        lastAccepted = now
        return true
    }
}
