/*
 * Runs background work on one shared worker thread. getInstance() lazily builds the manager, whose
 * constructor starts a HandlerThread and binds the static sWorker Handler to its Looper. The post
 * methods queue Runnables on that handler, and removeCallbacks(token) drops pending work that was
 * posted with the same token. If sWorker is null, every method logs and returns without running
 * anything.
 */
package app.calculator.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class HandlerThreadManager {
    private static final String TAG = "HandlerThreadManager";
    public static volatile HandlerThreadManager instance;
    public static Handler sWorker;
    public static HandlerThread sWorkerThread;

    /**
     * getLooper() waits until the new thread's looper is ready, and it returns null only if that
     * thread is not alive.
     */
    public HandlerThreadManager() {
        HandlerThread handlerThread = new HandlerThread("calculator-common-thread");
        sWorkerThread = handlerThread;
        handlerThread.start();
        Looper looper = sWorkerThread.getLooper();
        if (looper != null) {
            sWorker = new Handler(looper);
        } else {
            LogUtils.error(TAG, "HandlerThreadManager looper = null");
        }
    }

    /**
     * The volatile field plus a second check under the lock keeps racing callers from building two
     * instances.
     */
    public static HandlerThreadManager getInstance() {
        if (instance == null) {
            synchronized (HandlerThreadManager.class) {
                if (instance == null) {
                    instance = new HandlerThreadManager();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0L);
    }

    /**
     * Work posted here carries no token, so removeCallbacks(Object) cannot cancel it.
     */
    public void postDelayed(Runnable runnable, long j) {
        if (sWorker == null) {
            LogUtils.error(TAG, "postRunnableDelay sWorker = null");
        } else if (runnable == null) {
            LogUtils.error(TAG, "postRunnableDelay r = null");
        } else {
            sWorker.postDelayed(runnable, j);
        }
    }

    public void postWithToken(Runnable runnable, Object obj) {
        postWithTokenDelayed(runnable, obj, 0L);
    }

    public void postWithTokenDelayed(Runnable runnable, Object obj, long j) {
        if (sWorker == null) {
            LogUtils.error(TAG, "postRunnableDelay sWorker = null");
            return;
        }
        if (runnable == null) {
            LogUtils.error(TAG, "postRunnableDelay r = null");
            return;
        }
        Message obtain = Message.obtain(sWorker, runnable);
        // The token lets removeCallbacks() cancel this message later
        if (obj != null) {
            obtain.obj = obj;
        } else {
            // With a fresh Object no caller holds the token, so removeCallbacks can never match
            // this message.
            obtain.obj = new Object();
        }
        obtain.what = 1000;
        sWorker.sendMessageDelayed(obtain, j);
    }

    public void removeCallbacks(Object obj) {
        // Null is refused because removeCallbacksAndMessages(null) would clear every pending
        // message on the shared worker.
        if (obj == null || sWorker == null) {
            LogUtils.debug(TAG, "removeCallbacks object = " + obj + ", sWorker = " + sWorker);
            return;
        }
        sWorker.removeCallbacksAndMessages(obj);
    }
}
