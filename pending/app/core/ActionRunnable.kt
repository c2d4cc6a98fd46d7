package app.core

import functions.Supplier

/**
 * Adapts a Supplier for executors that take a Runnable; the supplied result is discarded.
 */
class ActionRunnable(
    private val action: Supplier<*>
) : Runnable {
    override fun run() {
        action.invoke()
    }
}
