/*
 * Records a network-consent choice when started. Each start with an intent stores the boolean
 * privacy_network extra, true when absent, under privacy_policy_is_agree in a private preferences
 * file, then stops the service. It cannot be bound.
 */
package com.android.calculator2.plugin

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.calculator.util.LogUtils

class InternetAgreeService : Service() {

    companion object {
        const val TAG = "InternetAgreeService"
        const val EXTRA_NETWORK_TAG = "privacy_network"
        const val SP_ID = "privacy_policy_alert_dialog"
        const val KEY_AGREE = "privacy_policy_is_agree"
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleAgreement(intent)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * A null intent writes nothing and does not stop the service.
     */
    private fun handleAgreement(intent: Intent?) {
        intent?.let {
            val networkExtra = it.getBooleanExtra(EXTRA_NETWORK_TAG, true)
            LogUtils.debug(TAG, "user is agree network, ${!networkExtra}")
            val sp = getSharedPreferences(SP_ID, Context.MODE_PRIVATE)
            sp.edit().putBoolean(KEY_AGREE, networkExtra).apply()
            stopSelf()
        }
    }
}
