/*
 * Hooks crash reporting into the tracking layer. init registers a recorder that turns each crash
 * into a preset tracking event. It installs a default config only when the store exists and has
 * none, and it attaches a second config to the object that MethodType.create returns.
 */
package crash

import app.core.DeviceInfo
import app.core.Logger
import app.core.TrackExt
import app.core.TrackParseUtil
import app.state.AppContextHolder
import app.track.helper.AppTrackStore
import app.track.helper.CrashCallback
import app.track.helper.MethodType
import app.track.helper.TrackerConfig
import org.json.JSONObject

object CrashTracker {
    fun init() {
        CrashCallback.register(ExceptionRecorder())
        AppTrackStore.getInstance()?.let { store ->
            if (store.getConfig() == null) {
                store.setConfig(DefaultTrackConfig())
            }
        }
        MethodType.create(AppContextHolder.context, 30388L)
            .setCallback(VersionTrackConfig())
    }

    private class ExceptionRecorder : CrashCallback() {
        override fun onCrash(crash: CrashEntity): Boolean {
            // The crash's moduleId selects which tracker records it, and its annotated fields are
            // copied into the event properties.
            val storeName = crash.moduleId
            val tracker = AppTrackStore.getTracker(storeName)
            val props = JSONObject()
            TrackParseUtil.putAnnotatedFields(crash, props)
            // The backslashes keep Kotlin from treating $preset_event and $app_crash as string
            // templates.
            tracker.track("\$preset_event", "\$app_crash", props)
            Logger.d(TrackExt.logger, "TrackCrash", "recordException----->${crash.exception}")
            return true
        }
    }

    private class DefaultTrackConfig : TrackerConfig {
        /**
         * Accepts every thread and throwable.
         */
        override fun shouldHandle(thread: Thread, throwable: Throwable): Boolean = true
        override fun getVersion(): String = DeviceInfo.getOsVersion().toString()
        override fun getStatusCallback(): Any? = null
    }

    private class VersionTrackConfig : TrackerConfig {
        override fun shouldHandle(thread: Thread, throwable: Throwable): Boolean {
            val stack = TrackExt.getStackMessage(throwable)
            // Handles a throwable only when its stack text names this fixed package prefix.
            return stack.contains("com.oplus.nearx.track")
        }
        override fun getVersion(): String = "3.4.27.00-SNAPSHOT"
        override fun getStatusCallback(): Any? = null
    }
}
