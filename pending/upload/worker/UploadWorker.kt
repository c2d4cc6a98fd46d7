/*
 * Serializes upload work for one app id on a dedicated HandlerThread. The public methods wrap
 * requests into Messages: what selects the action, arg1 carries the app id, arg2 the data type and
 * obj the payload. WorkerHandler then dispatches them to TrackUploader on that thread. sendNow
 * lets every track-data message through but drops any other code already pending. sendDelayed
 * drops any message whose code is already pending. This way repeated upload or flush requests
 * collapse into one queued message. Both send paths run under the same lock, so the pending check
 * and the enqueue happen together.
 */
package upload.worker

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import app.core.TrackExt
import app.network.TrackDataType
import app.network.UploadType
import app.track.helper.AppTrackStore
import app.track.upload.TrackUploader
import com.oplus.nearx.track.internal.record.TrackBean

internal class UploadWorker(private val appId: Long, trackUploadManager: TrackUploader) {
    private val handler: Handler?
    private val lock = Any()

    init {
        val thread = HandlerThread(
            "com.oplus.nearx.track.internal.upload.TrackUploadManager.Worker.$appId",
            5
        )
        // The thread must be started before its looper is read, because HandlerThread returns no
        // looper while the thread is not alive.
        thread.start()
        handler = WorkerHandler(thread.looper, trackUploadManager)
    }

    fun sendNow(msg: Message) {
        synchronized(lock) {
            if (handler == null) {
                TrackExt.logger.j("Worker", "Dead worker dropping a message: ${msg.what}")
                return
            }
            // For example, two postFlush calls before the first runs leave one flush queued, while
            // two enqueueTrack calls queue both beans.
            if (msg.what != WORKER_MSG_TRACK_DATA && handler.hasMessages(msg.what)) {
                return
            }
            TrackExt.logger.b("Worker", "appId=[$appId] send immediately messageId=[${msg.what}]---current thread[${Thread.currentThread()}]")
            handler.sendMessage(msg)
        }
    }

    fun sendDelayed(msg: Message, delay: Long) {
        synchronized(lock) {
            if (handler == null) {
                TrackExt.logger.j("Worker", "Dead worker dropping a message: ${msg.what}")
                return
            }
            // A pending message with the same code keeps its original delay; the new request is
            // dropped rather than rescheduled.
            if (!handler.hasMessages(msg.what)) {
                TrackExt.logger.b("Worker", "appId=[$appId] delay ${delay}ms send messageId=[${msg.what}]---current thread[${Thread.currentThread()}]")
                handler.sendMessageDelayed(msg, delay)
            } else {
                TrackExt.logger.j("Worker", "appId=[$appId] mHandler has Messages what: ${msg.what}")
            }
        }
    }

    /**
     * obj carries productId, which the 1281 and 50351 branches of WorkerHandler read as the config
     * string passed to notifyUpdate. Any other messageId falls through to the unexpected-message
     * log.
     */
    internal fun postUpdateNotify(messageId: Int, delay: Long, productId: String, dataType: Int) {
        val msg = Message.obtain()
        msg.what = messageId
        // arg1 holds appId narrowed to Int and WorkerHandler widens it back, so only ids within
        // Int range come back unchanged.
        msg.arg1 = appId.toInt()
        msg.arg2 = dataType
        msg.obj = productId
        this.sendDelayed(msg, delay)
    }

    fun postFlush() {
        val msg = Message.obtain()
        msg.what = WORKER_MSG_FLUSH
        msg.arg1 = appId.toInt()
        this.sendNow(msg)
    }

    fun enqueueTrack(trackBean: TrackBean) {
        val msg = Message.obtain()
        msg.what = WORKER_MSG_TRACK_DATA
        msg.obj = trackBean
        msg.arg1 = appId.toInt()
        this.sendNow(msg)
    }

    /**
     * BIZ and every other data type map to separate codes, so a pending BIZ delay does not
     * suppress a monitor delay, and the reverse also holds.
     */
    fun scheduleHashDelayed(msgDelay: Long, dataType: Int) {
        val msg = Message.obtain()
        msg.what = if (dataType == TrackDataType.BIZ.value())
            WORKER_MSG_UPLOAD_HASH_BIZ_DELAY
        else WORKER_MSG_UPLOAD_HASH_MONITOR_DELAY
        msg.arg1 = appId.toInt()
        msg.arg2 = dataType
        this.sendDelayed(msg, msgDelay)
    }

    /**
     * Immediate codes differ from the delayed ones, so a pending delayed hash upload does not
     * block an immediate one of the same type.
     */
    fun postHash(dataType: Int) {
        val msg = Message.obtain()
        msg.what = if (dataType == TrackDataType.BIZ.value())
            WORKER_MSG_UPLOAD_HASH_BIZ
        else WORKER_MSG_UPLOAD_HASH_MONITOR
        msg.arg1 = appId.toInt()
        msg.arg2 = dataType
        this.sendNow(msg)
    }

