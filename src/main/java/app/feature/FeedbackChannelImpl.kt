/*
 * Sets up the feedback SDK and opens its feedback screen. initFeedback fetches the SDK helper,
 * starts the ID SDK and asks OpenIdHelper for an ID through FeedbackIdCallback. When the caller
 * has not agreed yet, it also derives network consent from a stored privacy flag. If that consent
 * is still pending, it registers a NetworkStatusCallback. openFeedback reuses the helper from
 * initFeedback or fetches one itself, then sets orientation, consent and theme color before
 * opening.
 */
package app.feature

import android.app.Activity
import android.content.Context
import com.garberex.appcompat.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.customer.feedback.sdk.FeedbackHelper
import com.heytap.openid.sdk.HeytapIDSDK
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils
import unnamed.OpenIdHelper

class FeedbackChannelImpl : FeatureSetter {
    private var helper: FeedbackHelper? = null

    override fun initFeedback(context: Context, hasAgree: Boolean) {
        LogUtils.error("FeedbackImpl", "initFeedBackSDK $hasAgree")
        helper = FeedbackHelper.getInstance(context)
        HeytapIDSDK.init(context)
        OpenIdHelper.restart(FeedbackIdCallback())
        // An agreeing caller skips the consent and country setup below, leaving whatever the SDK
        // already had.
        if (hasAgree) return
        // The stored flag is true while the network agreement is still to be asked for; a missing
        // preference counts as true.
        val hasPrivacyTips =
            hasPrivacyTips(context)
        if (hasPrivacyTips) {
            helper?.setNetworkStatusListener(NetworkStatusCallback(context))
        }
        // Network use is allowed only when the stored flag is false; for example, a missing
        // preference gives true, so agreement is set to false and the listener is registered.
        FeedbackHelper.setNetworkUserAgree(!hasPrivacyTips)
        FeedbackHelper.setDataSavedCountry(0)
    }

    fun hasPrivacyTips(context: Context): Boolean =
        context.getSharedPreferences(
            "privacy_policy_alert_dialog",
            Context.MODE_PRIVATE
        ).getBoolean("privacy_policy_is_agree", true)

    override fun openFeedback(activity: Activity, orientation: Int) {
        // A helper is fetched here only if initFeedback never set one.
        helper ?: FeedbackHelper.getInstance(activity).also {
            helper = it
        }
        helper?.setCommonOrientationType(orientation)
        FeedbackHelper.apply {
            // Consent is recomputed on every open from CalculatorUtils, not from the preference
            // read in initFeedback.
            setNetworkUserAgree(
                !CalculatorUtils.shouldShowPrivacyDialog(activity)
            )
            setThemeColor(
                COUIContextUtil.getAttrColor(
                    activity,
                    R.attr.couiColorPrimary
                )
            )
        }
        helper?.openFeedback(activity)
    }
}
