/*
 * Sends requests to a bound remote service over Messenger and matches replies back to callbacks by
 * message id. sendMessage checks setup and capability, applies a queue limit, numbers the message,
 * stores its callback and queues it, then either binds or flushes the queue. onServiceConnected
 * flushes the queue once a binder arrives. Replies reach a private handler thread, which takes the
 * callback by id, dispatches the bundle and unbinds when nothing is outstanding. Each message gets
 * a 10-second timeout, and binder death or disconnection clears the messenger so the next send
 * binds again.
 */
package app.cardreq

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import util.Logger2
import app.version.AssistantScreenChecker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

public class CardServiceProxy {
    private var appContext: Context? = null
    private var action: String = ""
    private var packageName: String = ""
    private var messenger: Messenger? = null
    /**
     * Source of message ids: each request's what is the incremented value, and replies are matched
     * on that same id.
     */
    private val msgSeq: AtomicInteger = AtomicInteger(0)
    private val pendingQueue: ConcurrentLinkedQueue<Message> = ConcurrentLinkedQueue()
    /**
     * Outstanding callbacks keyed by message id, taken out when the reply, the timeout or a bind
     * failure handles them.
     */
    private val callbacks: ConcurrentHashMap<Int, ReqCallback> = ConcurrentHashMap()
    private val deathRecipient: IBinder.DeathRecipient = IBinder.DeathRecipient { onBinderDied() }
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder?) {
            Logger2.info("CardServiceReqProxy", "onServiceConnected")
            // A null binder leaves the messenger unset, so queued messages wait for a later
            // connection or their timeout.
            if (service == null) return
            runCatching {
                messenger = Messenger(service)
                // If the remote process dies, onBinderDied drops the messenger so the next send
                // binds again.
                service.linkToDeath(deathRecipient, 0)
                sendQueuedMessages()
            }.onFailure {
                Logger2.error("CardServiceReqProxy", "onServiceConnected error:${it.message}")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger2.info("CardServiceReqProxy", "onServiceDisconnected")
            messenger = null
        }
    }
    private var handler: Handler? = null

    private val replyMessenger: Messenger

    init {
        val handlerThread = HandlerThread("CardRequestSDK.CardServiceReqProxy")
        handlerThread.start()
        // Replies and timeouts both run on this one thread, so a reply and its timeout are handled
        // one after the other.
        handler = Handler(handlerThread.looper, { msg: Message ->
            Logger2.info("CardServiceReqProxy", "receive: ${msg.what}")
            // Setting the class loader lets the reply bundle unparcel app-defined values before
            // the callback reads them.
            msg.data.classLoader = javaClass.classLoader
            val callback = callbacks.remove(msg.what)
            if (callback != null) {
                val bundle = msg.data
                callback.dispatchResponse(bundle)
            }
            // After each reply the connection is released if no callbacks or queued messages
            // remain.
            unbindIfIdle()
            true
        })
        replyMessenger = Messenger(this.handler)
    }

    private fun onBinderDied() {
        Logger2.error("CardServiceReqProxy", "binderDied")
        unlinkDeathRecipient()
        messenger = null
    }

    /**
     * 初始化
     * @param context Context
     * @param action String
     * @param packageName String
     */
    public fun setup(context: Context, action: String, packageName: String) {
        // Only the application context is kept, and calling setup again replaces the stored action
        // and package.
        this.appContext = context.applicationContext
        this.action = action
        this.packageName = packageName
    }

    /**
     * 异步发送消息
     */
    @Synchronized
    public fun sendMessage(
        serviceType: Int, methodType: Int, bundle: Bundle, callback: ReqCallback?
    ) {
        runCatching {
            Logger2.info(
                "CardServiceReqProxy",
                "sendMessage,serviceType=$serviceType,methodType=$methodType"
            )
            // Without setup there is no context to bind with, so the request fails at once with
            // NOT_INIT.
            if (appContext == null) {
                Logger2.error("CardServiceReqProxy", "sendMessage sdk not init!")
                callback?.dispatchFail(SubscribeStatus.NOT_INIT.code, "")
                return
            }
            if (serviceType == CardSubscribeType.CARDS_SUBSCRIBE.ordinal) {
                // 1.检查上架能力是否支持
                if (!AssistantScreenChecker.isSupportSubscribe(appContext!!)) {
                    Logger2.error(
                        "CardServiceReqProxy",
                        "sendMessage,assistantscreen version not support,return!"
                    )
                    callback?.dispatchFail(
                        SubscribeStatus.NOT_SUPPORT.code,
                        "assistantscreen version not support"
                    )
                    return
                }
            }
            // 2.请求流量控制
            cleanupCounter()
            // New requests are refused once more than 10 messages are waiting. With 10 queued, a
            // request goes in as the eleventh, and the next one gets REQ_OVER_LIMITS until the
            // queue drains.
            if (pendingQueue.size > 10) {
                Logger2.error("CardServiceReqProxy", "sendMessage,too much request,return!")
                callback?.dispatchFail(
                    SubscribeStatus.REQ_OVER_LIMITS.code,
                    "too much request, please wait"
                )
                return
            }
            val msg = Message.obtain()
            msg.what = msgSeq.incrementAndGet()
            msg.arg1 = serviceType
            msg.arg2 = methodType
            msg.data = bundle
            msg.replyTo = replyMessenger
            // A request without a callback is still queued and timed, but its reply and timeout
            // have nothing to deliver.
            if (callback != null) {
                callbacks[msgSeq.get()] = callback
            }
            pendingQueue.add(msg)
            // With no messenger the message waits for onServiceConnected to flush it; otherwise it
            // is sent now.
            if (messenger == null) {
                bindService()
            } else {
                sendQueuedMessages()
            }
            scheduleTimeout(msg)
        }.onFailure {
            Logger2.error("CardServiceReqProxy", "sendMessage error:${it.message}")
        }
    }

    @Synchronized
    protected fun sendQueuedMessages() {
        Logger2.debug("CardServiceReqProxy", "dealMessage")
        // Messages go out in queue order and are removed after sending. If the messenger becomes
        // null mid-loop, the rest stay queued and a rebind starts below.
        for (message in pendingQueue) {
            if (messenger != null) {
                messenger!!.send(message)
                pendingQueue.remove(message)
            } else {
                break
            }
        }
        if (pendingQueue.size > 0 && messenger == null) {
            bindService()
        }
    }

    @Synchronized
    protected fun bindService() {
        runCatching {
            val intent = Intent(action)
            if (packageName.isNotEmpty()) {
                intent.setPackage(packageName)
            }
            Logger2.debug("CardServiceReqProxy", "bindService")
            // BIND_AUTO_CREATE starts the service if needed. The boolean result is not checked;
            // only a thrown error leads to failPendingRequests.
            appContext?.bindService(
                intent, serviceConnection,
                Context.BIND_IMPORTANT or Context.BIND_AUTO_CREATE
            )
        }.onFailure {
            failPendingRequests()
            Logger2.error("CardServiceReqProxy", "bindService error:${it.message}")
        }
    }

    /**
     * Calls onFail directly rather than dispatchFail, so callbacks run on the thread that tried to
     * bind. Each failed id's message is also dropped from the queue.
     */
    private fun failPendingRequests() {
        val iterator = callbacks.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entry.value.onFail(
                SubscribeStatus.BIND_SERVICE_EXCEPTION.code, "bind service exception"
            )
            removeQueuedMessage(entry.key)
            iterator.remove()
        }
    }

    // 队列按 what 递增排列，超过目标即可停止
    private fun removeQueuedMessage(what: Int) {
        val iterator = pendingQueue.iterator()
        while (iterator.hasNext()) {
            val what1 = iterator.next().what
            // For queued ids 3, 4 and 7 with target 4, the scan removes 4 and stops at 7.
            if (what1 > what) break
            if (what1 == what) iterator.remove()
        }
    }

    private fun cleanupCounter() {
        // The reset happens only when no callbacks are outstanding, so a new id cannot match a
        // pending one. For example, at 100001 with an empty map, the next request gets id 1.
        if (msgSeq.get() > 100000 && callbacks.isEmpty()) {
            msgSeq.set(0)
        }
    }

    private fun scheduleTimeout(message: Message) {
        // The check runs 10000 ms later on the handler thread. If the reply came first, the
        // callback is already gone and nothing happens.
        handler?.postDelayed({ dealTimeOutMsg(message) }, 10000L)
    }

    @Synchronized
    private fun unbindIfIdle() {
        runCatching {
            // Unbinds only while connected and fully idle, so a connection that is in use or still
            // has messages to send is kept.
            if (messenger != null && callbacks.isEmpty() && pendingQueue.isEmpty()) {
                unlinkDeathRecipient()
                Logger2.debug("CardServiceReqProxy", "unBindService")
                appContext?.unbindService(serviceConnection)
                messenger = null
            }
        }.onFailure {
            Logger2.error("CardServiceReqProxy", "unBindService error:${it.message}")
        }
    }

    private fun unlinkDeathRecipient() {
        messenger?.binder?.unlinkToDeath(deathRecipient, 0)
    }

    private fun dealTimeOutMsg(message: Message) {
        val callback = callbacks.remove(message.what)
        if (callback != null) {
            Logger2.error("CardServiceReqProxy", "dealTimeOutMsg,message:${message.what}")
            callback.dispatchFail(SubscribeStatus.REQ_TIME_OUT.code, "server not response")
            removeQueuedMessage(message.what)
            unbindIfIdle()
        }
    }
}
