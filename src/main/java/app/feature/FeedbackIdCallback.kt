/*
 * Passes an ID from OpenIdHelper to the feedback SDK on success; a failure is only logged.
 */
package app.feature

import com.customer.feedback.sdk.FeedbackHelper
import app.calculator.util.LogUtils
import unnamed.OpenIdHelper

class FeedbackIdCallback : OpenIdHelper.IdCallback {
    override fun onSuccess(serviceInfo: String) {
        FeedbackHelper.setId(serviceInfo)
    }

    override fun onFailure(reason: String) {
        LogUtils.error("FeedbackImpl", "onFailed $reason")
    }
}
