/*
 * Hosts the mortgage calculator screen: a three-page pager of business, provident-fund and
 * combined loan fragments under a tab bar, plus a calculate button, a rate-status area and an
 * optional transparency seek bar. initLayout runs from onCreate and again on a locale change. It
 * inflates the layout, creates the view model, loads loan data online or from cache, builds the
 * views and pager, and then creates the CallbackRegistry that fragments reach through the
 * ListenerRegistrar methods. Every loan-data emission is saved and pushed to the fragments.
 * Pressing calculate reads the selected page's request, reports statistics and opens
 * MortgageChecklistActivity only when the request is valid.
 */
package com.android.calculator2.activity.unit.mortgage

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.android.calculator2.activity.BaseActivity
import com.android.calculator2.activity.MoreFuncActivity
import com.android.calculator2.data.mortgage.model.network.HouseLoanData
import com.coloros.calculator.R
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.seekbar.COUISeekBar
import com.garberex.appcompat.snackbar.COUISnackBar
import com.garberex.appcompat.tablayout.COUITab
import com.garberex.appcompat.tablayout.COUITabLayout
import com.garberex.appcompat.tablayout.COUITabLayoutMediator
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.garberex.appcompat.viewpager.adapter.COUIFragmentStateAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson

import java.util.HashMap
import java.util.Locale
import java.util.UUID

import app.calculator.util.CalculatorUtils
import app.calculator.util.DensityUtils
import app.calculator.util.DisplayCutoutHelper
import app.calculator.util.LayoutUtils
import app.calculator.util.LogUtils
import app.calculator.util.NetworkUtils
import app.calculator.util.FeatureFlags
import app.calculator.util.StatisticsUtils2
import app.calculator.util.ZoomTransparencySettings
import app.format.KeyboardUtils
import app.format.DataCleaner
import app.format.applyRtlLayout
import app.format.normalizeDecimalString
import app.keyboard.ActivityKeyboardProxy
import app.keyboard.CallbackRegistry
import app.loan.portfolio.CalculationMethod
import app.loan.portfolio.MortgageBusinessRequest
import app.loan.portfolio.MortgagePortfolioRequest
import app.loan.portfolio.MortgageProvidentFundRequest
import app.loan.portfolio.RateType
import app.mortgage.CalculatorType as FragmentType
import app.mortgage.InputDialogHelper
import app.mortgage.MortgageBusinessFragment
import app.mortgage.MortgagePortfolioFragment
import app.mortgage.MortgageProvidentFundFragment
import app.mortgage2.LoanCalculator
import app.mortgage2.MortgageConvertViewModel
import app.mortgage2.MortgageViewModelFactory

class MortgageConvertActivity : BaseActivity(), CallbackRegistry.ListenerRegistrar {

    companion object {
        /**
         * Decides whether the screen may stay open. In flash-card zoom, layout modes 1 and 2
         * always fail. Otherwise the window passes if its cached height reaches the pixel
         * threshold that DensityUtils.dpToPx returns for 550, or if the activity is in
         * multi-window mode.
         */
        fun isWindowSizeAvailable(activity: Activity): Boolean {
            val activityHeight: Int = CalculatorUtils.cacheActivityHeight(activity)
            val isFlashCard: Boolean = CalculatorUtils.isFlashCardZoom(activity)
            if (isFlashCard) {
                val mode: Int = LayoutUtils.getLayoutMode(activity)
                if (mode == 1 || mode == 2) {
                    return false
                }
            }
            // For example, with a threshold of 1100 px, a 1000 px tall window passes only in
            // multi-window mode, while a 1200 px window always passes.
            return activityHeight >= DensityUtils.dpToPx(activity, 550f) || activity.isInMultiWindowMode()
        }
    }

    /**
     * One shared Runnable instance is kept so the delayed postDelayed call and removeCallbacks in
     * the seek-bar listener refer to the same object; removeCallbacks only removes a callback
     * posted with that exact instance.
     */
    val hideSeekBarRunnable: Runnable = Runnable { this.hideSeekBarAndShowToolbar() }
    private var contentView: View? = null
    private var snackBar: COUISnackBar? = null
    private var rateUpdateTextView: TextView? = null
    private var rateContent: LinearLayout? = null
    private var tabView: View? = null
    private var appBarLayout: AppBarLayout? = null
    private var toolbar: COUIToolbar? = null
    private var tabLayout: COUITabLayout? = null
    private var seekBarContainer: LinearLayout? = null
    private var seekBar: COUISeekBar? = null
    private var viewPager: COUIViewPager2? = null
    private var calculateButton: COUIButton? = null
    private var parentView: ConstraintLayout? = null
    /**
     * Page index last reported by onPageSelected. onSubmitClicked reads it to choose which
     * fragment's request to send, and it is written into the intent as loanType.
     */
    private var currentPosition: Int = 0
    /**
     * Last insets that padded the root view, kept so identical repeated insets do not reapply
     * padding.
     */
    private var lastInsets: WindowInsetsCompat? = null
    private var logoLayout: ConstraintLayout? = null
    /**
     * True while the soft keyboard (IME) is reported visible by the last insets pass; only
     * onApplyInsets writes it.
     */
    var insetsApplied: Boolean = false
        private set
    private var tabNames: Array<String>? = null
    private var tabMediator: COUITabLayoutMediator? = null
    private var pagerAdapter: COUIFragmentStateAdapter? = null
    private var businessFragment: MortgageBusinessFragment? = null
    private var portfolioFragment: MortgagePortfolioFragment? = null
    private var zoomMenuItem: MenuItem? = null
    private var providentFundFragment: MortgageProvidentFundFragment? = null
    /**
     * Every view holder bound by the pager adapter is appended here, so onDestroy can hand each
     * one back to the adapter's onViewRecycled.
     */
    private val fragmentViewHolders: ArrayList<COUIFragmentStateAdapter.FragmentViewHolder>
    var viewModel: MortgageConvertViewModel? = null
        private set
    /**
     * Created at the end of initLayout and cleared in onDestroy. The ListenerRegistrar methods,
     * the pager callbacks and the touch routing all use safe calls on it, so they do nothing while
     * it is null.
     */
    private var touchHandler: CallbackRegistry? = null

