// Stand-in for the vendor's help-and-feedback SDK entry point. It keeps the settings the app
// hands it (device id, network consent, data region, theme colour, orientation) and opens the
// feedback screen: the app's own activity that extends FeedbackActivity when the app declares
// one, else FeedbackActivity itself. Nothing is uploaded.
package com.customer.feedback.sdk

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import com.customer.feedback.sdk.activity.FeedbackActivity

class FeedbackHelper private constructor() {

    /** Told whether the user allowed the feedback screen to use the network. */
    interface NetworkStatusListener {
        fun returnNetworkStatus(result: Boolean)
    }

    @Volatile
    private var networkStatusListener: NetworkStatusListener? = null

    @Volatile
    private var orientationType: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    fun setNetworkStatusListener(listener: NetworkStatusListener?) {
        networkStatusListener = listener
    }

    fun getNetworkStatusListener(): NetworkStatusListener? = networkStatusListener

    /** A requested orientation (ActivityInfo.SCREEN_ORIENTATION_*) for the feedback screen. */
    fun setCommonOrientationType(orientation: Int) {
        orientationType = orientation
    }

    fun getCommonOrientationType(): Int = orientationType

    fun openFeedback(activity: Activity) {
        val intent = Intent()
        intent.component = ComponentName(activity, findFeedbackActivity(activity))
        activity.startActivity(intent)
    }

    companion object {
        @Volatile
        private var instance: FeedbackHelper? = null

        @Volatile
        private var deviceId: String? = null

        @Volatile
        private var networkUserAgree: Boolean = false

        @Volatile
        private var dataSavedCountry: Int = 0

        @Volatile
        private var color: Int = 0

        @JvmStatic
        fun getInstance(context: Context): FeedbackHelper =
            instance ?: synchronized(this) { instance ?: FeedbackHelper().also { instance = it } }

        /** The helper made by getInstance, or null before that. */
        @JvmStatic
        fun peekInstance(): FeedbackHelper? = instance

        @JvmStatic
        fun setId(id: String?) {
            deviceId = id
        }

        /** The device id given by the app, or null. */
        @JvmStatic
        fun getId(): String? = deviceId

        @JvmStatic
        fun setNetworkUserAgree(agree: Boolean) {
            networkUserAgree = agree
        }

        @JvmStatic
        fun isNetworkUserAgree(): Boolean = networkUserAgree

        @JvmStatic
        fun setDataSavedCountry(country: Int) {
            dataSavedCountry = country
        }

        @JvmStatic
        fun setThemeColor(themeColor: Int) {
            color = themeColor
        }

        @JvmStatic
        fun getThemeColor(): Int = color

        /** The first activity the app declares that extends FeedbackActivity, else FeedbackActivity. */
        private fun findFeedbackActivity(context: Context): String {
            try {
                val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
                for (activityInfo in info.activities ?: emptyArray()) {
                    try {
                        val clazz = Class.forName(activityInfo.name, false, context.classLoader)
                        if (clazz != FeedbackActivity::class.java && FeedbackActivity::class.java.isAssignableFrom(clazz)) {
                            return activityInfo.name
                        }
                    } catch (ignored: ClassNotFoundException) {
                        // Not one of the app's own classes.
                    } catch (ignored: LinkageError) {
                    }
                }
            } catch (ignored: PackageManager.NameNotFoundException) {
                // Own package; cannot happen.
            }
            return FeedbackActivity::class.java.name
        }
    }
}
