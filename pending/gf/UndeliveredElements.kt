/*
 * Runs a caller-supplied handler on an element that was not delivered, and turns any exception the
 * handler throws into an UndeliveredElementException. bindUndeliveredHandler wraps
 * callUndeliveredElement as a Throwable callback that ignores its argument. callUndeliveredElement
 * calls callUndeliveredElementCatching and passes any exception it returns to
 * handleCoroutineException with the given context.
 */
package gf

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

@InternalCoroutinesApi
public fun <E> bindUndeliveredHandler(handler: (E) -> Unit, element: E, context: CoroutineContext): (Throwable) -> Unit =
    { _: Throwable -> callUndeliveredElement(handler, element, context) }

@InternalCoroutinesApi
public fun <E> callUndeliveredElement(handler: (E) -> Unit, element: E, context: CoroutineContext) {
    var exception: UndeliveredElementException? = null
    // Starting from null means any handler failure here produces a fresh wrapper exception rather
    // than being added to an earlier one.
    exception = callUndeliveredElementCatching(handler, element, exception)
    if (exception != null) {
        handleCoroutineException(context, exception)
    }
}

@InternalCoroutinesApi
public fun <E> callUndeliveredElementCatching(
    handler: (E) -> Unit,
    element: E,
    undeliveredElementException: UndeliveredElementException? = null
): UndeliveredElementException? {
    try {
        handler.invoke(element)
    } catch (ex: Throwable) {
        // A new wrapper is returned when none was passed in, or when the throwable is already the
        // passed wrapper's cause; otherwise the failure is added as suppressed to the existing
        // wrapper, which is returned unchanged.
        if (undeliveredElementException == null || undeliveredElementException.cause == ex) {
            return UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        } else {
            undeliveredElementException.addSuppressed(ex)
        }
    }
    return undeliveredElementException
}