    init {
        fragmentViewHolders = ArrayList()
    }

    /**
     * Publishes keyboard visibility, the system-bar insets and the keyboard's bottom inset to the
     * registry's state listeners, then returns the insets unchanged so they keep propagating.
     */
    private fun onApplyInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        this.insetsApplied = insets.isVisible(WindowInsetsCompat.Type.ime())
        val navigationBarsInsets: Insets = insets.getInsets(WindowInsetsCompat.Type.ime())
        val bottomInset: Int = navigationBarsInsets.bottom
        val displayCutoutInsets: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        this.touchHandler?.dispatchStateChanged(this.insetsApplied, displayCutoutInsets, bottomInset)
        // Padding is applied only on cutout-capable devices and only when the insets changed. Top
        // padding stays 0 because updateTabPadding adds the status bar height to the tab view
        // instead.
        if (DisplayCutoutHelper.isCutoutSupported() && this.lastInsets != insets) {
            this.lastInsets = insets
            view.setPadding(displayCutoutInsets.left, 0, displayCutoutInsets.right, displayCutoutInsets.bottom)
        }
        return insets
    }

    fun setupInsetsListener(view: View?) {
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
                this.onApplyInsets(v, insets)
            }
        }
    }

    /**
     * Restores the normal toolbar state: the toolbar is shown, the zoom item follows the stored
     * zoom-transparency setting, the window alpha is reapplied and the seek bar is hidden.
     */
    private fun updateToolbarState() {
        val toolbar2 = this.toolbar
        toolbar2?.setVisibility(View.VISIBLE)
        // Before initViews has run the seek bar container is still null, so only the toolbar
        // visibility is applied.
        if (this.seekBarContainer == null) {
            return
        }
        if (this.zoomMenuItem != null) {
            val needZoom: Boolean = ZoomTransparencySettings.needZoomTransparencyIcon(this)
            this.zoomMenuItem?.setVisible(needZoom)
        }
        updateWindowAlpha()
        val container = this.seekBarContainer
        container?.setVisibility(View.GONE)
    }

    private fun finishIfWindowTooSmall() {
        if (!isWindowSizeAvailable(this)) {
            LogUtils.debug("MortgageConvertActivity", "finish because of window size is not available.")
            finish()
        }
    }

    fun openNetworkSettings(view: View?) {
        NetworkUtils.showWirelessSettings(this)
    }

    /**
     * Runs the action on the pager fragment at the given position only when it implements
     * InputDialogHelper and is added and not detached. Otherwise it leaves a ready flag in the
     * view model for the fragment to pick up later.
     */
    fun invokeFragmentAction(
        position: Int,
        clazz: Class<*>,
        action: (InputDialogHelper) -> Unit
    ) {
        val fragment = this.pagerAdapter?.getFragmentWithPosition(position)
        val inputFragment: InputDialogHelper? = if (fragment is InputDialogHelper) fragment else null
        val isValid: Boolean = inputFragment != null && inputFragment.isAdded() && !inputFragment.isDetached()

        if (isValid && inputFragment != null) {
            action.invoke(inputFragment)
        } else {
            // 片段尚未添加时改为在 ViewModel 中记录标记
            when (position) {
                // Only positions 0 and 2 record a flag; for any other position an unavailable
                // fragment is simply skipped.
                0 -> { viewModel?.businessReady = true }
                2 -> { viewModel?.providentReady = true }
            }
        }
    }

    /**
     * Top padding of the tab view is the status bar height plus tab_padding_top, and window mode
     * type 7 removes the tab padding again. For example, a status bar of 80 px and a tab padding
     * of 24 px give 104 px, or 80 px in mode 7.
     */
    private fun updateTabPadding() {
        val r: Resources = resources
        val tabPadding: Int = r.getDimensionPixelOffset(R.dimen.tab_padding_top)
        var totalPadding: Int = CalculatorUtils.getStatusBarHeight(this) + tabPadding

        val windowModeType: Int = CalculatorUtils.getWindowModeType(this)
        if (windowModeType == 7 || windowModeType == 7) {
            totalPadding -= r.getDimensionPixelOffset(R.dimen.tab_padding_top)
        }

        this.tabView?.setVisibility(View.VISIBLE)
        this.tabView?.setPadding(0, totalPadding, 0, 0)
    }

    /**
     * Builds the checklist intent from the selected page's request. Statistics are reported
     * whatever the validation result, but the activity is started only for a valid request.
     */
    private fun onSubmitClicked(view: View?) {
        var businessLoanData: MortgageBusinessRequest? = null
        var portfolioLoanData: MortgagePortfolioRequest? = null
        var providentLoanData: MortgageProvidentFundRequest? = null

        // Re-reads the fragment instances from the adapter so the getters below query the
        // fragments the pager actually holds, not only those constructed in initViewPager.
        this.refreshFragmentReferences()
        val intent = Intent(this, MortgageChecklistActivity::class.java)
        intent.putExtra("loanType", currentPosition)

        LogUtils.debug("MortgageConvertActivity_mBtn", "mCurrentPosition:$currentPosition")
        var isValid = false

        // Page 0 is the business loan, page 1 the provident fund, and any other index the combined
        // loan, matching the order used by createFragment.
        when (currentPosition) {
            0 -> {
                LogUtils.debug("MortgageConvertActivity", "点击 fragment1（A1）:" + System.identityHashCode(this.businessFragment))
                LogUtils.debug("MortgageConvertActivity_mBtn", "fragmentBusiness:" + this.businessFragment + "  submitData：" + this.businessFragment?.getLoanDataModel())
                businessLoanData = this.businessFragment?.getLoanDataModel()
                intent.putExtra("submitData", businessLoanData)
                isValid = businessLoanData?.isValid() == true
                LogUtils.debug("MortgageConvertActivity", "埋点数据 商业贷款")
                // The click event and the detailed parameters are both sent before isValid is
                // checked, so taps with incomplete input are also counted.
                StatisticsUtils2.reportMortgageCalculator(this, "mortgage_business_clicks")
                val uuid = UUID.randomUUID()
                trackBusinessLoan(businessLoanData, uuid)
            }
            1 -> {
                providentLoanData = this.providentFundFragment?.getInputModel()
                intent.putExtra("submitData", providentLoanData)
                isValid = providentLoanData?.isValid() == true
                LogUtils.debug("MortgageConvertActivity", " 埋点数据 公积金贷款 ")
                StatisticsUtils2.reportMortgageCalculator(this, "mortgage_provident_clicks")
                val uuid = UUID.randomUUID()
                trackProvidentFund(providentLoanData, uuid)
            }
            else -> {
                LogUtils.debug("MortgageConvertActivity_mBtn", "fragmentPortfolio:" + this.portfolioFragment + "  submitData：" + this.portfolioFragment?.getLoanInfoRequest())
                portfolioLoanData = this.portfolioFragment?.getLoanInfoRequest()
                intent.putExtra("submitData", portfolioLoanData)
                isValid = portfolioLoanData?.isValid() == true
                LogUtils.debug("MortgageConvertActivity", " 埋点数据 组合贷款")
                StatisticsUtils2.reportMortgageCalculator(this, "mortgage_combined_clicks")
                val uuid = UUID.randomUUID()
                // A combined loan produces two detail events, type 3 and type 4, that share one
                // UUID so they can be linked as a single submission.
                trackLoan(portfolioLoanData, "3", uuid)
                trackLoan(portfolioLoanData, "4", uuid)
            }
        }

        // An invalid or missing request leaves the user on this screen; the intent is discarded.
        if (!isValid) {
            return
        }

        startActivity(intent)
    }

    /**
     * Starts the seek bar at the stored zoom-transparency size. Each progress change is persisted
     * and converted to an alpha that is applied at once.
     */
    private fun initSeekBar() {
        this.seekBar?.setProgress(ZoomTransparencySettings.getZoomTransparencySize(this))
        this.seekBar?.setOnSeekBarChangeListener(object : COUISeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
                val alpha: Float = ZoomTransparencySettings.sizeToAlpha(progress)
                ZoomTransparencySettings.setZoomTransparencySize(this@MortgageConvertActivity, progress)
                this@MortgageConvertActivity.applyZoomAlpha(alpha, this@MortgageConvertActivity.seekBar)
            }

            override fun onStartTrackingTouch(seekBar: COUISeekBar) {
                // Cancels the pending auto-hide while the user drags, so the bar does not
                // disappear under their finger.
                this@MortgageConvertActivity.seekBarContainer?.removeCallbacks(this@MortgageConvertActivity.hideSeekBarRunnable)
            }

            override fun onStopTrackingTouch(seekBar: COUISeekBar) {
                // Releasing the thumb hides the bar immediately rather than waiting for the
                // delayed runnable.
                this@MortgageConvertActivity.seekBarContainer?.setVisibility(View.GONE)
                this@MortgageConvertActivity.toolbar?.setVisibility(View.VISIBLE)
            }
        })
    }

    /**
     * The observer is bound to this activity's lifecycle, so emissions are delivered only while it
     * is started. It needs viewModel to be assigned first; with a null viewModel nothing is
     * observed.
     */
    private fun observeLoanData() {
        viewModel?.houseLoanData?.observe(this, object : Observer<HouseLoanData?> {
            override fun onChanged(loanData: HouseLoanData?) {
                this@MortgageConvertActivity.handleLoanData(loanData)
            }
        })
    }

    /**
     * Each new loan data value is persisted before the fragments are refreshed, so they can read
     * the saved copy.
     */
    private fun handleLoanData(loanData: HouseLoanData?) {
        saveLoanData(loanData)
        refreshAllFragments()
    }

    /**
     * Wires the zoom menu item. A tap swaps the toolbar for the seek bar and schedules
     * hideSeekBarRunnable to swap them back after 2000 ms unless a drag cancels it.
     */
    private fun setupZoomMenu() {
        updateToolbarState()
        initSeekBar()
        zoomMenuItem?.setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener { item: MenuItem ->
            val toolbar2 = toolbar
            toolbar2?.setVisibility(View.GONE)
            val container = seekBarContainer
            container?.setVisibility(View.VISIBLE)
            seekBar?.setEnabled(true)
            seekBar?.setVisibility(View.VISIBLE)
            seekBarContainer?.postDelayed(hideSeekBarRunnable, 2000)
            // Returning false leaves the click unconsumed, so the menu framework still passes it
            // on to onOptionsItemSelected.
            false
        })
    }

    /**
     * Looks up all views and builds the pager, tabs and listeners. It must run after the content
     * view is set and after viewModel exists, as initLayout arranges.
     */
    private fun initViews() {
        this.tabView = findViewById<View?>(R.id.tabView)
        this.appBarLayout = findViewById<AppBarLayout?>(R.id.abl)
        this.toolbar = findViewById<COUIToolbar?>(R.id.toolbar)
        this.tabLayout = findViewById<COUITabLayout?>(R.id.tab_layout)
        this.seekBarContainer = findViewById<LinearLayout?>(R.id.ll_seek_bar_default)
        this.seekBar = findViewById<COUISeekBar?>(R.id.seek_bar_default)
        this.viewPager = findViewById<COUIViewPager2?>(R.id.viewpager)
        val button: COUIButton? = findViewById<COUIButton?>(R.id.coui_btn)
        this.calculateButton = button
        // The calculate button starts disabled; fragments enable it through
        // setCalculateButtonEnabled once their input allows.
        button?.setEnabled(false)
        this.logoLayout = findViewById<ConstraintLayout?>(R.id.cl_logo)
        this.rateContent = findViewById<LinearLayout?>(R.id.rate_content)
        initRateContent()
        this.tabLayout?.setTabMode(1)
        // tabNames must be loaded before initViewPager attaches the tab mediator, whose callback
        // setTabText reads it; with null names the tabs get no text.
        this.tabNames = resources.getStringArray(R.array.mortgage_convert_type_item)
        this.toolbar?.setTitle(getString(R.string.mortgage_calculator))
        setSupportActionBar(this.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        updateTabPadding()
        initViewPager()
        initPagerListeners()
        observeLoanData()
    }

    /**
     * Creates the three fragments and an adapter with stable item ids, attaches tabs to the pager,
     * and refreshes a page's result whenever its tab is selected.
     */
    private fun initViewPager() {
        this.businessFragment = MortgageBusinessFragment()
        this.providentFundFragment = MortgageProvidentFundFragment()
        this.portfolioFragment = MortgagePortfolioFragment()
        LogUtils.debug("MortgageConvertActivity_initViewpager", "fragmentBusiness:" + this.businessFragment + "  fragmentProvidentFund:" + this.providentFundFragment)
        this.pagerAdapter = object : COUIFragmentStateAdapter(this@MortgageConvertActivity) {
            // Stable ids, one per tab name; containsItem and getItemId must agree with this list,
            // because a FragmentStateAdapter that overrides getItemId also has to override
            // containsItem.
            private val itemIds: List<Long>

            override fun containsItem(itemId: Long): Boolean {
                return this.itemIds.contains(itemId)
            }

            // Returns the instances created above; a new one is built only if the field is null.
            // Every position from 2 upward maps to the portfolio fragment.
            override fun createFragment(position: Int): Fragment {
                LogUtils.debug("MortgageConvertActivity", "fragment1 createFragment")
                val result: Fragment
                when (position) {
                    0 -> result = this@MortgageConvertActivity.businessFragment ?: MortgageBusinessFragment()
                    1 -> result = this@MortgageConvertActivity.providentFundFragment ?: MortgageProvidentFundFragment()
                    2 -> result = this@MortgageConvertActivity.portfolioFragment ?: MortgagePortfolioFragment()
                    else -> result = this@MortgageConvertActivity.portfolioFragment ?: MortgagePortfolioFragment()
                }
                return result
            }

            override fun getItemCount(): Int {
                return this.itemIds.size
            }

            override fun getItemId(position: Int): Long {
                return this.itemIds[position]
            }

            // Records every bound holder before the normal binding so onDestroy can recycle it
            // later.
            override fun onBindViewHolder(
                holder: COUIFragmentStateAdapter.FragmentViewHolder,
                position: Int,
                payloads: MutableList<Any>
            ) {
                this@MortgageConvertActivity.fragmentViewHolders.add(holder)
                super.onBindViewHolder(holder, position, payloads)
            }

            // Ids are the current nanoTime plus the index. For three tab names and a nanoTime of
            // 5000 they are 5000, 5001 and 5002, so a later adapter built by another initLayout
            // call gets ids the old one does not contain.
            init {
                val itemIds: MutableList<Long> = ArrayList<Long>()
                for (index in this@MortgageConvertActivity.resources
                    .getStringArray(R.array.mortgage_convert_type_item).indices
                ) {
                    itemIds.add(System.nanoTime() + index)
                }
                this.itemIds = itemIds
            }
        }
        this.pagerAdapter?.registerAdapterDataObserver(ItemRangeObserver())

        // ViewPager2's first child is its internal RecyclerView; turning off its nested scrolling
        // keeps page swipes from taking part in nested scrolling with the app bar.
        this.viewPager?.getChildAt(0)?.let { it.setNestedScrollingEnabled(false) }
        // Keeps one page on each side of the current page alive, so with three pages the middle
        // page keeps both neighbors created.
        this.viewPager?.setOffscreenPageLimit(1)
        this.viewPager?.setAdapter(this.pagerAdapter)

        // Tabs are linked to pages only when both views exist; otherwise no mediator is kept.
        if (this.tabLayout == null || this.viewPager == null) {
            this.tabMediator = null
        } else {
            val tabLayout1: COUITabLayout = this.tabLayout!!
            val viewPager1: COUIViewPager2? = this.viewPager
            this.tabMediator =
                COUITabLayoutMediator(tabLayout1, viewPager1!!
                ) { tab: COUITab, position: Int -> this.setTabText(tab, position) }
            val realTabLayoutMediator: COUITabLayoutMediator? = this.tabMediator
            realTabLayoutMediator?.attach()
        }

        val tabSelectedListener = object : COUITabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: COUITab?) {
            }

            override fun onTabSelected(tab: COUITab?) {
                val position: Int? = tab?.getPosition()

                // A null tab position matches no branch and falls to else, refreshing the
                // portfolio fragment.
                when (position) {
                    0 -> {
                        businessFragment?.refreshResult()
                    }
                    1 -> {
                        providentFundFragment?.refreshResult()
                    }
                    else -> {
                        portfolioFragment?.refreshResult()
                    }
                }
            }

            override fun onTabUnselected(tab: COUITab?) {
            }
        }
        this.tabLayout?.addOnTabSelectedListener(tabSelectedListener)
    }

    /**
     * Item count equals the tab-name array length, so position always indexes inside names.
     */
    private fun setTabText(tab: COUITab, position: Int) {
        val names = tabNames
        if (names != null) {
            tab.setText(names[position])
        }
    }

    /**
     * Does nothing if the bar is already hidden, so a delayed run after the user closed the bar
     * does not touch the toolbar.
     */
    private fun hideSeekBarAndShowToolbar() {
        val container = this.seekBarContainer
        if (container == null || container.getVisibility() == View.GONE) {
            return
        }
        this.seekBarContainer?.setVisibility(View.GONE)
        this.toolbar?.setVisibility(View.VISIBLE)
    }

    /**
     * Type "3" sends the combined-loan event; any other value, including null, sends the
     * combined-rate event.
     */
    fun trackLoan(portfolioLoanData: MortgagePortfolioRequest?, type: String?, uuid: UUID?) {
        if (type == "3") {
            trackCombinedLoan(portfolioLoanData, uuid)
        } else {
            trackCombinedRate(portfolioLoanData, uuid)
        }
    }

    /**
     * Serializes the loan data with Gson and hands the JSON to DataCleaner; a null value is not
     * saved.
     */
    fun saveLoanData(loanData: HouseLoanData?) {
        if (loanData != null) {
            DataCleaner.saveData(this, Gson().toJson(loanData))
        }
    }

    /**
     * With no selected tab (position -1) or a null tab layout, no branch matches and the value
     * from any fragment is applied.
     */
    fun setCalculateButtonEnabled(enabled: Boolean, fragmentType: FragmentType) {
        val position: Int? = this.tabLayout?.getSelectedTabPosition()
        // 仅当前选中页对应的片段可以更新按钮状态
        when (position) {
            0 -> if (fragmentType != FragmentType.BUSINESS) return
            1 -> if (fragmentType != FragmentType.FUND) return
            2 -> if (fragmentType != FragmentType.PORTFOLIO) return
        }
        this.calculateButton?.setEnabled(enabled)
    }

    fun setSystemBarsVisible(visible: Boolean) {
        val controller: WindowInsetsController? = this.getWindow().getInsetsController()
        if (visible) {
            controller?.show(WindowInsets.Type.systemBars())
        } else {
            controller?.hide(WindowInsets.Type.systemBars())
        }
    }

    /**
     * Handles a touch while an EditText has focus. A tap on a tab other than the selected one ends
     * editing here; a tap on a toolbar image button keeps the focus; all other touches go to the
     * registry's touch listeners.
     */
    fun handleTouchOutside(isTargetFocused: Boolean, event: MotionEvent, focusedEditText: EditText) {
        if (ActivityKeyboardProxy.isTouchInAnyView(arrayOf(this.tabLayout), event)) {
            val position: Int? = this.tabLayout?.getSelectedTabPosition()
            LogUtils.debug("当前position", ":$position")
            // When no tab is selected (-1), or the tab layout is missing, the first tab's view is
            // used for the comparison.
            val currentTab: COUITab? = this.tabLayout?.getTabAt(if (position == null || position == -1) 0 else position)
            val tabItemView = currentTab?.getView()
            // The touch is inside the tab layout but outside the current tab's view, so the user
            // is switching pages. Editing is paused, the keyboard is hidden and the field is
            // cleared of focus before the pager moves.
            if (tabItemView != null && !ActivityKeyboardProxy.isTouchInAnyView(arrayOf(tabItemView), event)) {
                val isInit = this.touchHandler == null
                LogUtils.debug("MortgageConvertActivity", "点击tab其他项:$isInit")
                this.touchHandler?.dispatchPause()
                KeyboardUtils.hideKeyboard(this)
                focusedEditText.clearFocus()
                // The field's text is rewritten in normalized decimal form, so a half-typed number
                // is tidied before the page changes.
                focusedEditText.setText(normalizeDecimalString(focusedEditText.getText().toString()))
                return
            }
        } else {
            // Touches on the toolbar's image buttons, which include the navigation button, return
            // early so the focused field is not cleared by the registry.
            val toolbarGroup: ViewGroup? = this.toolbar
            if (toolbarGroup != null) {
                for (index in 0 until toolbarGroup.getChildCount()) {
                    val child: View? = toolbarGroup.getChildAt(index)
                    if (child is ImageButton && ActivityKeyboardProxy.isTouchInAnyView(arrayOf(child), event)) {
                        LogUtils.debug("MortgageConvertActivity", "点击返回，不手动失去焦点")
                        return
                    }
                }
            }
        }
        // A RegistryException from a listener is logged and swallowed so touch dispatch continues.
        try {
            this.touchHandler?.dispatchTouch(isTargetFocused, event)
        } catch (e: CallbackRegistry.RegistryException) {
            Log.e("MortgageConvertActivity", "touchHandling err:: " + e.message)
        }
    }

    /**
     * Re-reads the three fragments from the adapter when it holds exactly three items. A position
     * whose fragment is missing or of another type keeps the previous reference.
     */
    fun refreshFragmentReferences() {
        val adapter = pagerAdapter ?: return
        if (adapter.getItemCount() == 3) {
            (adapter.getFragmentWithPosition(0) as? MortgageBusinessFragment)?.let {
                businessFragment = it
            }
            (adapter.getFragmentWithPosition(1) as? MortgageProvidentFundFragment)?.let {
                providentFundFragment = it
            }
            (adapter.getFragmentWithPosition(2) as? MortgagePortfolioFragment)?.let {
                portfolioFragment = it
            }
        }
    }

    /**
     * Builds the whole screen. The order matters: the content view and insets listener come first,
     * then the view model, then data loading, and then initViews, which observes the view model.
     * Running it again on a locale change rebuilds the views, fragments and adapter from scratch.
     */
    fun initLayout() {
        this.contentView = layoutInflater.inflate(R.layout.activity_mortgage_convert, null as ViewGroup?, false)
        setContentView(this.contentView)
        this.parentView = findViewById<ConstraintLayout>(R.id.parentView)
        DisplayCutoutHelper.enableShortEdges(window)
        setupInsetsListener(this.parentView)
        applyRtlLayout(this)
        val calculator: LoanCalculator = LoanCalculator()
        viewModel = ViewModelProvider(this, MortgageViewModelFactory(calculator))[MortgageConvertViewModel::class.java]
        // Online, fresh data is fetched and the view model loads loan data; offline, cached data
        // is used if present, and only when there is no cache is the network error shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            DataCleaner.fetchData(this)
            viewModel?.loadHouseLoanData(this)
        } else if (DataCleaner.getCachedData(this) == null) {
            showNetworkError()
        } else {
            DataCleaner.useCachedData(this)
        }
        initViews()
        updateLogoVisibility()
        // The registry is created after the views exist; listener registrations and dispatches
        // made before this point are skipped by the safe calls.
        this.touchHandler = CallbackRegistry.create()
        StatisticsUtils2.reportMortgageCalculator(this, "mortgage_open_numbers")
    }

    /**
     * Shows the no-network message in the rate-status text, if that view exists, and in a snackbar
     * given a 5000 duration whose action opens the wireless settings.
     */
    fun showNetworkError() {
        val message = getString(R.string.no_network_connect)
        val btnText = getString(R.string.setting)
        this.rateUpdateTextView?.setText(getResources().getText(R.string.no_network_connect))

        this.snackBar = COUISnackBar.make(getWindow().getDecorView(), message, 5000)
        this.snackBar?.setOnAction(btnText, View.OnClickListener { view: View? -> this.openNetworkSettings(view) })
        this.snackBar?.show()
    }

    /**
     * Routes every touch on the screen. A touch-down on the enabled calculate button goes straight
     * through. A touch-down on the disabled button is swallowed when the registry reports a
     * focused target. Down and up events with an attached EditText in focus first pass through
     * handleTouchOutside.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val button: View? = this.calculateButton
        var isTargetFocused = false
        try {
            // For a touch-down on the disabled button the registry is asked whether an input
            // target holds focus; that answer later decides whether the event is consumed.
            if (ev.getAction() == MotionEvent.ACTION_DOWN &&
                ActivityKeyboardProxy.isTouchInView(button, ev) &&
                button != null &&
                !button.isEnabled()
            ) {
                isTargetFocused = this.touchHandler?.hasFocusedTarget() == true
            } else if (ev.getAction() == MotionEvent.ACTION_DOWN &&
                ActivityKeyboardProxy.isTouchInView(this.calculateButton, ev) &&
                this.calculateButton != null &&
                this.calculateButton?.isEnabled() == true
            ) {
                // A touch-down on the enabled button skips focus handling, so the click arrives
                // while the field still has focus and its value.
                return super.dispatchTouchEvent(ev)
            }
        } catch (e: CallbackRegistry.RegistryException) {
            Log.e("MortgageConvertActivity", "dispatchTouchEvent err:: " + e.message)
        }

        // Only down and up events are checked, and only when the focused view is an EditText that
        // is still attached to a window and a parent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP) {
            val focusedView = getCurrentFocus()
            if (focusedView != null &&
                focusedView.getWindowToken() != null &&
                focusedView.getParent() != null &&
                (focusedView is EditText)
            ) {
                handleTouchOutside(isTargetFocused, ev, focusedView)
            }
        }
        // Consuming the event keeps the disabled button from seeing the press while a field is
        // being edited.
        if (isTargetFocused) {
            return true
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Each registrar method forwards to the registry; a call made while the registry is null is
     * dropped.
     */
    override fun addStateListener(listener: CallbackRegistry.StateListener) {
        this.touchHandler?.addStateListener(listener)
    }

    override fun addTouchListener(listener: CallbackRegistry.TouchListener) {
        this.touchHandler?.addTouchListener(listener)
    }

    override fun addLifecycleListener(listener: CallbackRegistry.LifecycleListener) {
        this.touchHandler?.addLifecycleListener(listener)
    }

    override fun addFocusChecker(listener: CallbackRegistry.FocusChecker) {
        this.touchHandler?.addFocusChecker(listener)
    }

    /**
     * Pushes new rate data to all three pages, and only when the adapter holds exactly three
     * items. Page 0 first reloads its preferences, then every page updates its rate preference and
     * recomputes its result.
     */
    fun refreshAllFragments() {
        val adapter = pagerAdapter ?: return
        if (adapter.getItemCount() != 3) return

        invokeFragmentAction(0, MortgageBusinessFragment::class.java) { fragment ->
            (fragment as MortgageBusinessFragment).refreshPreferences()
        }

        // Each position goes through invokeFragmentAction, so a page that is not yet attached gets
        // a ready flag where that method records one instead of the call.
        listOf(
            0 to MortgagePortfolioFragment::class.java,
            1 to MortgageProvidentFundFragment::class.java,
            2 to MortgagePortfolioFragment::class.java
        ).forEach { (position, clazz) ->
            invokeFragmentAction(position, clazz) { fragment ->
                fragment.updateRatePreference()
                fragment.refreshResult()
            }
        }
    }

    /**
     * Pauses the registry while the user drags the pager and resumes it when scrolling settles to
     * idle. It also tracks the selected page and wires the calculate button to onSubmitClicked.
     */
    fun initPagerListeners() {
        this.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                // ViewPager2 scroll state 0 is idle and 1 is dragging; state 2, settling, neither
                // pauses nor resumes.
                if (state != 0) {
                    if (state == 1) {
                        touchHandler?.dispatchPause()
                    }
                } else {
                    touchHandler?.dispatchResume()
                }

                super.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Kept in step with the pager so the submit handler reads the page the user is
                // viewing.
                currentPosition = position
            }
        })

        val calculateButton = this.calculateButton
        calculateButton?.setOnClickListener(View.OnClickListener { view: View ->
            this.onSubmitClicked(view)
        })
    }

    /**
     * Inflates one of three rate-status layouts into rateContent. Flash-card zoom uses the zoom
     * layout; otherwise the split-screen test below chooses the multi layout unless the pocket
     * full-screen state is reported, which forces the default layout.
     */
    fun initRateContent() {
        val isFolded = CalculatorUtils.isFlashCardZoom(this)

        val infalater =
            getSystemService("layout_inflater") as LayoutInflater

        if (isFolded) {
            infalater.inflate(R.layout.currency_convert_zoom, rateContent, true)
        } else {
            val windowModeType = CalculatorUtils.getWindowModeType(this)
            val isSmallScreenTablet = !CalculatorUtils.isTablet(this) &&
                    windowModeType == 0 &&
                    !CalculatorUtils.isLargeScreenFolded(this)
            // && binds tighter than ||, so this reads (multi-window and mode not 3 or 4) or
            // isSmallScreenTablet. For example, a non-tablet in window mode 0 that is not
            // large-screen folded counts as split screen even outside multi-window mode.
            val isSplitScreen = isInMultiWindowMode() &&
                    windowModeType != 3 &&
                    windowModeType != 4 || isSmallScreenTablet
            val isPocketFullScreen = CalculatorUtils.isPocketFullScreen(this)

            if (isSplitScreen && !isPocketFullScreen) {
                infalater.inflate(R.layout.currency_convert_multi, rateContent, true)
            } else {
                infalater.inflate(R.layout.currency_convert_default, rateContent, true)
            }
        }

        // Looked up only after the inflation, because the view lives in the layout just added.
        rateUpdateTextView = findViewById(R.id.rate_update_text_view)

        val refreshView = findViewById<ImageView>(R.id.refresh_icon)
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        refreshView?.visibility = View.INVISIBLE
    }

    /**
     * Rebuilds the screen only when the first locale changes, then re-evaluates toolbar state,
     * window size, system bars and logo for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val configuration: Configuration = getResources().getConfiguration()
        // newConfig is compared with the resources' current configuration, so a change that leaves
        // the first locale the same does not trigger a rebuild.
        if (newConfig.locales[0] != configuration.locales[0]) {
            initLayout()
        }

        this.updateToolbarState()
        this.finishIfWindowTooSmall()
        this.updateSystemBars()
        this.updateLogoVisibility()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
    }

    /**
     * When the system alpha adjust flag is on, no menu is created and the seek bar stays hidden.
     * Otherwise the zoom menu is inflated and wired; setupZoomMenu needs zoomMenuItem to be set
     * first.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (FeatureFlags.systemAlphaAdjustState) {
            this.seekBarContainer?.visibility = View.GONE
            return false
        } else {
            this.menuInflater.inflate(R.menu.zoom_setting_menu, menu)

            this.zoomMenuItem = menu?.findItem(R.id.item_zoom_transparency)
            this.setupZoomMenu()
            return true
        }
    }

    /**
     * Gives every recorded holder back to the adapter, drops the fragment references and the
     * registry, and removes the insets listener before the superclass tears the activity down.
     */
    override fun onDestroy() {
        for (holder in fragmentViewHolders) {
            pagerAdapter?.onViewRecycled(holder)
        }

        this.viewPager?.isSaveFromParentEnabled()
        this.businessFragment = null
        this.portfolioFragment = null
        this.providentFundFragment = null
        // Listeners are cleared before the reference is dropped, so fragments holding the registry
        // stop receiving callbacks.
        this.touchHandler?.clearAll()
        this.touchHandler = null

        fragmentViewHolders.clear()
        val rootView = this.parentView
        rootView?.setOnApplyWindowInsetsListener(null)
        super.onDestroy()
    }

    /**
     * Tab padding and system-bar visibility both depend on the window mode, so they are recomputed
     * when multi-window mode changes.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        this.updateTabPadding()
        updateSystemBars()
        super.onMultiWindowModeChanged(isInMultiWindowMode)
    }

    /**
     * The home (up) button closes the screen; the item is still passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Reapplies the window alpha when the activity returns from the stopped state.
     */
    override fun onRestart() {
        super.onRestart()
        this.updateWindowAlpha()
    }

    /**
     * Closes the screen when the default language is not in MoreFuncActivity.mortgageLocales or
     * when the window is too small; both checks run, so finish can be called twice.
     */
    override fun onStart() {
        super.onStart()

        val currentLocale = Locale.getDefault().language
        if (!MoreFuncActivity.mortgageLocales.contains(currentLocale)) {
            finish()
        }
        finishIfWindowTooSmall()
    }

    /**
     * Reports the business part of a combined loan. Each value is "code,uuid"; for example, 30
     * business years and UUID u give mort_years "30,u", and null data gives "null,u".
     * caculator_type is 1 only for TOTAL_LOAN_AMOUNT, and base_rate is 1 only for LPR.
     */
    fun trackCombinedLoan(portfolioLoanData: MortgagePortfolioRequest?, uuid: UUID?) {
        val paras = HashMap<String, String>()
        paras.put(
            "type", "3," + uuid
        )

        val method: CalculationMethod? = portfolioLoanData?.calculationMethod
        if (method === CalculationMethod.TOTAL_LOAN_AMOUNT) {
            paras.put("caculator_type", "1," + uuid)
        } else {
            paras.put("caculator_type", "2," + uuid)
        }

        paras.put(
            "mort_years",
            portfolioLoanData?.businessNumberOfLoanYears.toString() + "," + uuid
        )

        val rate: RateType? = portfolioLoanData?.businessInterestRateStandard
        if (rate === RateType.LPR) {
            paras.put(
                "base_rate",
                "1," + uuid
            )
        } else {
            paras.put(
                "base_rate",
                "2," + uuid
            )
        }

        paras.put("cnt", "1," + uuid)
        LogUtils.debug("onStartCalculator", "paras: " + paras.toString())
        StatisticsUtils2.reportMortgageCalculatorWithMap(this, paras)
    }

    /**
     * Reports the provident part of a combined loan under type 4, with the provident years as
     * mort_years and a base_rate code that compares the provident rate with the portfolio
     * fragment's benchmark.
     */
    fun trackCombinedRate(portfolioLoanData: MortgagePortfolioRequest?, uuid: UUID?) {
        val paras = HashMap<String, String>()
        paras.put(
            "type", "4," + uuid
        )

        val method: CalculationMethod? = portfolioLoanData?.calculationMethod
        if (method === CalculationMethod.TOTAL_LOAN_AMOUNT) {
            paras.put("caculator_type", "1," + uuid)
        } else {
            paras.put("caculator_type", "2," + uuid)
        }
        paras.put(
            "mort_years",
            portfolioLoanData?.providentNumberOfLoanYears.toString() + "," + uuid
        )

        // The benchmark comes from the portfolio fragment held in this activity, for the provident
        // loan's year count.
        var baseRateKey: String? = null
        val repaymentMethod: String? = portfolioLoanData?.providentRepaymentMethod
        val providentRate: Double? = portfolioLoanData?.providentLoanInterestRate
        val numberOfYears: Int? = portfolioLoanData?.providentNumberOfLoanYears
        val providentStandardRate: Double? = this.portfolioFragment?.getBenchmarkRate(true, numberOfYears)

        // 利率与基准利率一致时为 3，否则为 4
        if (repaymentMethod == null) {
            if (providentRate == providentStandardRate) {
                baseRateKey = "3"
            } else {
                baseRateKey = "4"
            }
        } else {
            val scaledRate: Double? = providentRate?.div(repaymentMethod.toDouble())
            if (scaledRate == providentStandardRate) {
                baseRateKey = "3"
            } else {
                baseRateKey = "4"
            }
        }
        paras.put("base_rate", baseRateKey + "," + uuid)
        paras.put("cnt", "1," + uuid)
        LogUtils.debug("onStartCalculator", "paras: " + paras.toString())
        StatisticsUtils2.reportMortgageCalculatorWithMap(this, paras)
    }

    /**
     * 公积金贷款埋点
     */
    fun trackProvidentFund(providentLoanData: MortgageProvidentFundRequest?, uuid: UUID?) {
        // Each value carries the shared UUID after a comma, like the other tracking methods.
        val paras = HashMap<String, String>()
        paras.put(
            "type", "2," + uuid
        )

        val calculationMethod: CalculationMethod? = providentLoanData?.calculationMethod
        if (calculationMethod === CalculationMethod.TOTAL_LOAN_AMOUNT) {
            paras.put("caculator_type", "1," + uuid)
        } else {
            paras.put("caculator_type", "2," + uuid)
        }

        paras.put(
            "mort_years",
            providentLoanData?.numberOfLoanYears.toString() + "," + uuid
        )

        val repaymentMethod: String? = providentLoanData?.repaymentMethod
        val providentRate: Double? = providentLoanData?.loanInterestRate
        val years: Int? = providentLoanData?.numberOfLoanYears
        val providentBenchMarkRate: Double? = this.providentFundFragment?.getBenchmarkRate(true, years)
        var baseRateKey: String? = null

        // Same rule as the combined rate: the rate, divided by the parsed repaymentMethod when
        // that is present, is compared exactly with the provident fragment's benchmark. For
        // example, a rate of 3.1 with repaymentMethod "1" yields 3.1, giving "3" only if the
        // benchmark is exactly 3.1.
        if (repaymentMethod == null) {
            if (providentRate == providentBenchMarkRate) {
                baseRateKey = "3"
            } else {
                baseRateKey = "4"
            }
        } else {
            val providentRateFlow = providentRate?.div(repaymentMethod.toDouble())
            if (providentRateFlow == providentBenchMarkRate) {
                baseRateKey = "3"
            } else {
                baseRateKey = "4"
            }
        }

        paras.put("base_rate", baseRateKey + "," + uuid)
        paras.put("cnt", "1," + uuid)
        LogUtils.debug("onStartCalculator", "paras: " + paras.toString())
        StatisticsUtils2.reportMortgageCalculatorWithMap(this, paras)
    }

    /**
     * Reports a business loan under type 1. caculator_type is 1 only for TOTAL_LOAN_AMOUNT, and
     * base_rate is 1 for LPR and 2 otherwise, including when the data is null.
     */
    fun trackBusinessLoan(businessLoanData: MortgageBusinessRequest?, uuid: UUID?) {
        val paras = HashMap<String, String>()
        paras.put(
            "type", "1," + uuid
        )

        val method: CalculationMethod? = businessLoanData?.calculationMethod
        if (method === CalculationMethod.TOTAL_LOAN_AMOUNT) {
            paras.put("caculator_type", "1," + uuid)
        } else {
            paras.put("caculator_type", "2," + uuid)
        }

        paras.put(
            "mort_years",
            businessLoanData?.numberOfLoanYears.toString() + "," + uuid
        )

        val rate: RateType? = businessLoanData?.interestRateStandard
        if (rate === RateType.LPR) {
            paras.put(
                "base_rate",
                "1," + uuid
            )
        } else {
            paras.put(
                "base_rate",
                "2," + uuid
            )
        }

        paras.put("cnt", "1," + uuid)
        LogUtils.debug("onStartCalculator", "paras: " + paras.toString())
        StatisticsUtils2.reportMortgageCalculatorWithMap(this, paras)
    }

    /**
     * Flexible states 1 and 2 hide the status and navigation bars; any other state shows them.
     */
    fun updateSystemBars() {
        if (CalculatorUtils.getFlexibleState(this) == 1 ||
            CalculatorUtils.getFlexibleState(this) == 2
        ) {
            setSystemBarsVisible(false)
        } else {
            setSystemBarsVisible(true)
        }
    }

    /**
     * The logo is hidden on screens with compact height and shown on all others.
     */
    fun updateLogoVisibility() {
        logoLayout?.visibility = if (CalculatorUtils.isScreenHeightCompact(this)) View.GONE else View.VISIBLE
    }
}
