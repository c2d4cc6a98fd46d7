/*
 * Defines callbacks for incoming HTTP/2 frames keyed by stream id: three of them return a Boolean
 * result to the caller, and onReset reports an ErrorCode. NO_OP_FIELD supplies one shared listener
 * that accepts everything.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okio.BufferedSource

interface FrameListener {
    fun onRequest(streamId: Int, requestHeaders: List<*>): Boolean
    fun onHeaders(streamId: Int, responseHeaders: List<*>, inFinished: Boolean): Boolean
    fun onReset(streamId: Int, errorCode: ErrorCode)
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, inFinished: Boolean): Boolean

    companion object {
        @JvmField
        val NO_OP_FIELD: FrameListener = NoOpListener()

        // Returns true for every call and skips the data bytes it is given.
        class NoOpListener : FrameListener {
            override fun onRequest(streamId: Int, requestHeaders: List<*>): Boolean = true
            override fun onHeaders(streamId: Int, responseHeaders: List<*>, inFinished: Boolean): Boolean = true
            override fun onReset(streamId: Int, errorCode: ErrorCode) = Unit
            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, inFinished: Boolean): Boolean {
                source.skip(byteCount.toLong())
                return true
            }
        }
    }
}
