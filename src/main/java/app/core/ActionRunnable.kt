package app.core

/**
 * Adapts a Function0 for executors that take a Runnable; the supplied result is discarded.
 */
class ActionRunnable(
    private val action: Function0<*>
) : Runnable {
    override fun run() {
        action.invoke()
    }
}
