/*
 * Logs, rather than throws, an IllegalArgumentException message when the checked condition is
 * false.
 */
package app.core

import app.calculator.util.LogUtils

object Preconditions {
    fun check(value: Boolean, errorMessage: Any) {
        if (!value) {
            val throwable: Throwable = IllegalArgumentException(errorMessage.toString())
            LogUtils.debug("Preconditions", throwable.localizedMessage)
        }
    }
}
