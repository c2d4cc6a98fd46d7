/*
 * Shows the checklist of mortgage results for one calculation type and fades a divider line in as
 * the list scrolls. The host calls setCalculateType before the view is created, because
 * onCreateView builds the adapter with that type and, when it is set, reads the loan request from
 * the activity's intent and has the view model calculate it. The view model's three result streams
 * all end in handleLoanResult, which keeps only results of this fragment's type. The divider's
 * alpha is the distance scrolled divided by alphaRangeOffset, clamped to 0..1.
 */
package app.mortgage

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils
import app.loan.portfolio.CalculateType
import app.loan.portfolio.MortgageBusinessRequest
import app.loan.portfolio.MortgagePortfolioRequest
import app.loan.portfolio.MortgageProvidentFundRequest
import app.loan.portfolio.MortgageResult
import app.mortgage.checklist.FadeItemAnimator
import app.mortgage.checklist.MortgageChecklistAdapter
import app.mortgage2.LoanCalculator
import app.mortgage2.MortgageConvertViewModel
import app.mortgage2.MortgageViewModelFactory
import app.calculator.util.DensityUtils
import com.android.calculator2.activity.unit.mortgage.MortgageChecklistActivity
import com.coloros.calculator.R
import androidx.core.content.ContextCompat

open class MortgageChecklistFragment : Fragment() {

    private var viewModel: MortgageConvertViewModel? = null
    var adapter: MortgageChecklistAdapter? = null
    var recyclerView: RecyclerView? = null
    var mActivity: MortgageChecklistActivity? = null
    private var calculateType: CalculateType? = null

    private var firstChildView: View? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Window y of the list's top edge; updateDividerAlpha measures it again while it is 0 or less.
     */
    private var dividerTop = 0
    private var dividerLine: View? = null
    /**
     * Reused on every scroll to read the first child's window position.
     */
    private val mChildLocationCache = intArrayOf(0, 0)

    /**
     * Pixels of scrolling over which the divider goes from hidden to fully shown; 0 when the host
     * is not a MortgageChecklistActivity.
     */
    private var alphaRangeOffset = 0

    private fun onScrollChanged(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Scroll reports of 0 or less leave the alpha as it is; the RecyclerView scroll listener
        // below covers the return to the top.
        if (scrollY > 0) {
            setDividerAlpha(scrollY.toFloat())
        }
    }

    /**
     * With alphaRangeOffset 40, a scroll of 10 gives 0.25, and 60 is capped to 1.
     */
    private fun clampAlpha(scrollY: Float): Float {
        var alpha = scrollY / alphaRangeOffset
        if (alpha > 1) alpha = 1F
        if (alpha < 0) alpha = 0F
        return alpha
    }

    /**
     * Sets the alpha from how far the first child has moved above the list's top. With dividerTop
     * 200 and the child's top at 180, i is 20, which gives 0.5 for an offset of 40. A child below
     * the top or a hidden first child counts as a full range; an empty list leaves i at 0, which
     * hides the divider.
     */
    private fun updateDividerAlpha() {
        if (dividerTop <= 0) {
            val recyclerViewLocationCache = intArrayOf(0, 0)
            recyclerView?.getLocationInWindow(recyclerViewLocationCache)
            dividerTop = recyclerViewLocationCache[1]
        }
        firstChildView = null
        var i = 0
        if ((recyclerView?.childCount ?: 0) > 0) {
            val firstView = recyclerView?.getChildAt(0)
            if (firstView != null && firstView.getVisibility() == View.VISIBLE) {
                firstChildView = recyclerView?.getChildAt(0)
                firstChildView?.getLocationInWindow(mChildLocationCache)
                i = dividerTop - mChildLocationCache[1]
                if (i < 0) {
                    i = alphaRangeOffset
                }
            } else {
                i = alphaRangeOffset
            }
        }
        setDividerAlpha(i.toFloat())
    }

    private fun setDividerAlpha(scrollY: Float) {
        val alpha = clampAlpha(scrollY)
        dividerLine?.setAlpha(alpha)
    }

    fun applyListPadding(recyclerView: RecyclerView) {
        // The side padding is 199dp in landscape on a large screen and 90dp otherwise, and only
        // when both checks pass; every other case clears it, so a configuration change can also
        // remove earlier padding.
        if (CalculatorUtils.getFlexibleState(context) == -1
            && CalculatorUtils.isScreenWidth600Dp(activity)) {
            var px = DensityUtils.dpToPx(
                (if (CalculatorUtils.isLandscapeRotation(activity)
                        && CalculatorUtils.isLargeScreenWidth(activity)) 199 else 90
                    ).toFloat(), resources)
            recyclerView.setPadding(px, 0, px, 0)
        } else {
            recyclerView.setPadding(0, 0, 0, 0)
        }
    }

    fun loadSubmitData(calculateType: CalculateType) {
        val displayMetrics = resources.displayMetrics
        // A missing extra gives -1, which like any value other than 0 or 1 falls to the portfolio
        // branch.
        val loanType = mActivity?.intent?.getIntExtra("loanType", -1)
        when (loanType) {
            0 -> {
                val submitData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mActivity?.intent?.getSerializableExtra(
                        "submitData",
                        MortgageBusinessRequest::class.java
                    )
                } else {
                    // Before Android 13 the untyped getter is used; the safe cast turns an extra
                    // of another request type into null, and then nothing is calculated.
                    mActivity?.intent?.getSerializableExtra("submitData") as? MortgageBusinessRequest
                }
                submitData?.let {
                    viewModel?.calculateBusinessLoan(it, calculateType, displayMetrics)
                }
            }

            1 -> {
                val submitData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mActivity?.intent?.getSerializableExtra(
                        "submitData",
                        MortgageProvidentFundRequest::class.java
                    )
                } else {
                    mActivity?.intent?.getSerializableExtra("submitData") as? MortgageProvidentFundRequest
                }
                submitData?.let {
                    viewModel?.calculateProvidentFundLoan(it, calculateType, displayMetrics)
                }
            }

