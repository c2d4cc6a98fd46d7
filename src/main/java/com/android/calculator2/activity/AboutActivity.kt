/*
 * Shows the about page in AboutFragment plus, when the system alpha flag is off, a
 * zoom-transparency icon that swaps into a seek bar. A tap hides the toolbar, opens the bar and
 * posts restoreRunnable to run 2000 ms later. Touching the bar cancels that post, and releasing it
 * restores the icon and toolbar. Configuration changes, onRestart and bounds changes of the
 * fragment container all route through changeZoomTransparencyView.
 */
package com.android.calculator2.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import app.calculator.display.AboutFragment
import app.calculator.util.CalculatorUtils
import app.calculator.util.FeatureFlags
import app.calculator.util.LayoutListenerDetacher
import app.calculator.util.LogUtils
import app.calculator.util.ZoomTransparencySettings
import com.coloros.calculator.R
import com.garberex.appcompat.seekbar.COUISeekBar

class AboutActivity
    : BaseActivity() {

    // These three views stay null when FeatureFlags.systemAlphaAdjustState is true, so every ?.
    // use below then does nothing.
    var seekBarLayout: LinearLayout? = null
    var seekBar: COUISeekBar? = null
    var zoomTransparencyLayout: LinearLayout? = null
    var context: Context? = null

    var toolbarFragment = AboutFragment()
    // One stable instance, so removeCallbacks in onStartTrackingTouch and onDestroy cancels
    // exactly what onZoomTransparencyClick posted.
    val restoreRunnable = Runnable { showZoomTransparency(this) }

    companion object {
        private const val TAG = "AboutActivity"

        fun refreshLayout(instance: AboutActivity) {
            instance.changeZoomTransparencyView()
        }

        fun onZoomTransparencyClick(instance: AboutActivity, v: View) {
            instance.toolbarFragment.setToolbarShown(false)
            // changeToolbar opens the seek bar row, loads the stored size and installs the
            // listener before the icon is hidden.
            instance.changeToolbar()
            //隐藏
            instance.zoomTransparencyLayout?.visibility = View.GONE
            //显示
            instance.seekBar?.isEnabled = true
            instance.seekBar?.visibility = View.VISIBLE
            //2s后恢复
            instance.zoomTransparencyLayout?.postDelayed(instance.restoreRunnable, 2000L)
        }

        fun showZoomTransparency(instance: AboutActivity) {
            // Already dismissed, for example because onStopTrackingTouch ran before the 2000 ms
            // timer fired, so there is nothing to undo. A null seekBarLayout yields null, not
            // GONE, and falls through.
            if (instance.seekBarLayout?.visibility == View.GONE){
                return
            }
            instance.seekBarLayout?.visibility = View.GONE
            instance.zoomTransparencyLayout?.visibility = View.VISIBLE
            instance.toolbarFragment.setToolbarShown(true)
        }
    }

    @SuppressLint("ResourceType")
    fun changeToolbar() {
        LogUtils.debug(TAG, "changeToolbar()")
        //显示SeekBar
        seekBarLayout?.visibility = View.VISIBLE
        // The bar opens at the stored size; the listener object is replaced on every open.
        seekBar?.progress = ZoomTransparencySettings.getZoomTransparencySize(this)
        seekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(couiSeekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
                // A change arriving while the row is hidden is neither saved nor applied; the bar
                // is disabled and hidden instead.
                if (seekBarLayout?.visibility == View.GONE) {
                    seekBar?.isEnabled = false
                    seekBar?.visibility = View.GONE
                    return
                }
                val alpha = ZoomTransparencySettings.sizeToAlpha(progress)
                ZoomTransparencySettings.setZoomTransparencySize(context, progress)
                applyZoomAlpha(alpha, seekBar)
            }

            override fun onStartTrackingTouch(couiSeekBar: COUISeekBar) {
                LogUtils.debug(TAG, "onStartTrackingTouch")
                zoomTransparencyLayout?.removeCallbacks(restoreRunnable)
            }

            override fun onStopTrackingTouch(couiSeekBar: COUISeekBar) {
                LogUtils.debug(TAG, "onStopTrackingTouch")
                //关闭SeekBar后显示
                if (zoomTransparencyLayout != null && ZoomTransparencySettings.needZoomTransparencyIcon(context) && !CalculatorUtils.isFlexibleSuitable(resources.configuration)) {
                    zoomTransparencyLayout?.visibility = View.VISIBLE
                } else {
                    zoomTransparencyLayout?.visibility = View.GONE
                }
                //隐藏seekBar
                seekBarLayout?.visibility = View.GONE
                //显示
                zoomTransparencyLayout?.visibility = View.VISIBLE
                //还原工具栏白
                toolbarFragment.setToolbarShown(true)
            }
        })
    }

    private fun changeZoomTransparencyView() {
        // The icon is shown only when its layout exists, the settings call for it and
        // isFlexibleSuitable is false for the current configuration; any failed check hides it.
        if (zoomTransparencyLayout != null && ZoomTransparencySettings.needZoomTransparencyIcon(this) && !CalculatorUtils.isFlexibleSuitable(resources.configuration)) {
            LogUtils.debug(TAG, "changeZoomTransparencyView()")
            zoomTransparencyLayout?.visibility = View.VISIBLE
        } else {
            LogUtils.debug(TAG, "changeZoomTransparencyView() false")
            zoomTransparencyLayout?.visibility = View.GONE
        }
        // Either way the seek bar row ends hidden and the toolbar shown.
        seekBarLayout?.visibility = View.GONE
        // 更新窗口透明度
        updateWindowAlpha()
        toolbarFragment.setToolbarShown(true)
    }

    @SuppressLint("ResourceType")
    fun initViews() {
        // With the system alpha flag on, no views are looked up and the click listener is never
        // set, so the zoom controls stay inert.
        if (!FeatureFlags.systemAlphaAdjustState) {
            seekBarLayout = findViewById(R.id.ll_seek_bar_default)
            seekBar = findViewById(R.id.seek_bar_default)
            zoomTransparencyLayout = findViewById(R.id.ll_zoom_transparency)
            zoomTransparencyLayout?.setOnClickListener { v: View ->
                onZoomTransparencyClick(
                    this,
                    v
                )
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changeZoomTransparencyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before initViews, because findViewById returns null until the
        // layout is inflated.
        setContentView(R.layout.activity_setting_about)
        context = this
        initViews()

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, toolbarFragment)
            .commit()
        // The !! throws if the layout lacks fragment_container. The listener keeps two scratch
        // Rects and is also handed to LayoutListenerDetacher, which is attached as an attach-state
        // listener on the same view.
        val targetView = findViewById<View>(R.id.fragment_container)!!
        val layoutChangeListener = AboutActivityLayoutListener(Rect(), Rect(), this)
        targetView.addOnLayoutChangeListener(layoutChangeListener)
        targetView.addOnAttachStateChangeListener(LayoutListenerDetacher(targetView, layoutChangeListener))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a restore still queued from a recent tap so it cannot run after the activity is
        // destroyed.
        zoomTransparencyLayout?.removeCallbacks(restoreRunnable)
    }

    override fun onRestart() {
        // Reloads the stored size before refreshing, so the bar reflects changes saved while the
        // activity was stopped.
        seekBar?.progress = ZoomTransparencySettings.getZoomTransparencySize(this)
        changeZoomTransparencyView()
        LogUtils.debug(TAG, "onRestart")
        super.onRestart()
    }
}
