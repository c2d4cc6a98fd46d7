/*
 * Gives a base for exception suppression: suppress attaches one Throwable to another through
 * Throwable.addSuppressed, found once by reflection, and createStrategy supplies a Strategy,
 * DefaultStrategy unless a subclass overrides it.
 */
package app.util.exception

import app.util.strategy.DefaultStrategy
import app.util.strategy.Strategy
import java.lang.reflect.Method

internal abstract class ExceptionSuppressor {
    open fun suppress(cause: Throwable, exception: Throwable) {
        // When no method was found, ?. skips invoke and the exception is dropped without error.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): Strategy = DefaultStrategy()

    // Reflective handles to Throwable's suppressed-exception methods; null where the platform lacks them.
    object SuppressedMethods {

        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            var addSuppressedMethodTemp: Method? = null
            var getSuppressedMethodTemp: Method? = null
            // Runs once, on first access to SuppressedMethods; only public methods are scanned,
            // and the first match for each name wins.
            val methods = Throwable::class.java.methods
            for (method in methods) {
                if (method.name == "addSuppressed" && method.parameterTypes.last() == Throwable::class.java) {
                    addSuppressedMethodTemp = method
                    break
                }
            }
            for (method in methods) {
                if (method.name == "getSuppressed") {
                    getSuppressedMethodTemp = method
                    break
                }
            }
            addSuppressedMethod = addSuppressedMethodTemp
            getSuppressedMethod = getSuppressedMethodTemp
        }
    }
}
