/*
 * Hosts the settings screen: it adds SettingsFragment to a container and runs a zoom transparency
 * control beside it. Tapping the entry row swaps it for a seek bar, which hides itself after two
 * seconds unless the user starts dragging it. Each progress change is stored as a size, converted
 * to an alpha and applied. The entry row's visibility is recomputed on bound changes, restart,
 * configuration change and refreshLayout, and each of these restores the fragment toolbar. Intents
 * with source "self" clear notifications and pass an install failure to the fragment, while
 * feedback is enabled only inside the calculator's own process.
 */
package com.android.calculator2.activity

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import app.calculator.display.SettingsFragment
import app.calculator.util.CalculatorUtils
import app.calculator.util.FeatureFlags
import app.calculator.util.LayoutListenerDetacher
import app.calculator.util.LogUtils
import app.calculator.util.ZoomTransparencySettings
import app.feature.FeedbackChannelHolder
import com.android.calculator2.CalculatorApplication
import com.coloros.calculator.R
import com.garberex.appcompat.seekbar.COUISeekBar

class SettingActivity : BaseActivity() {

    companion object {
        private const val TAG = "SettingActivity"
    }

    /**
     * The toolbar is switched with changeToolbar(false) while the seek bar is shown and
     * changeToolbar(true) whenever it is hidden again.
     */
    var settingFragment = SettingsFragment()

    // Hides the seek bar again after the zoom transparency entry was tapped
    val hideRunnable = Runnable {
        // hideDefaultLayout returns early if the panel is already gone, so a late run of this does
        // nothing.
        hideDefaultLayout()
    }

    /**
     * Set in onCreate and read by the seek bar listener for loading and saving the size; it is
     * null before onCreate.
     */
    var context: Context? = null

    var defaultLayout: LinearLayout? = null
    var defaultSeekBar: COUISeekBar? = null

    var zoomTransparencyLayout: LinearLayout? = null

    val processName: String?
        get() = Application.getProcessName()

    fun initViews() {
        // The views are looked up only when systemAlphaAdjustState is false; otherwise all three
        // stay null and every later ?. call on them does nothing.
        if (!FeatureFlags.systemAlphaAdjustState) {
            defaultLayout = findViewById(R.id.ll_seek_bar_default)
            defaultSeekBar = findViewById(R.id.seek_bar_default)

            zoomTransparencyLayout = findViewById(R.id.ll_zoom_transparency)

            zoomTransparencyLayout?.setOnClickListener {
                settingFragment.changeToolbar(false)
                changeToolbar()

                zoomTransparencyLayout?.visibility = View.GONE
                defaultSeekBar?.isEnabled = true
                defaultSeekBar?.visibility = View.VISIBLE
                // The two-second auto-hide is cancelled by onStartTrackingTouch, refreshLayout and
                // onDestroy.
                zoomTransparencyLayout?.postDelayed(hideRunnable, 2000L)
            }
        }
    }

