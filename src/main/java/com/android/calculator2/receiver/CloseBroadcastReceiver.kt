/*
 * Finishes a given activity when a broadcast with the configured action arrives. The activity is
 * held only weakly, so a collected, destroyed or finishing activity is left alone.
 */
package com.android.calculator2.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.calculator.util.LogUtils
import java.lang.ref.WeakReference

class CloseBroadcastReceiver(activity: Activity, action: String) : BroadcastReceiver() {
    private val activityRef: WeakReference<Activity?>
    private val action: String

    init {
        activityRef = WeakReference<Activity?>(activity)
        this.action = action
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent, a null action or any other action is ignored.
        if (intent == null || !TextUtils.equals(action, intent.action)) {
            return
        }

        val activity: Activity? = activityRef.get()
        // Finishing again would be redundant once the activity is already going away.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return
        }
        LogUtils.debug(TAG, "ColseDispatcherBroadcastReceiver " + activity.javaClass.simpleName + " finish")
        activity.finish()
    }

    companion object {
        private const val TAG = "ColseBroadcastReceiver"
    }
}
