/*
 * Starts a suspending block with an explicit receiver, either reporting its outcome to a
 * completion or returning it to the caller.
 */
package app.coroutine

import bf.n1_2
import bf.u_2
import gf.d0_2
import gf.l0_2
import ke.h_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Calls the block as a plain two-argument function. A throw before the first suspension resumes
 * with failure, a direct return resumes with success, and a suspension leaves resumption to the
 * block.
 */
@Suppress("UNCHECKED_CAST")
internal fun <R, T> startCoroutine(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    val actualCompletion = h_2.a(completion)
    // the thread context is taken from the original completion, not the wrapped one
    val result = try {
        val context = completion.context
        // The saved value is passed back in finally, so that call also runs when the block throws.
        val oldValue = l0_2.c(context, null)
        try {
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            l0_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }

    if (result !== COROUTINE_SUSPENDED)
        actualCompletion.resumeWith(Result.success(result as T))
}

/**
 * A suspended block returns COROUTINE_SUSPENDED. Otherwise the result, or the exception wrapped by
 * u_2, goes to g0, and the resulting state is thrown or returned.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T, R> d0_2<T>.invokeAndComplete(receiver: R, block: suspend R.() -> T): Any? {
    var result: Any?
    try {
        result = (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        result = u_2(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = g0(result)
    /*碰巧没有完成，我们将控制权交给“start”调用者 */
    if (state === n1_2.b) return COROUTINE_SUSPENDED
    if (state is u_2) throw state.a
    return n1_2.h(state)
}