            else -> {
                val submitData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mActivity?.intent?.getSerializableExtra(
                        "submitData",
                        MortgagePortfolioRequest::class.java
                    )
                } else {
                    mActivity?.intent?.getSerializableExtra("submitData") as? MortgagePortfolioRequest
                }
                submitData?.let {
                    viewModel?.calculateCombinedLoan(it, calculateType, displayMetrics)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CalculatorUtils.applyDefaultDensity(activity)
        // Any other host leaves mActivity null, so loadSubmitData finds no intent and the alpha
        // range stays 0.
        if (activity is MortgageChecklistActivity) {
            mActivity = (activity as MortgageChecklistActivity)
        }
        alphaRangeOffset = mActivity?.getResources()
            ?.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset) ?: 0
        // Scoped to this fragment, so each checklist page has its own view model and results.
        viewModel = ViewModelProvider(
            this,
            MortgageViewModelFactory(LoanCalculator())
        ).get(MortgageConvertViewModel::class.java)
    }

    fun getCalculateType() = this.calculateType

    fun setCalculateType(calculateType: CalculateType?) {
        this.calculateType = calculateType
    }

    fun handleLoanResult(loanResult: MortgageResult?) {
        // Only results of this page's calculation type are shown; null results and results of
        // other types are dropped.
        if (loanResult != null && calculateType == loanResult.calculateType) {
            LogUtils.debug("MortgageChecklistBaseFragment_loanResultsObserve2", "mTvMonthly " + loanResult.calculateType)
            adapter?.updateResult(loanResult)
            // A null interestRateStandard keeps the adapter's current items, while the result
            // itself is still applied above.
            loanResult.interestRateStandard?.let {
                adapter?.items = it
            }
            adapter?.notifyDataSetChanged()
        }
    }

    private fun observeViewModel() {
        // Each stream is tied to the view's lifecycle, so observers registered in one onCreateView
        // end when that view is destroyed. LiveData hands an active observer the latest value, so
        // a result set by loadSubmitData before this call still arrives.
        viewModel?.businessResult?.observe(viewLifecycleOwner) { result ->
            handleLoanResult(result)
        }
        viewModel?.providentResult?.observe(viewLifecycleOwner) { result ->
            handleLoanResult(result)
        }
        viewModel?.combinedResult?.observe(viewLifecycleOwner) { result ->
            handleLoanResult(result)
        }
    }

    /**
     * Padding depends on width and orientation, so it is worked out again and the whole list is
     * rebound.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        recyclerView?.let {
            applyListPadding(it)
            adapter?.resetDetails()
            adapter?.notifyDataSetChanged()
        }
        adapter?.updateTotalPadding()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_check_list_mortgage, container, false)
        recyclerView = view.findViewById(R.id.rv_content)
        dividerLine = view.findViewById(R.id.divider_line)
        recyclerView?.apply {
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.calculator_bg))
            layoutManager = LinearLayoutManager(requireContext())
            // The adapter is built with the type as it stands now; a type set later does not reach
            // the adapter.
            this@MortgageChecklistFragment.adapter = MortgageChecklistAdapter(requireContext(), calculateType).apply {
                setHasStableIds(true)
            }
            // This layout manager, tied to the activity, is the one the list keeps and the one the
            // scroll listener reads.
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            this.adapter = this@MortgageChecklistFragment.adapter
            FadeItemAnimator().apply {
                // With change animations off, notifyDataSetChanged rebinds the rows in place
                // without cross-fading them.
                setChangeDuration(0)
                setSupportsChangeAnimations(false)
            }?.let { fadeItemAnimator ->
                this.itemAnimator = fadeItemAnimator
            }
        }
        LogUtils.debug(LOG_TAG, "MortgageChecklistBaseFragment_onCreateView  calculateType:${calculateType}  mActivity:${mActivity}")
        // The not-null assertion throws if the layout lacks rv_content.
        applyListPadding(recyclerView!!)

        // Without a type set beforehand, no calculation is started and the list stays at the
        // adapter's initial content.
        calculateType?.let {
            loadSubmitData(it)
        }
        observeViewModel()

        recyclerView?.let { list ->
            layoutManager = list.getLayoutManager() as LinearLayoutManager
            // A first value relative to the parent; updateDividerAlpha replaces it with a window
            // position only while it is 0 or less.
            dividerTop = dividerLine?.top ?: 0
            list.setOnScrollChangeListener(View.OnScrollChangeListener { v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
            })
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val firstCompletelyVisibleItemPosition = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0
                    val computeVerticalScrollOffset = list.computeVerticalScrollOffset()
                    // Once item 2 or a later one is the first fully visible row, the divider is
                    // fully shown without measuring.
                    if (firstCompletelyVisibleItemPosition > 1) {
                        setDividerAlpha(alphaRangeOffset.toFloat())
                    } else {
                        // The divider is hidden only when item 0 is fully visible and the offset
                        // is exactly 0; every other case measures the first child.
                        if (firstCompletelyVisibleItemPosition != 0 || computeVerticalScrollOffset != 0) {
                            updateDividerAlpha()
                        } else {
                            setDividerAlpha(0f)
                        }
                    }
                }
            })
        }

        return view
    }

    companion object {
        private const val LOG_TAG = "MortgageChecklistBaseFragment"
    }
}
