package app.calculator.util

import android.os.SystemClock

/**
 * Lets one click through per interval, so a burst of taps on the same control acts once.
 */
class ClickThrottle(private val intervalMs: Long = 800L) {
    private var lastAccepted = -1L

    fun shouldAcceptClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastAccepted >= 0 && now - lastAccepted < intervalMs) {
            return false
        }
        lastAccepted = now
        return true
    }
}
