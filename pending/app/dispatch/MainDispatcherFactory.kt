/*
 * Creates one main-thread dispatcher when the companion class loads, wrapping an asynchronous
 * main-looper Handler in HandlerContext; any exception during that setup is swallowed and leaves
 * mainDispatcher null.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class MainDispatcherFactory {
    companion object {
        @JvmField
        val mainDispatcher: MainDispatcher? = runCatching {
            HandlerContext(Looper.getMainLooper().createMainHandler(true))
        }.getOrNull()

        @JvmStatic
        fun Looper.createMainHandler(async: Boolean): Handler {
            if (async) {
                // The static Handler.createAsync(Looper) is reached by reflection, so null is
                // passed as the receiver.
                return Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, this) as Handler
            }
            return Handler(this)
        }

        @Volatile
        private lateinit var choreographer: Choreographer
    }
}
