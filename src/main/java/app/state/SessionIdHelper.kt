/*
 * Holds a random UUID session id that is created on first read and replaced by renewSessionId.
 */
package app.state

import app.calculator.util.LogUtils
import java.util.UUID

object SessionIdHelper {
    private var sessionId: String? = null
    fun getSessionId(): String {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString()
        }
        return sessionId!!
    }

    fun renewSessionId() {
        LogUtils.debug("SessionIdHelper", "updateSessionId")
        // After this, getSessionId returns the new id.
        sessionId = UUID.randomUUID().toString()
    }
}