    private fun changeToolbar() {
        LogUtils.debug(TAG, "changeToolbar()")
        defaultLayout?.visibility = View.VISIBLE

        // The bar is seeded from the stored size, and the listener is replaced on every call.
        defaultSeekBar?.setProgress(ZoomTransparencySettings.getZoomTransparencySize(this))
        defaultSeekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(couiSeekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
                // Once the panel has been hidden, a progress change only disables and hides the
                // bar; nothing is saved.
                if (defaultLayout?.visibility == View.GONE) {
                    defaultSeekBar?.isEnabled = false
                    defaultSeekBar?.visibility = View.GONE
                    return
                }

                // The raw progress is what gets stored, and the derived alpha is what gets
                // applied.
                val alpha = ZoomTransparencySettings.sizeToAlpha(progress)
                ZoomTransparencySettings.setZoomTransparencySize(context, progress)
                applyZoomAlpha(alpha, defaultSeekBar)
            }

            override fun onStartTrackingTouch(couiSeekBar: COUISeekBar) {
                // This stops the pending auto-hide so the bar stays up while it is dragged.
                zoomTransparencyLayout?.removeCallbacks(hideRunnable)
                LogUtils.debug(TAG, "onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(couiSeekBar: COUISeekBar) {
                LogUtils.debug(TAG, "onStopTrackingTouch")
                // This test is the same one changeZoomTransparencyView uses, so after release the
                // entry row comes back only where that method would show it.
                if (zoomTransparencyLayout != null && ZoomTransparencySettings.needZoomTransparencyIcon(context)
                    && !CalculatorUtils.isFlexibleSuitable(resources.configuration)) {
                    zoomTransparencyLayout?.visibility = View.VISIBLE
                } else {
                    zoomTransparencyLayout?.visibility = View.GONE
                }
                defaultLayout?.visibility = View.GONE
                settingFragment.changeToolbar(true)
            }
        })
    }

    private fun hideDefaultLayout() {
        // Without this check, a timer firing after the user already dismissed the panel would
        // re-show the entry row and switch the toolbar again.
        if (defaultLayout?.visibility == View.GONE) {
            return
        }
        defaultLayout?.visibility = View.GONE
        zoomTransparencyLayout?.visibility = View.VISIBLE
        settingFragment.changeToolbar(true)
    }

    // Refreshes the zoom transparency view whenever the container's bounds change
    class LayoutChangeListener(
        private val rect: Rect, private val rect1: Rect, private val activity: SettingActivity
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            rect.set(left, top, right, bottom)
            rect1.set(oldLeft, oldTop, oldRight, oldBottom)
            // The rects are overwritten on each callback, and work is done only when the new
            // bounds differ from the old. For example, (0,0,1080,2000) after (0,0,1080,2000) is
            // skipped.
            if (rect != rect1) {
                activity.setBackgroundColorById(R.id.ll_activity)
                activity.applyTouchDismiss(activity)
                activity.changeZoomTransparencyView()
            }
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_setting_new)
        context = this

        initViews()

        supportFragmentManager
            .beginTransaction()
            .add(R.id.fragment_container, settingFragment)
            .commit()

        // This throws if the inflated layout has no fragment_container.
        val container = findViewById<View>(R.id.fragment_container)!!
        val rect = Rect()
        val rect1 = Rect()
        val layoutChangeListener = LayoutChangeListener(rect, rect1, this)
        container.addOnLayoutChangeListener(layoutChangeListener)

        container.addOnAttachStateChangeListener(
            LayoutListenerDetacher(
                container, layoutChangeListener
            )
        )

        handleIntent(intent)

        // Feedback can be enabled only when the process name matches the app package or the
        // calculator package.
        if (isCalculatorProcess) {
            setFeatureEnabled(true)
        } else {
            setFeatureEnabled(false)
        }
    }

    fun refreshLayout() {
        changeZoomTransparencyView()
        // The view is recomputed first, then any pending auto-hide is dropped so it cannot toggle
        // the toolbar afterwards.
        zoomTransparencyLayout?.removeCallbacks(hideRunnable)

        settingFragment.changeToolbar(true)
    }

    private fun changeZoomTransparencyView() {
        // The entry row is shown only if the views exist, the settings ask for the icon, and the
        // configuration is not flexible-suitable. Both branches hide the seek bar panel and
        // refresh the window alpha.
        val isSuitable = zoomTransparencyLayout != null && ZoomTransparencySettings.needZoomTransparencyIcon(this)
                && !CalculatorUtils.isFlexibleSuitable(resources.configuration)
        if (isSuitable) {
            LogUtils.debug(TAG, "changeZoomTransparencyView()")
            zoomTransparencyLayout?.visibility = View.VISIBLE
            defaultLayout?.visibility = View.GONE
            updateWindowAlpha()
        } else {
            LogUtils.debug(TAG, "changeZoomTransparencyView() false")
            zoomTransparencyLayout?.visibility = View.GONE
            defaultLayout?.visibility = View.GONE
            updateWindowAlpha()
        }

        settingFragment.changeToolbar(true)

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    // Shows the error passed by the app's own notification intent
    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        // runCatching swallows any exception thrown here. Because the lambda is inline, each
        // return inside it leaves handleIntent itself.
        runCatching {
            val source = intent.getStringExtra("source")

            if ("self" != source) {
                return
            }

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notifications are cleared before the extras are checked, so even an intent with
            // missing extras clears them.
            manager.cancelAll()

            // Int.MAX_VALUE marks a missing error code, and a fileSize of -1 marks a missing size.
            // A size of 0 is accepted.
            val errorCode = intent.getIntExtra("errorCode", Int.MAX_VALUE)
            if (errorCode == Int.MAX_VALUE) {
                LogUtils.error(TAG, "showError with unknown error code")
                return
            }

            val fileSize = intent.getLongExtra("fileSize", -1L)
            if (fileSize < 0L) {
                LogUtils.error(TAG, "showError with unknown file size")
                return
            }

            this.settingFragment.postInstallFailure(fileSize, errorCode)
        }
    }

    val isCalculatorProcess: Boolean
        get() = processName.also { LogUtils.debug(TAG, "processName $it") }
            .let { processName ->
            TextUtils.equals(FeatureFlags.appPackage, processName) || TextUtils.equals("com.android.calculator2", processName)
        }

    fun setFeatureEnabled(enable: Boolean) {
        // The channel is enabled only if enable is true and no privacy dialog is pending. For
        // example, (true, dialog pending) initializes feedback with false.
        FeedbackChannelHolder.getChannel().initFeedback(CalculatorApplication.getAppContext(), enable && !CalculatorUtils.shouldShowPrivacyDialog(this))
    }

    override fun onRestart() {
        if (defaultSeekBar != null) {
            // The bar is reseeded from the stored size before the visibility is recomputed.
            defaultSeekBar?.setProgress(ZoomTransparencySettings.getZoomTransparencySize(this))
        }
        changeZoomTransparencyView()
        LogUtils.debug(TAG, "onRestart")
        super.onRestart()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changeZoomTransparencyView()
        LogUtils.debug(TAG, "onConfigurationChanged")
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending auto-hide is removed so it cannot run against this destroyed activity.
        zoomTransparencyLayout?.removeCallbacks(hideRunnable)
    }
}
