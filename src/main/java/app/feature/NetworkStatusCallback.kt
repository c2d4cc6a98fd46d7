/*
 * Handles the feedback SDK's network-status report. A true result starts InternetAgreeService with
 * a privacy_network extra, while a false result is only logged.
 */
package app.feature

import android.content.Context
import android.content.Intent
import com.android.calculator2.plugin.InternetAgreeService
import com.customer.feedback.sdk.FeedbackHelper
import app.calculator.util.LogUtils

class NetworkStatusCallback(val context : Context): FeedbackHelper.NetworkStatusListener {
    override fun returnNetworkStatus(result: Boolean) {
        LogUtils.debug("FeedbackImpl", "setNetworkStatus result $result")
        if (result) {
            Intent(context, InternetAgreeService::class.java).apply {
                // Inside this branch result is true, so the extra sent is always false.
                putExtra("privacy_network", !result)
            }.let {
                context.startService(it)
            }
        }
    }
}
