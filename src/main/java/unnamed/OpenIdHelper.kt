/*
 * Polls the device-id SDK on one background thread until it returns a non-empty DUID or 20
 * attempts pass, then reports once to the callback. The task counts tries in the shared attempts
 * field, and both success and timeout call stop to end the schedule. Only restart resets attempts,
 * so a plain start after a finished run reports a timeout on its first tick.
 */
package unnamed

import com.android.calculator2.CalculatorApplication
import com.heytap.openid.sdk.HeytapIDSDK
import app.calculator.util.LogUtils
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object OpenIdHelper {

    // Polls the SDK every 200 ms until an id is available or the attempts run out
    fun start(listener: IdCallback) {
        stop()
        executor = Executors.newScheduledThreadPool(1)
        executor?.scheduleAtFixedRate(IdFetchTask(listener), 0, 200, TimeUnit.MILLISECONDS)
    }

    fun stop() {
        executor?.let { executorService->
            executorService.shutdownNow()
           executor = null
        }
    }

    fun restart(listener: IdCallback) {
        attempts = 0
        stop()
        start(listener)
    }

    interface IdCallback {
        fun onSuccess(id: String)
        fun onFailure(msg: String)
    }

    class IdFetchTask(callback: IdCallback): Runnable {
        /**
         * Weak so the holder of the callback can be collected; once cleared, each tick does
         * nothing and attempts stops growing.
         */
        private var listenerRef = WeakReference<IdCallback>(callback)

        override fun run() {
            try {
                val listener = listenerRef.get()
                listener?.let { listener ->
                    if (++attempts > maxAttempts) {
                        stop()
                        LogUtils.error(TAG, "ScheduledExecutor get id time out")
                        listener.onFailure("Time out")
                    } else {
                        // wait until the SDK has finished its initialisation
                        if (HeytapIDSDK.hasInit) {
                            val duid = HeytapIDSDK.getDUID(CalculatorApplication.getContext())
                            // An empty id means not ready yet; the next tick retries.
                            if (duid.isNotEmpty()) {
                                // Pushes attempts past the limit so any later tick takes the
                                // timeout path rather than polling again.
                                attempts = maxAttempts + 1
                                stop()
                                listener.onSuccess(duid)
                                LogUtils.debug(TAG, "ScheduledExecutor get id success")
                            }
                        } else {
                            LogUtils.warning(TAG, "ScheduledExecutor, not init complete")
                        }
                    }
                }
            } catch (e: Exception) {
                // Catching here keeps the fixed-rate schedule alive, since a thrown exception
                // would cancel later runs.
                LogUtils.error(TAG, "ScheduledExecutor error ${e.message}")
            }

        }

    }

    var executor: ScheduledExecutorService? = null
    var attempts = 0

    private const val maxAttempts = 20

    private const val TAG = "OpenHelper"

}
