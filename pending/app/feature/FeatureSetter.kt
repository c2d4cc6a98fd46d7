package app.feature

import android.app.Activity
import android.content.Context

/**
 * Help-and-feedback channel: switched on once the user has agreed to the network statement, and
 * opened from the settings screen.
 */
interface FeatureSetter {
    fun initFeedback(context: Context, hasAgree: Boolean)

    fun openFeedback(activity: Activity, orientation: Int)
}
