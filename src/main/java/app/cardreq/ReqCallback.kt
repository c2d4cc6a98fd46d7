/*
 * Delivers a request's outcome to onData or onFail, on the main thread or an IO thread as chosen
 * by mainThread. dispatchResponse turns a reply bundle into a result and a status, while
 * dispatchFail reports errors found before any reply.
 */
package app.cardreq

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import util.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 请求回调基类
 * @param mainThread 回调是否放在主线程
 */
public abstract class ReqCallback(private val mainThread: Boolean) {
    /**
     * Status and message of the last response, written by dispatchResponse and read when choosing
     * between onData and onFail.
     */
    private var code: Int = SubscribeStatus.SUCCESS.code
    private var message: String? = null

    public abstract fun onData(data: Any)

    public open fun onFail(errCode: Int, errString: String?) {}

    public fun dispatchFail(errCode: Int, errString: String?) {
        CoroutineScope(
            if (mainThread) {
                Dispatchers.Main
            } else {
                Dispatchers.IO
            }
        ).launch {
            onFail(errCode, errString)
        }
    }

    private fun isSuccess(): Boolean = code == SubscribeStatus.SUCCESS.code

    public fun dispatchResponse(data: Bundle) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = runCatching {
                // A missing code counts as success, and the result value is read only from a
                // successful reply.
                code = data.getInt("code", SubscribeStatus.SUCCESS.code)
                message = "onResponse code: $code"
                if (isSuccess()) {
                    return@runCatching data.get("result")
                } else {
                    return@runCatching null
                }
            }.onFailure {
                // Any error while reading the bundle becomes CLIENT_EXCEPTION, carrying the
                // exception's message.
                code = SubscribeStatus.CLIENT_EXCEPTION.code
                message = it.message.toString()
                Logger2.error("ReqResponse","onResponse,error: $it")
            }.getOrNull()
            Logger2.info("ReqResponse","onResponse code: $code")
            fun sendToCallbackAction() {
                // A success code with no result value still goes to onFail, passing the success
                // code.
                if (result != null && isSuccess()) {
                    onData(result)
                } else {
                    onFail(code, message)
                }
            }
            // Parsing always runs on IO; the callback moves to the main thread only when
            // mainThread is set.
            if (mainThread) {
                withContext(Dispatchers.Main) { sendToCallbackAction() }
            } else {
                sendToCallbackAction()
            }
        }
    }
}
