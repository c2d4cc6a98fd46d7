/*
 * Builds a coroutine from a suspend function with a receiver, without starting or intercepting it.
 * Compiled suspend lambdas create their own instance. Any other function object is wrapped in a
 * two-state continuation that calls it once and then forwards its resumed result to completion.
 * The file-level suppression gives access to internal coroutine classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.throwOnFailure

/**
 * Creates a not yet started, not intercepted continuation that runs this function with [receiver]
 * and reports to [completion].
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(receiver: R, completion: Continuation<T>): Continuation<kotlin.Unit> {
    // Every branch reports to the continuation returned by the debug-probe hook rather than to
    // completion directly.
    val probeCompletion = probeCoroutineCreated(completion);
    // Compiled suspend lambdas extend BaseContinuationImpl and build a fresh instance through
    // create.
    return if (this is BaseContinuationImpl)
        create(receiver, probeCompletion)
    else {
        val context = probeCompletion.context;
        // An empty context uses RestrictedContinuationImpl, which requires an empty context;
        // otherwise ContinuationImpl keeps the context so an interceptor can be found.
        if (context === EmptyCoroutineContext)
        object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                var label = 0;

                override fun invokeSuspend(result: Result<Any?>): Any? {
                    // Label 0 runs the function with this object as its continuation; a later
                    // resume, at label 1, returns or rethrows its result; a third resume throws.
                    when (this.label) {
                        0 -> {
                            this.label = 1;
                            result.throwOnFailure();
                            // The cast calls the suspend function as a plain two-argument
                            // function; it returns either the value or the suspension marker.
                            return (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this);
                        }
                        1 -> {
                            this.label = 2;
                            return result.getOrThrow();
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
                }
            }
        else
        object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                var label: Int = 0;

                protected override fun invokeSuspend(`$result`: Result<Any?>): Any? {
                    when (this.label) {
                        0 -> {
                            this.label = 1;
                            `$result`.throwOnFailure();
                            return (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this);
                        }
                        1 -> {
                            this.label = 2;
                            return `$result`.getOrThrow();
                        }
                        else -> {
                            throw IllegalStateException("This coroutine had already completed".toString());
                        }
                    }

                }

            }
    }

}

/**
 * Returns the intercepted continuation if this is a [ContinuationImpl], otherwise this continuation itself.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> = (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this
