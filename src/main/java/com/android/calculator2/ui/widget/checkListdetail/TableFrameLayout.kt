/*
 * Builds a yearly repayment table: a fixed month column of 13 TextViews plus a background and an
 * edge shadow, laid over a HorizontalScrollView that holds a GridFrameLayout of 13 × 6 cells.
 * setData posts work onto the scroll view. There, applyDataLayout either reuses column widths
 * already cached on the list's first item, or computes them on Dispatchers.Default through
 * calculateWidths and applies them on the main thread. updateColumns then writes header titles and
 * row values, and hides months that have no data. onMeasure and onLayout place the children by
 * hand using the shared firstColumnWidth. layoutJob tracks the pending width computation and is
 * cancelled when new data arrives or the view detaches.
 */
package com.android.calculator2.ui.widget.checkListdetail

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Px
import app.calculator.util.DensityUtils
import app.calculator.util.LogUtils
import app.format.formatRounded
import app.format.isEven
import app.grid.CellGrid
import app.grid.TableFrameLayout2 as GridFrameLayout
import app.loan.portfolio.LoanType
import app.loan.portfolio.MonthlyRepaymentDetails
import com.android.calculator2.ui.widget.ColorDisplay
import com.coloros.calculator.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.res.Styleable
import kotlin.math.max

/**
 * 表格布局（FrameLayout 实现）
 *
 * 嵌套在 HorizontalScrollView 和 GridFrameLayout 实现所有表格功能
 */
class TableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * MONTH_COUNT is the number of data rows. ROW_COUNT adds one header row on top, so row index r
     * (1..12) is month r.
     */
    companion object {
        private const val MONTH_COUNT = 12
        private const val ROW_COUNT = 13

    }

    /**
     * Has six entries: the month column first, then five data columns. The list size fixes the
     * grid's column count, and entry 0 is the minimum month-column width that onLayout enforces.
     */
    private val columnWidths: List<Int> by lazy {
       createDefaultWidths()
    }

    /**
     * Width of the gradient strip drawn just past the fixed month column while the grid is
     * scrolled.
     */
    private val shadowWidth: Int by lazy {
        resources.getDimension(R.dimen.dimens_24dp).toInt()
    }
    /**
     * Five header labels. updateTitles and calculateWidths each pick a subset of them according to
     * the loan type.
     */
    private val titleStrings by lazy {
        listOf(
            context.getString(R.string.commercial_loan_repayment),
            context.getString(R.string.repayment_of_housing_provident_fund),
            context.getString(R.string.current_principal),
            context.getString(R.string.current_interest),
            context.getString(R.string.remaining_principal_amount)
        )
    }

    /**
     * Month names used only for text measurement in calculateWidths; list index + 1 is the month
     * number compared against each item's month value.
     */
    private val monthStrings by lazy {
        listOf(
            context.getString(R.string.month_january),
            context.getString(R.string.month_february),
            context.getString(R.string.month_march),
            context.getString(R.string.month_april),
            context.getString(R.string.month_may),
            context.getString(R.string.month_june),
            context.getString(R.string.month_july),
            context.getString(R.string.month_august),
            context.getString(R.string.month_september),
            context.getString(R.string.month_october),
            context.getString(R.string.month_november),
            context.getString(R.string.month_december)
        )
    }

    /**
     * Assigned once by addMonthViews during init. It holds ROW_COUNT views, where index 0 is the
     * header and index r is month r.
     */
    private lateinit var monthTextViews: List<TextView>

    @ColorInt
    private var titleColor = Color.BLACK

    @Px
    private var titleTextSize: Float = 0f
    @Px
    private var borderWidth: Float = 0f
    @ColorInt
    private var contentColor = Color.BLACK
    /**
     * Solid strip behind the fixed month column. Its width is updated to firstColumnWidth by
     * updateTitles.
     */
    private val monthBackgroundView: View by lazy { createMonthBackgroundView(context) }

    /**
     * Created lazily, so the grid's size below is computed only after init has already read
     * cellHeight from the attributes; creating it earlier would size the grid with a zero row
     * height.
     */
    private val horizontalScrollView: HorizontalScrollView by lazy { createHorizontalScrollView() }
    private val gridFrameLayout: GridFrameLayout by lazy { createGridFrameLayout() }

    /**
     * Starts INVISIBLE; only the scroll listener in init changes its visibility.
     */
    private val shadowView: View by lazy { createShadowView() }
    private var cellPadding: Int = 0
    private var titleFontWeight = 0
    private var contentFontWeight = 0
    /**
     * Month-column width in px. It stays 0 until data is applied, so onLayout takes the larger of
     * this value and columnWidths[0].
     */
    private var firstColumnWidth = 0
    /**
     * The most recent background width computation. It is cancelled by applyDataLayout and by
     * onDetachedFromWindow, and a cancelled job never delivers its callback.
     */
    private var layoutJob: Job? = null

    @Px
    private var cellHeight = 0

    @Px
    private var startMargin = 0

    @Px
    private var endMargin = 0

    /**
     * ROW_COUNT × 6 cell lookup filled by addGridCells; getRow(row) is how updateTitles,
     * updateRowValues and hideMonthColumn reach a row's cells.
     */
    private val gridTextViews by lazy {
        CellGrid(ROW_COUNT, columnWidths.size)
    }

    private var lastScrollTime = 0L

    init {
        // Reads the styled attributes, then builds the children. FrameLayout draws children in the
        // order they are added, so the scroll view sits at the bottom, with the month background,
        // the month labels and the shadow stacked on top of it.
        val ta =
            context.obtainStyledAttributes(attrs, Styleable.TableFrameLayout, defStyleAttr, 0)
        // Each numeric index is a position in Styleable.TableFrameLayout, and each read feeds the
        // field it is assigned to. cellHeight falls back to 36dp and is multiplied by the system
        // font scale. For example, 36dp at density 3 is 108px, and with a font scale of 1.3 the
        // row height becomes 140px.
        try {
            // 基础配置
            titleColor = ta.getColor(7, Color.BLACK)
            titleTextSize = ta.getDimension(9, 0f)
            borderWidth = ta.getDimension(2, 0f)
            contentColor = ta.getColor(4, Color.BLACK)
            cellPadding = ta.getDimension(6, 0f).toInt()
            // 字体样式
            titleFontWeight = ta.getInt(8, 0)
            contentFontWeight = ta.getInt(5, 0)
            // 行高配置
            cellHeight = (ta.getDimension(
                1,
                DensityUtils.dpToPx(36f, resources).toFloat()
            ).toInt() * resources.configuration.fontScale).toInt()
            startMargin = ta.getDimension(0, 0f).toInt()
            endMargin = ta.getDimension(3, 0f).toInt()
        } finally {
            // Recycled in finally, so the TypedArray is released even if one of the reads throws.
            ta.recycle()
        }
        // 添加表格单元格
        addGridCells()
        // addGridCells has already run, so the grid is full before it is wrapped in the scroll
        // view.
        horizontalScrollView.addView(gridFrameLayout)
        addView(horizontalScrollView)
        addView(monthBackgroundView)
        addMonthViews()
        addView(shadowView)
        // Shows the shadow once the content has moved at least 1px away from the start edge, so
        // that rows visibly slide under the fixed column. In RTL the distance from the start edge
        // is taken as gridFrameLayout.maxScroll minus scrollX. Visibility is reassigned only when
        // it actually changes.
        horizontalScrollView.setOnScrollChangeListener { _, scrollX, _, _, _ ->
            if (System.currentTimeMillis() - lastScrollTime > 50) {
                // 更新阴影显隐
                val layoutScroll = if (isRtl()) {
                    gridFrameLayout.maxScroll - scrollX
                } else {
                    scrollX
                }
                val isVisible = layoutScroll >= 1
                val visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
                if (shadowView.visibility != visibility) {
                    shadowView.visibility = visibility
                }
            }
        }
    }

    private fun createDefaultWidths(): List<Int> {
        // Default widths are 80dp for the month column and 75dp for each of the five data columns;
        // at density 3 these are 240px and 225px.
        val defaultWidth = DensityUtils.dpToPx(75f, resources)
        return listOf(
            DensityUtils.dpToPx(80f, resources), // 月份列默认宽度
            defaultWidth, defaultWidth, defaultWidth,
            defaultWidth, defaultWidth
        )

    }

    private fun createMonthBackgroundView(context: Context): View =
        View(context).apply {
            // Full-height strip, initially the default month-column width.
            layoutParams = ViewGroup.LayoutParams(columnWidths[0], ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundResource(R.drawable.convert_item_olny_color_bg)
        }

    /** 创建水平滚动视图 */
    private fun createHorizontalScrollView(): HorizontalScrollView =
        HorizontalScrollView(context).apply {
            // Fills the width; the grid inside can be wider and then scrolls.
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        }

    /** 创建网格布局 */
    private fun createGridFrameLayout(): GridFrameLayout =
        GridFrameLayout(context).apply {
            // Initial size is the sum of the default widths by 13 rows, which is 455dp wide at the
            // defaults. updateColumns later replaces the width.
            val width = columnWidths.sum()
            val height = cellHeight * ROW_COUNT
            layoutParams = LayoutParams(width, height)
        }

    /** 创建阴影视图 */
    private fun createShadowView(): View = View(context).apply {
        layoutParams = LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT)
        setBackgroundResource(R.drawable.gradient_background)
        alpha = 0.2f
        visibility = View.INVISIBLE
    }


    // ------------------ 月份列添加 ------------------

    /** 添加月份列：表头行加 12 个月份行 */
    private fun addMonthViews() {
        // Row 0 shows the month_long string as the column header, and rows 1..12 show the month
        // names. Padding and gravity follow the configuration's RTL flag. These views are added
        // directly to this layout, not to the grid, so they stay put while the grid scrolls.
        val tempList = mutableListOf<TextView>()
        for (row in 0 until ROW_COUNT) {
            val textView = TextView(context).apply {
                layoutParams = LayoutParams(columnWidths[0], cellHeight)
                text = when (row) {
                    1 -> context.getString(R.string.month_january)
                    2 -> context.getString(R.string.month_february)
                    3 -> context.getString(R.string.month_march)
                    4 -> context.getString(R.string.month_april)
                    5 -> context.getString(R.string.month_may)
                    6 -> context.getString(R.string.month_june)
                    7 -> context.getString(R.string.month_july)
                    8 -> context.getString(R.string.month_august)
                    9 -> context.getString(R.string.month_september)
                    10 -> context.getString(R.string.month_october)
                    11 -> context.getString(R.string.month_november)
                    12 -> context.getString(R.string.month_december)
                    else -> context.getString(R.string.month_long)
                }
                // 动态配置 Padding
                if (isRtl()) {
                    setPadding(0, 0, cellPadding, 0)
                } else {
                    setPadding(cellPadding, 0, 0, 0)
                }
                gravity = if (isRtl()) {
                    Gravity.RIGHT or Gravity.CENTER_VERTICAL
                } else {
                    Gravity.LEFT or Gravity.CENTER_VERTICAL
                }

                // The header row gets the title size, colour and weight. Content rows re-apply
                // their own current textSize in px, which keeps the TextView default size, and
                // take the content colour and weight.
                if (row == 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
                    setTextColor(titleColor)
                    applyFontWeight(this, titleFontWeight)
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    setTextColor(contentColor)
                    applyFontWeight(this, contentFontWeight)
                }
            }
            addView(textView)
            tempList.add(textView)
        }
        // Stored as a read-only copy; the rest of the class indexes it by row number.
        monthTextViews = tempList.toList()
    }

    /** 添加表格单元格（动态设置 Gravity）*/
    private fun addGridCells() {
        // Creates every cell, column 0 included, which lies beneath the fixed month column. Text
        // starts empty, and each width comes from columnWidths until updateColumns replaces it.
        for (row in 0 until ROW_COUNT) {
            for (col in columnWidths.indices) {
                val textView = TextView(context).apply {
                    text = ""

                    // 动态配置 Padding
                    if (isRtl()) {
                        setPadding(0, 0, cellPadding, 0)
                    } else {
                        setPadding(cellPadding, 0, 0, 0)
                    }
                    // 动态配置 Gravity
                    gravity = if (isRtl()) {
                        Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    } else {
                        Gravity.LEFT or Gravity.CENTER_VERTICAL
                    }
                    // 字体绘制

                    if (row == 0) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
                        applyFontWeight(this, titleFontWeight)
                        setTextColor(titleColor)
                    } else {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                        applyFontWeight(this, contentFontWeight)
                        setTextColor(contentColor)
                    }
                    layoutParams = LayoutParams(columnWidths[col], cellHeight)
                }
                // Each cell is registered in gridTextViews for later lookup by row and column, and
                // also added as a child of the grid.
                gridTextViews.setTextView(row, col, textView)
                gridFrameLayout.addView(textView)
            }
        }
        // Hands the filled CellGrid to the grid layout after all cells exist.
        gridFrameLayout.setGridTextViewData(
            gridTextViews
        )
    }

    // ------------------ 布局逻辑 ------------------
    private fun hideMonthColumn(row: Int) {
        // Uses GONE rather than INVISIBLE: onLayout skips GONE month labels, so the months after a
        // hidden one move up into its space.
        monthTextViews[row].visibility = View.GONE
        gridTextViews.getRow(row)?.forEach { cell ->
            cell?.visibility = View.GONE
        }
    }

    private fun setVisibleMothAndBackDrawable(row: Int) {
        // Re-shows a month that an earlier update may have hidden. Rows for which isEven returns
        // true get no background; the others get the first-column item drawable, which gives
        // alternating stripes.
        monthTextViews[row].visibility = View.VISIBLE
        monthTextViews[row].layoutParams.width = firstColumnWidth
        if (isEven(row) == true) {
            monthTextViews[row].background =null
        } else {
            monthTextViews[row].setBackgroundResource(R.drawable.mortgage_checklist_item_first_bg)
        }
    }

    /**
     * Applies one data set. Titles are sized first, then rows are filled. When there are exactly
     * MONTH_COUNT + 1 items, list entries 1..12 fill rows 1..12 by position and entry 0 is not
     * shown. Otherwise rows are matched by month value. Finally the grid width becomes monthSpan +
     * firstColumnWidth + 16dp; for example, 600 + 240 + 48 = 888px at density 3.
     */
    fun updateColumns(
        visibleMonth: List<MonthlyRepaymentDetails>,
        firstColumnWidth: Int,
        otherColumnWidths: List<Int>,
        monthSpan: Int,
        loanMethod: LoanType,
    ) {

        firstColumnWidth.let {
            updateTitles(
                firstColumnWidth,
                otherColumnWidths,
                loanMethod
            )
        }

        // With no data, every month row and its cells are hidden, and only the header stays.
        if (visibleMonth.isEmpty()) {
            for (row in 1 until ROW_COUNT) {
                hideMonthColumn(row)
            }
        } else {
            // The list size, minus one, is compared with MONTH_COUNT to decide between positional
            // and month-keyed filling.
            if (visibleMonth.size - 1 == MONTH_COUNT) {
                for (i in 1 until visibleMonth.size) {
                    updateRowValues(i, otherColumnWidths, visibleMonth[i], loanMethod = loanMethod)
                }
            } else {
                // 1. 按月份值建立数据索引
                val monthDataMap = visibleMonth.associateBy { it.month?.value ?: 0 }

                // 2. 遍历全年月份并处理数据/UI
                for (month in 1..MONTH_COUNT) {
                    // A null month maps to key 0, which the loop 1..12 never visits, so such items
                    // are not shown. When two items share a month, associateBy keeps the later
                    // one.
                    if (monthDataMap.containsKey(month)) {
                        // 有数据月份
                        val row = month
                        val monthData = monthDataMap[month]!!
                        updateRowValues(row, otherColumnWidths, monthData, loanMethod)
                    } else {
                        // 无数据月份
                        hideMonthColumn(month)
                    }

                }
            }
        }
        gridFrameLayout.layoutParams.width =
            monthSpan + firstColumnWidth + DensityUtils.dpToPx(16f, resources)


    }

    /**
     * Posting defers the work until the scroll view has been laid out, so its width is known when
     * calculateWidths reads it. The Int token travels with the request and is compared again in
     * onWidthsCalculated.
     */
    fun setData(url: Int, dataList: List<MonthlyRepaymentDetails>) {
        horizontalScrollView.post {
            applyDataLayout(dataList, url)
        }
    }

    private fun applyDataLayout(dataList: List<MonthlyRepaymentDetails>, url: Int) {
        // Drops any width computation still running for earlier data before starting this one.
        layoutJob?.cancel()
        // Resets the month column to its default width; updateTitles later overwrites it with the
        // computed or cached value.
        firstColumnWidth = columnWidths[0]
        // Takes the cached path when onWidthsCalculated has already stored widths on the first
        // item (yearNumber above 1 and otherColumnWidths non-empty). This avoids a new background
        // computation. dataList must be non-empty and its first item's loanMethod non-null,
        // otherwise this code throws.
        if (dataList[0].yearNumber > 1 && dataList[0].otherColumnWidths.isNotEmpty()) {
            updateColumns(
                dataList, dataList[0].yearNumber.coerceAtLeast(
                    columnWidths[0]
                ), dataList[0].otherColumnWidths, dataList[0].monthSpan, dataList[0].loanMethod!!
            )
            gridFrameLayout.requestLayout()
            requestLayout()
        } else {
            calculateWidths(
                url,
                dataList,
                horizontalScrollView.width
            ) { curUrl, itemWidths ->
                onWidthsCalculated(url, dataList, curUrl, itemWidths)
            }
        }
        // In RTL the scroll view is moved to its far end, which is the child width minus the
        // viewport width, so the table's start (the right side) is in view.
        if (isRtl()) {
            horizontalScrollView.scrollTo(
                horizontalScrollView.getChildAt(0).width - horizontalScrollView.width,
                0
            )
        }
    }

    private fun onWidthsCalculated(
        url: Int,
        dataList: List<MonthlyRepaymentDetails>,
        curUrl: Int,
        itemWidths: Triple<Int, List<Int>, Int>
    ) {
        // Writes the results back onto the first item so a later setData with the same list takes
        // the cached branch in applyDataLayout. yearNumber holds the first-column width and
        // monthSpan holds the total width of the data columns.
        if (url == curUrl) {
            dataList[0].yearNumber = itemWidths.first
            dataList[0].otherColumnWidths = itemWidths.second
            dataList[0].monthSpan = itemWidths.third
            updateColumns(
                dataList, itemWidths.first.coerceAtLeast(
                    columnWidths[0]
                ), itemWidths.second, itemWidths.third, dataList[0].loanMethod!!
            )
        } else {
            LogUtils.debug(
                "TableFrameLayout",
                "布局因复用 被取消$url :$curUrl"
            )
        }

        // Layout is requested on both branches, so the grid is laid out again even when the result
        // is only logged and not applied.
        gridFrameLayout.requestLayout()
        requestLayout()
    }

    private fun updateTitles(
        firstColumnWidth: Int,
        otherColumnWidths: List<Int>,
        loanMethod: LoanType
    ) {
        // Stores the width in the field that styleTitleCell, styleCell and onLayout read, so this
        // must run before any cell is styled.
        this.firstColumnWidth = firstColumnWidth
        monthBackgroundView.layoutParams.width = firstColumnWidth
        monthTextViews[0].layoutParams.width = firstColumnWidth
        // Column 0 is styled but keeps no text, because the fixed month column covers it. For a
        // portfolio loan, columns 1..5 take titles 0..4. For a business loan, column 1 takes title
        // 0 and columns 2..4 take titles 2..4. For other types, columns 1..4 take titles 1..4. A
        // column with no title has already been made GONE by styleTitleCell.
        gridTextViews.getRow(0)?.forEachIndexed { index, cell ->
            with(cell) {
                styleTitleCell(index, this, otherColumnWidths)
                if (index == 0 || index > titleStrings.size) return@forEachIndexed

                when {
                    loanMethod == LoanType.PORTFOLIO_LOAN -> this?.text = titleStrings[index - 1]
                    loanMethod == LoanType.BUSINESS_LOAN && index == 1 -> this?.text = titleStrings[index - 1]
                    index < titleStrings.size -> this?.text = titleStrings[index]
                }
            }
        }
    }

    private fun updateRowValues(
        row: Int,
        itemWidths: List<Int>,
        data: MonthlyRepaymentDetails,
        loanMethod: LoanType
    ) {
        setVisibleMothAndBackDrawable(row)
        // Values follow the title layout. For a portfolio loan, columns 1..5 show business,
        // provident, principal, interest and remainder. For other types, columns 1..4 show total,
        // principal, interest and remainder, and column 5 is left unchanged.
        gridTextViews.getRow(row)?.forEachIndexed { index, cell ->
            with(cell) {
                styleCell(this, row, index, itemWidths)
                if (index == 0) return@forEachIndexed

                val value = when (index) {
                    1 -> formatRounded(if (loanMethod == LoanType.PORTFOLIO_LOAN) data.businessLoanRepayment else data.totalLoanRepayment)
                    2 -> formatRounded(if (loanMethod == LoanType.PORTFOLIO_LOAN) data.providentLoanRepayment else data.principalOfPeriod)
                    3 -> formatRounded(if (loanMethod == LoanType.PORTFOLIO_LOAN) data.principalOfPeriod else data.interestForPeriod)
                    4 -> formatRounded(if (loanMethod == LoanType.PORTFOLIO_LOAN) data.interestForPeriod else data.remainderOfPeriod)
                    5 -> if (loanMethod == LoanType.PORTFOLIO_LOAN) {
                        formatRounded(data.remainderOfPeriod)
                    } else return@forEachIndexed

                    else -> return@forEachIndexed
                }
                // The text is rounded first by formatRounded and then grouped by
                // ColorDisplay.formatWithGrouping.
                this?.text = ColorDisplay.formatWithGrouping(value)
            }
        }
    }

    private fun styleTitleCell(index: Int, cell: TextView?, otherColumnWidths: List<Int>) {
        // Columns beyond the data columns are hidden. For example, with 4 data-column widths, cell
        // index 5 is made GONE. Index 0 takes the stored firstColumnWidth, and index i takes
        // otherColumnWidths[i - 1].
        if (index > otherColumnWidths.size) {
            cell?.visibility = View.GONE
        } else {
            if (index == 0) {
                cell?.layoutParams?.width = firstColumnWidth
                cell?.visibility = View.VISIBLE
            } else {
                cell?.layoutParams?.width = otherColumnWidths[index - 1]
                cell?.visibility = View.VISIBLE
            }
        }
    }

    private fun styleCell(
        cell: TextView?,
        row: Int,
        index: Int,
        otherColumnWidths: List<Int>
    ) {
        // Sizes and shows cells the same way as styleTitleCell, and also picks a stripe drawable
        // by position. The first column gets the first_fake background, the last visible column
        // (index equal to the width count) gets the other background, and middle columns get the
        // center background. Rows for which isEven returns true get no background.
        if (index > otherColumnWidths.size) {
            cell?.visibility = View.GONE
        } else {
            if (index == 0) {
                cell?.layoutParams?.width = firstColumnWidth
                cell?.visibility = View.VISIBLE
                if (isEven(row) == true) {
                    cell?.background = null
                } else {
                    cell?.setBackgroundResource(R.drawable.mortgage_checklist_item_first_fake_bg)
                }
            } else {
                if (index == otherColumnWidths.size) {
                    cell?.visibility = View.VISIBLE
                    cell?.layoutParams?.width = otherColumnWidths[index - 1]
                    if (isEven(row) == true) {
                        cell?.background = null
                    } else {
                        cell?.setBackgroundResource(R.drawable.mortgage_checklist_item_other_bg)
                    }
                } else {
                    cell?.layoutParams?.width = otherColumnWidths[index - 1]
                    cell?.visibility = View.VISIBLE
                    if (isEven(row) == true) {
                        cell?.background = null
                    } else {
                        cell?.setBackgroundResource(R.drawable.mortgage_checklist_item_center_bg)
                    }
                }
            }
        }
    }

    private fun isRtl(): Boolean {
        // Reads the direction from the resource configuration, not from this view's own resolved
        // layout direction.
        val layoutDirection = resources.configuration.layoutDirection
        return layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    private fun applyFontWeight(textView: TextView?, weight: Int) {
        textView ?: return

        // Limits the weight to 100..900, which is what Typeface.create(Typeface, weight, italic)
        // accepts (API 28+). An attribute left at its default of 0 becomes 100, the thinnest
        // weight.
        val clampedWeight = weight.coerceIn(100, 900)

        val typeface = (textView.typeface ?: Typeface.DEFAULT)
            .let { currentTf ->
                Typeface.create(
                    currentTf?.run { currentTf },
                    clampedWeight,
                    false
                )
            }

        textView.setTypeface(typeface)
    }

    /** 布局月份单元格 */
    private fun layoutCell(column: TextView, top: Int, first: Int, horizontalOffset: Int) {

        // In LTR the cell spans x from 0 to the month width. In RTL it spans from horizontalOffset
        // to the view's right edge. In both cases the height is the cell's measured height below
        // the current top.
        if (isRtl()) {
            column.layout(horizontalOffset, top, measuredWidth, top + column.measuredHeight)
        } else {
            column.layout(0, top, first, top + column.measuredHeight)
        }
    }

    private fun layoutBackgrounds(first: Int, horizontalOffset: Int) {
        // The month background covers the fixed column at full height. The shadow sits just past
        // the column edge: to its right in LTR, and to the left of horizontalOffset in RTL.
        if (isRtl()) {
            monthBackgroundView?.layout(horizontalOffset, 0, measuredWidth, measuredHeight)
        } else {
            monthBackgroundView?.layout(0, 0, first, measuredHeight)
        }
        if (isRtl()) {
            shadowView.layout(
                horizontalOffset - shadowWidth,
                0,
                horizontalOffset,
                measuredHeight
            )
        } else {
            shadowView.layout(first, 0, first + shadowWidth, measuredHeight)
        }
        // 水平偏移滚动区域
        if (isRtl()) {
            horizontalScrollView.layout(
                paddingEnd,
                paddingTop,
                measuredWidth - paddingStart,
                measuredHeight - paddingBottom
            )
        } else {
            horizontalScrollView.layout(
                paddingStart,
                paddingTop,
                measuredWidth - paddingEnd,
                measuredHeight - paddingBottom
            )
        }
    }

    /**
     * Positions every child by hand instead of calling FrameLayout's layout. The month width is at
     * least columnWidths[0], so before any data it is 240px at density 3. In RTL, horizontalOffset
     * is measuredWidth minus that width; for example, 1080 - 240 = 840.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var currentTop: Int = paddingTop
        val first =
            firstColumnWidth.coerceAtLeast(columnWidths[0])
        val horizontalOffset = if (isRtl()) measuredWidth - first else 0

        // Stacks the visible month labels from paddingTop downward in row order, so hiding month 3
        // moves months 4..12 up by one row.
        monthTextViews.forEach { column ->
            // 逐行布局月份单元格
            if (column.visibility == View.GONE) return@forEach
            val lp = column.layoutParams as? MarginLayoutParams ?: return@forEach
            // 确保已测量
            if (column.measuredWidth <= 0 || column.measuredHeight <= 0) {
                column.measure(
                    MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                )
            }
            layoutCell(column, currentTop, first, horizontalOffset)
            currentTop += column.measuredHeight
        }
        layoutBackgrounds(first, horizontalOffset)

    }

    /**
     * Measures only the grid and the scroll view and does not call super. Height is exact when
     * layoutParams.height is positive (setHeight sets it); otherwise it is the grid's height plus
     * vertical padding. Width is exact when layoutParams.width is positive; otherwise it is the
     * scroll view's width plus horizontal padding. resolveSize then keeps both values within the
     * parent's constraints.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredHeight: Int
        val desiredWidth: Int

        // 第一步：测量高度
        if (layoutParams.height > 0) {
            // 使用精确高度（例如布局中设置了具体高度）
            val exactHeightSpec =
                MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY)
            measureChildWithMargins(gridFrameLayout, widthMeasureSpec, 0, exactHeightSpec, 0)
            desiredHeight = layoutParams.height
        } else {
            // 使用实际内容高度（例如 WRAP_CONTENT）
            measureChildWithMargins(gridFrameLayout, widthMeasureSpec, 0, heightMeasureSpec, 0)
            desiredHeight =
                gridFrameLayout.measuredHeight + paddingTop + paddingBottom
        }

        // 第二步：测量宽度
        if (layoutParams.width > 0) {
            // 使用精确宽度（例如布局中设置了具体宽度）
            val exactWidthSpec =
                MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY)
            measureChildWithMargins(gridFrameLayout, exactWidthSpec, 0, heightMeasureSpec, 0)
            desiredWidth = layoutParams.width
        } else {
            // 使用实际内容宽度（例如 WRAP_CONTENT）
            measureChildWithMargins(horizontalScrollView, widthMeasureSpec, 0, heightMeasureSpec, 0)
            desiredWidth =
                horizontalScrollView.measuredWidth + paddingLeft + paddingRight
        }

        // 第三步：设置最终测量尺寸
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }


    /**
     * For each column, finds the longest formatted value across all items, then sets the width
     * from that text's measured width plus spacing, never narrower than the column's title width.
     * Ties in length go to the later item. out must already hold columns entries.
     */
    private fun fillColumnWidths(
        dataList: List<MonthlyRepaymentDetails>,
        columns: Int,
        paint: Paint,
        titleWidths: List<Int>,
        out: MutableList<Int>,
        spacingLeft: Int
    ) {
        // 临时存放每列最长文本，使用可变字符串列表
        val tempStrings = MutableList(columns) { "" }

        // Counts leading '1' characters, stopping after one more than limit. With limit 3,
        // "111,234" gives 3 and "11,234" gives 2.
        fun countLeadingOnes(text: String, limit: Int): Int {
            var count = 0
            for (ch in text) {
                if (ch == '1' && count <= limit) count++ else break
            }
            return count
        }

        // Keeps the same value order as updateRowValues. A portfolio loan drops only the total,
        // which leaves 5 values. Other loan types drop the business and provident values, which
        // leaves total, principal, interest and remainder. Each count matches the title count from
        // calculateWidths.
        dataList.forEach { item ->
            val values = listOf(
                item.businessLoanRepayment,
                item.providentLoanRepayment,
                item.totalLoanRepayment,
                item.principalOfPeriod,
                item.interestForPeriod,
                item.remainderOfPeriod
            ).filterIndexed { index, _ ->
                when (dataList[0].loanMethod) {
                    LoanType.PORTFOLIO_LOAN -> index != 2
                    else -> index != 1 && index != 0
                }
            }

            values.forEachIndexed { col, number ->
                val s = formatRounded(number)
                val formatted = ColorDisplay.formatWithGrouping(s)
                // A candidate replaces the stored string when it is at least as long, unless it
                // starts with three or more '1' characters; such a string is never stored.
                if (formatted.length >= tempStrings[col].length) {
                    val leadingOnes = countLeadingOnes(formatted, 3)
                    if (leadingOnes <= 2) {
                        tempStrings[col] = formatted
                    }
                }
            }
        }

        // Every column except the last adds spacingLeft, and the last adds half of it. With
        // spacingLeft 48, text 200 and title 260, a middle column gets max(248, 260) = 260, and
        // the last column gets max(224, 236) = 236.
        val lastIndex = columns - 1
        for (col in 0 until columns) {
            val textWidth = (paint.measureText(tempStrings[col])).toInt()
            val base = if (col < lastIndex) spacingLeft else spacingLeft / 2
            val padded = textWidth + base
            val withTitle = titleWidths[col]
            val finalWidth =
                if (col == lastIndex) max(
                    padded,
                    withTitle - spacingLeft / 2
                ) else max(padded, withTitle)
            out[col] = finalWidth
        }
    }

    /**
     * Returns width unchanged unless a present month's name plus spacingRight measures wider than
     * width. In that case it returns that measured width, and the last such month in calendar
     * order decides the result.
     */
    private fun measureMaxWidth(
        dataList: List<MonthlyRepaymentDetails>,
        monthStrings: List<String>,
        width: Int,
        spacingRight: Int,
        paint: Paint
    ): Int {
        val months = dataList.map { it.month?.value ?: 0 }

        val filteredMonths = mutableListOf<String>().apply {
            monthStrings.forEachIndexed { index, month ->
                val monthNumber = index + 1
                if (months.contains(monthNumber)) {
                    add(month)
                }
            }
        }
        var targetWidth = width
        filteredMonths.forEach { text ->
            val textWidth = paint.measureText(text) + spacingRight
            if (textWidth > width) {
                targetWidth = textWidth.toInt()
            }
        }
        return targetWidth
    }

    /**
     * Spreads any shortfall evenly across the columns by integer division, and drops the
     * remainder. For example, a target of 700 and a total of 640 over 4 columns adds 15 to each
     * column, so 640 becomes 700. A shortfall of 62 also adds 15 each, leaving 2px unfilled.
     */
    private fun adjustWidths(
        availableWidth: Int,
        targetWidth: Int,
        columns: Int,
        calculatorItemWidth: MutableList<Int>
    ) {
        if (availableWidth < targetWidth) {
            val remainingWidth = targetWidth - availableWidth
            val adjustedWidth = remainingWidth / columns
            for (i in 0 until columns) {
                calculatorItemWidth[i] = calculatorItemWidth[i] + adjustedWidth
            }
        }
    }

    // 在后台线程计算列宽，结果切回主线程回调
    private fun calculateWidths(
        url: Int,
        dataList: List<MonthlyRepaymentDetails>,
        containerWidth: Int,
        onWidthsCalculated: (Int, Triple<Int, List<Int>, Int>) -> Unit
    ) {
        // Copies the resources and attribute values into locals on the calling thread before the
        // coroutine starts, so the background block does not touch the view's lazy properties.
        val titleStrings = titleStrings
        val monthStrings = monthStrings
        val spacingRight = DensityUtils.dpToPx(16f, resources)
        // 4dp scaled by the font scale is added to the title text size, so the measuring paint is
        // at least as large as the drawn header text.
        val scaledDensity = DensityUtils.dpToPx(4f, resources) * resources.configuration.fontScale
        val paperSize = titleTextSize
        val spacingLeft = startMargin
        val spacingLeft1 = endMargin

        // Subtracts 16dp from the container width; updateColumns adds the same 16dp back when
        // setting the grid's width.
        val width =
            containerWidth - spacingRight

        // Runs on a fresh scope rather than one tied to the view, so layoutJob is the only handle
        // used to cancel it.
        layoutJob = CoroutineScope(Dispatchers.Default).launch {
            // The month column starts at 18% of the width, and the data columns aim to fill the
            // remainder. For example, 1032 gives 185 and a target of 847.
            var resultFirst = (width * 0.18).toInt()
            val targetWidth = width - resultFirst
            // A bold sans-serif paint is used to measure both titles and values, so figures are
            // measured as bold even though content weight comes from an attribute.
            val paint = Paint().apply {
                textSize = paperSize + scaledDensity
                typeface = Typeface.create("sans-serif", Typeface.BOLD)
                letterSpacing = 0f
            }


            val titleWidths = titleStrings.map { s ->
                val baseWidth = paint.measureText(s).toInt()
                baseWidth + spacingLeft
            }
            // A portfolio loan keeps all 5 title widths. A provident-fund loan drops the
            // commercial title, and any other type drops the provident title, which leaves 4 in
            // each case.
            val filteredTitleStrings =
                when (dataList[0].loanMethod) {
                    LoanType.PORTFOLIO_LOAN -> titleWidths
                    LoanType.PROVIDENT_FUND_LOAN -> titleWidths.filterIndexed { index, _ -> index != 0 }
                    else -> {
                        titleWidths.filterIndexed { index, _ -> index != 1 }
                    }
                }


            val columnCount = filteredTitleStrings.size
            val calculatorItemWidth = MutableList(columnCount) { 0 }

            // Fills calculatorItemWidth in place. After this, measureMaxWidth may widen the month
            // column beyond its 18% start.
            fillColumnWidths(
                dataList,
                columnCount,
                paint,
                filteredTitleStrings,
                calculatorItemWidth,
                spacingLeft
            )

            // 3. 计算第一列宽度
            resultFirst =
                measureMaxWidth(dataList, monthStrings, resultFirst, spacingLeft1, paint)

            // 5. 扩展宽度以填满可用空间
            val totalWidth = calculatorItemWidth.reduce { acc, itemWidth -> acc + itemWidth }
            // Data columns are widened only when their sum falls short of the target; wider
            // content is left as it is and scrolls.
            adjustWidths(totalWidth, targetWidth, columnCount, calculatorItemWidth)

            // 6. 输出列宽日志
            Log.d(
                "TableFrameLayout",
                "calculatorItemWidth" + calculatorItemWidth.joinToString(",")
            )

            // Switches to the main thread for the callback. withContext checks for cancellation,
            // so a job cancelled by newer data or by detaching never calls back. The Triple
            // carries the month width, the data widths and their sum.
            withContext(Dispatchers.Main) {
                onWidthsCalculated(
                    url,
                    Triple(resultFirst, calculatorItemWidth, calculatorItemWidth.sum())
                )
            }
        }
    }


    override fun onDetachedFromWindow() {
        // Cancels any width computation still running, so no callback arrives after the view has
        // left the window.
        layoutJob?.cancel()
        super.onDetachedFromWindow()
    }

    fun setHeight(height: Int) {
        // Requires the view to already have layout params. onMeasure then uses this positive
        // height as an exact size.
        layoutParams.height = height
        requestLayout()
    }

}