    /**
     * Same mapping as the hash variant: BIZ gets its own delayed code, and any other data type
     * uses the monitor code.
     */
    fun scheduleTimingDelayed(msgDelay: Long, dataType: Int) {
        val msg = Message.obtain()
        msg.what = if (dataType == TrackDataType.BIZ.value()) {
            WORKER_MSG_UPLOAD_TIMING_BIZ_DELAY
        } else {
            WORKER_MSG_UPLOAD_TIMING_MONITOR_DELAY
        }
        msg.arg1 = appId.toInt()
        msg.arg2 = dataType
        this.sendDelayed(msg, msgDelay)
    }

    /**
     * Same mapping as the hash variant, using the immediate timing codes instead of the delayed
     * ones.
     */
    fun postTiming(dataType: Int) {
        val msg = Message.obtain()
        msg.what = if (dataType == TrackDataType.BIZ.value()) {
            WORKER_MSG_UPLOAD_TIMING_BIZ
        } else {
            WORKER_MSG_UPLOAD_TIMING_MONITOR
        }
        msg.arg1 = appId.toInt()
        msg.arg2 = dataType
        this.sendNow(msg)
    }

    class WorkerHandler(looper: Looper, private val trackUploadManager: TrackUploader) : Handler(looper) {

        /**
         * Immediate and delayed codes of one kind reach the same upload call, with arg2 as the
         * data type. RuntimeExceptions are caught and logged so one failing message does not end
         * the looper thread.
         */
        override fun handleMessage(msg: Message) {
            try {
                val appId = msg.arg1.toLong()
                val dataType = msg.arg2

                TrackExt.logger.b("Worker", "appId[$appId] do upload messageId=[${msg.what}]")

                when (msg.what) {
                    WORKER_MSG_UPLOAD_TIMING_MONITOR,
                    WORKER_MSG_UPLOAD_TIMING_BIZ,
                    WORKER_MSG_UPLOAD_TIMING_MONITOR_DELAY,
                    WORKER_MSG_UPLOAD_TIMING_BIZ_DELAY ->
                        trackUploadManager.upload(UploadType.TIMING.value(), dataType)
                    WORKER_MSG_UPLOAD_HASH_MONITOR,
                    WORKER_MSG_UPLOAD_HASH_BIZ,
                    WORKER_MSG_UPLOAD_HASH_MONITOR_DELAY,
                    WORKER_MSG_UPLOAD_HASH_BIZ_DELAY ->
                        trackUploadManager.upload(UploadType.HASH.value(), dataType)
                    WORKER_MSG_FLUSH -> trackUploadManager.flush()
                    // obj is the TrackBean placed there by enqueueTrack.
                    WORKER_MSG_TRACK_DATA -> trackUploadManager.addTrack(msg.obj as TrackBean)
                    1281 -> {
                        val configJson = msg.obj as String
                        TrackExt.logger.b("Worker", "do delay notifyUpdate($configJson, ${msg.arg2})")
                        // The store is looked up by the app id from arg1 through
                        // AppTrackStore.manager, not through this handler's own uploader.
                        AppTrackStore.manager.getStore(appId).uploader().notifyUpdate(configJson, msg.arg2)
                    }
                    50351 -> {
                        val configJson = msg.obj as String
                        TrackExt.logger.b("Worker", "do delay notifyUpdate($configJson, ${msg.arg2})")
                        AppTrackStore.manager.getStore(appId).uploader().notifyUpdate(configJson, msg.arg2)
                    }
                    else -> TrackExt.logger.j("Worker", "Unexpected message received by TrackData worker: $msg")
                }

            } catch (e: RuntimeException) {
                TrackExt.logger.j("Worker", "Worker throw an unhandled exception", e)
            }
        }
    }

    /**
     * Each delayed code is distinct from its immediate counterpart, and BIZ codes are distinct
     * from monitor codes, so the pending-message checks treat each pair separately.
     */
    companion object {
        private const val WORKER_MSG_TRACK_DATA = 10
        private const val WORKER_MSG_UPLOAD_TIMING_BIZ = 100
        private const val WORKER_MSG_UPLOAD_TIMING_BIZ_DELAY = 101
        private const val WORKER_MSG_UPLOAD_TIMING_MONITOR = 110
        private const val WORKER_MSG_UPLOAD_TIMING_MONITOR_DELAY = 111
        private const val WORKER_MSG_UPLOAD_HASH_BIZ = 300
        private const val WORKER_MSG_UPLOAD_HASH_BIZ_DELAY = 301
        private const val WORKER_MSG_UPLOAD_HASH_MONITOR = 310
        private const val WORKER_MSG_UPLOAD_HASH_MONITOR_DELAY = 311
        private const val WORKER_MSG_FLUSH = 400
    }
}
