/*
 * Hosts a two-page mortgage checklist whose pages are switched only through tabs, plus an optional
 * slider that changes window transparency. onCreate inflates the layout, styles the navigation
 * bar, wires views and the pager, then shows a delayed network notice. The options menu decides
 * whether the zoom slider exists; showing it hides the toolbar and a shared runnable hides it
 * again after two seconds. onStart, configuration changes and the narrow-height check can each
 * close the activity, and insets bound by the navigation bar styling are unbound on destroy.
 */
package com.android.calculator2.activity.unit.mortgage

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.calculator.util.CalculatorUtils
import app.calculator.util.DensityUtils
import app.calculator.util.DisplayCutoutHelper
import app.calculator.util.FeatureFlags
import app.calculator.util.LayoutUtils
import app.calculator.util.NetworkUtils
import app.calculator.util.StatisticsUtils2
import app.calculator.util.ZoomTransparencySettings
import app.format.applyRtlLayout
import app.mortgage.FirstChecklistFragment
import app.mortgage.MortgageChecklistFragment
import app.mortgage.SecondChecklistFragment
import com.android.calculator2.activity.BaseActivity
import com.android.calculator2.activity.MoreFuncActivity
import com.garberex.appcompat.seekbar.COUISeekBar
import com.garberex.appcompat.tablayout.COUITab
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.tablayout.COUITabLayoutMediator
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.garberex.appcompat.viewpager.adapter.COUIFragmentStateAdapter
import com.google.android.material.appbar.AppBarLayout
import java.util.Locale

class MortgageChecklistActivity : BaseActivity() {
    private var tabLayout: COUITabLayout? = null
    private var viewPager: COUIViewPager2? = null
    private var tabLayoutMediator: COUITabLayoutMediator? = null
    private var checklistItems: Array<String>? = null
    private var rootView: View? = null
    private var parentView: ConstraintLayout? = null
    private var toolbar: COUIToolbar? = null
    private var appBarLayout: AppBarLayout? = null
    private var zoomMenuItem: MenuItem? = null
    private var seekBarLayout: LinearLayout? = null
    private var seekBar: COUISeekBar? = null
    private var tabView: View? = null
    /**
     * Both page fragments are created in initViewPager and kept here so the adapter can hand the
     * same instances back when it asks for pages.
     */
    private var firstFragment: MortgageChecklistFragment? = null
    private var secondFragment: MortgageChecklistFragment? = null

    /**
     * Kept as one instance so the exact object posted in onZoomMenuItemClick can be cancelled by
     * removeCallbacks when the user starts dragging.
     */
    val hideSeekBarRunnable = Runnable {
        hideSeekBar()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = layoutInflater.inflate(
            com.coloros.calculator.R.layout.activity_mortgage_checklist,
            null,
            false
        )
        setContentView(rootView)
        // parentView must be found before applyNavigationBarStyle, which pads and binds insets on
        // it.
        parentView = findViewById(com.coloros.calculator.R.id.parentView)
        applyNavigationBarStyle(this, window)
        applyRtlLayout(this)
        initViews()

        // The notice is posted 400 ms later on the root view rather than shown inside onCreate.
        rootView?.postDelayed({
            showInterestRateNotice()
        }, 400)
    }

    private fun initZoomMenu() {
        refreshZoomState()
        initSeekBar()
        zoomMenuItem?.setOnMenuItemClickListener { item ->
            onZoomMenuItemClick(item)
        }
    }

    private fun refreshZoomState() {
        toolbar?.visibility = View.VISIBLE
        // Without the slider layout the window alpha refresh is skipped as well, not just the
        // hiding.
        if (seekBarLayout == null) return

        if (zoomMenuItem != null) {
            val needZoomTransparencyIcon =
                ZoomTransparencySettings.needZoomTransparencyIcon(this)
            zoomMenuItem?.isVisible = needZoomTransparencyIcon
        }
        updateWindowAlpha()
        seekBarLayout?.visibility = View.GONE
    }

    private fun initSeekBar() {
        seekBar?.progress = ZoomTransparencySettings.getZoomTransparencySize(this)
        seekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(couiSeekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
                // Each change converts the slider position to an alpha value, saves the position
                // for later sessions and applies the alpha right away.
                val alpha = ZoomTransparencySettings.sizeToAlpha(progress)
                ZoomTransparencySettings.setZoomTransparencySize(this@MortgageChecklistActivity, progress)
                applyZoomAlpha(alpha, seekBar)
            }

            override fun onStartTrackingTouch(couiSeekBar: COUISeekBar) {
                // Cancels the pending auto-hide so the slider stays up while it is being dragged;
                // the runnable must be removed from the same view it was posted on.
                seekBarLayout?.removeCallbacks(hideSeekBarRunnable)
            }

            override fun onStopTrackingTouch(couiSeekBar: COUISeekBar) {
                seekBarLayout?.visibility = View.GONE
                toolbar?.visibility = View.VISIBLE
            }
        })
    }

    private fun onZoomMenuItemClick(item: MenuItem): Boolean {
        // INVISIBLE rather than GONE keeps the toolbar's space, so the slider can take its place
        // without the layout shifting.
        toolbar?.visibility = View.INVISIBLE
        seekBarLayout?.visibility = View.VISIBLE
        seekBar?.isEnabled = true
        seekBar?.visibility = View.VISIBLE
        seekBarLayout?.postDelayed(hideSeekBarRunnable, 2000)
        // Returning false leaves the click unconsumed, so it still reaches onOptionsItemSelected,
        // which passes it to super.
        return false
    }

    private fun initViews() {
        tabView = findViewById(com.coloros.calculator.R.id.tabView)
        appBarLayout = findViewById(com.coloros.calculator.R.id.abl)
        toolbar = findViewById(com.coloros.calculator.R.id.toolbar)
        tabLayout = findViewById(com.coloros.calculator.R.id.tab_layout)
        viewPager = findViewById(com.coloros.calculator.R.id.viewpager)
        seekBarLayout = findViewById(com.coloros.calculator.R.id.ll_seek_bar_default)
        seekBar = findViewById(com.coloros.calculator.R.id.seek_bar_default)
        tabLayout?.setTabMode(1)
        // Loaded before initViewPager, since the page count and the tab titles both come from this
        // array.
        checklistItems =
            resources.getStringArray(com.coloros.calculator.R.array.mortgage_convert_checklist_item)
        toolbar?.title = getString(com.coloros.calculator.R.string.mortgage_list)
        // The toolbar has to be set as the action bar before supportActionBar can enable the up
        // arrow.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updateTabLayoutPadding()
        initViewPager()
    }

    private fun bindTabTitle(tab: COUITab, position: Int) {
        // Position indexes straight into the checklist array; if the array was never loaded the
        // tab is left without a title.
        checklistItems?.let { tab.text = it[position] }
    }

    private fun hideSeekBar() {
        if (seekBarLayout == null) return
        // Repeated clicks can queue several hide runnables; this check turns every run after the
        // first into a no-op.
        if (seekBarLayout?.visibility != View.GONE) {
            seekBarLayout?.visibility = View.GONE
            toolbar?.visibility = View.VISIBLE
        }
    }

    private fun showInterestRateNotice() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CalculatorUtils.makeStyledToast(
                this,
                getString(com.coloros.calculator.R.string.interest_rate_not_refer)
            ).show()
        }
    }

    fun finishIfNarrow() {
        val cacheActivityH = CalculatorUtils.cacheActivityHeight(this)
        // Example: at 2 px per dp the limit is 1100 px, so a cached height of 1000 px outside
        // multi-window counts as narrow; in multi-window mode the height never counts as narrow.
        val isNarrow =
            cacheActivityH < DensityUtils.dpToPx(this, 550f) && !isInMultiWindowMode
        // In flash card zoom, layout mode 1 or 2 closes the activity whatever the height is.
        if (CalculatorUtils.isFlashCardZoom(this)) {
            val layoutMode = LayoutUtils.getLayoutMode(this)
            if (layoutMode == 1 || layoutMode == 2) {
                finish()
                return
            }
        }
        if (!isNarrow) {
            return
        }
        finish()
    }

    /**
     * Lets the content draw behind a transparent navigation bar under gesture navigation,
     * otherwise uses an opaque navigation bar with regular insets.
     */
    fun applyNavigationBarStyle(activity: Context, window: Window) {
        // Counts as folded only when the launcher taskbar is enabled and the device reports folded
        // at the same time.
        val isFolded = (CalculatorUtils.isLauncherTaskbarEnabled(activity)
                && CalculatorUtils.isFolded(activity))
        val applyGestureFix = CalculatorUtils.isGestureNavigation(activity) && !isFolded

        if (applyGestureFix) {
            // Removes any inset binding left by an earlier call and zeroes the bottom padding, so
            // content can run under the transparent bar.
            DisplayCutoutHelper.unbindInsets(parentView)
            parentView?.let {
                it.setPadding(it.paddingStart, it.paddingTop, it.paddingEnd, 0)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.isNavigationBarContrastEnforced = false
            window.navigationBarColor = Color.TRANSPARENT
        } else {
            window.navigationBarColor = getColor(com.coloros.calculator.R.color.calculator_bg)
            DisplayCutoutHelper.enableShortEdges(window)
            // The non-gesture branch binds insets again, which onDestroy and any later
            // gesture-branch call unbind.
            DisplayCutoutHelper.bindPrimaryInsets(parentView)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // When this flag is set no menu is inflated and false is returned, so the zoom item and
        // slider are never wired.
        if (FeatureFlags.systemAlphaAdjustState) {
            seekBarLayout?.visibility = View.GONE
            return false
        } else {
            menuInflater.inflate(com.coloros.calculator.R.menu.zoom_setting_menu, menu)
            zoomMenuItem = menu?.findItem(com.coloros.calculator.R.id.item_zoom_transparency)
            initZoomMenu()
        }
        return true
    }

    fun updateTabLayoutPadding() {
        // Example: a status bar of 80 px plus a tab_padding_top of 24 px gives 104 px; window mode
        // type 7 subtracts the 24 again, leaving 80.
        var tabPaddingValue = CalculatorUtils.getStatusBarHeight(this) +
                resources.getDimensionPixelOffset(com.coloros.calculator.R.dimen.tab_padding_top)
        val windowModeType: Int = CalculatorUtils.getWindowModeType(this)
        if (windowModeType == 7) {
            tabPaddingValue -=
                resources.getDimensionPixelOffset(com.coloros.calculator.R.dimen.tab_padding_top)
        }
        tabView?.visibility = View.VISIBLE
        tabView?.setPadding(0, tabPaddingValue, 0, 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyNavigationBarStyle(this, window)
        // Reruns on every configuration change, which also hides a slider that happened to be
        // showing.
        refreshZoomState()
        finishIfNarrow()
    }

    public override fun onStart() {
        super.onStart()
        val isValid = MoreFuncActivity.mortgageLocales.contains(Locale.getDefault().language)
        // A language missing from mortgageLocales closes the activity. finishIfNarrow still runs
        // afterwards.
        if (!isValid) {
            finish()
        }
        // Runs even after finish() above, so a height check may call finish a second time.
        finishIfNarrow()
    }

    override fun onDestroy() {
        // Unbinds before super.onDestroy so the parent view gives up its inset binding while the
        // activity still holds it.
        DisplayCutoutHelper.unbindInsets(parentView)
        super.onDestroy()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up navigation closes the activity, but the item is still handed to super.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        // Multi-window changes can alter the window mode type and status bar height that the tab
        // padding depends on.
        updateTabLayoutPadding()
        super.onMultiWindowModeChanged(isInMultiWindowMode)
    }

    fun initViewPager() {
        firstFragment = FirstChecklistFragment()
        secondFragment = SecondChecklistFragment()

        val adapter = object : COUIFragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    // The null fallbacks only apply if a field was cleared, and every position
                    // other than 0 gets the second fragment.
                    0 -> firstFragment ?: FirstChecklistFragment()
                    else -> secondFragment ?: SecondChecklistFragment()
                }
            }

            override fun getItemCount(): Int {
                // A null checklist array gives zero pages, and then no tabs either.
                return checklistItems?.size ?: 0
            }
        }

        viewPager?.apply {
            // The pager's first child is its internal RecyclerView, whose nested scrolling is
            // disabled here.
            getChildAt(0).isNestedScrollingEnabled = false
            offscreenPageLimit = 1
            this.adapter = adapter
            // With swiping turned off, pages change only when a tab is selected through the
            // mediator.
            isUserInputEnabled = false
        }

        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Each page selection reports the same statistics event, whichever tab was picked.
                StatisticsUtils2.reportMortgageCalculator(
                    this@MortgageChecklistActivity,
                    "mortgage_repayment_method_clicks"
                )
            }
        })

        // The mediator is built only when both the tab layout and the pager were found; attach
        // creates one tab per page and titles it through bindTabTitle.
        tabLayoutMediator = tabLayout?.let { tabLayout ->
            viewPager?.let { viewPager ->
                COUITabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    bindTabTitle(tab, position)
                }.also { it.attach() }
            }
        }
    }
}
