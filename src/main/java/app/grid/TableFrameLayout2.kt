/*
 * Lays out the TextViews of a CellGrid as a table inside a FrameLayout, so setGridTextViewData
 * must run before measuring gives a size. onMeasure uses fixed layout-param sizes when present.
 * Otherwise height is the sum of the column-0 cells' heights plus their margins over all rows, and
 * width is the sum of the row-0 widths. Both measure helpers write their result back into this
 * view's own layoutParams, so after a positive result later passes take the fixed branch. onLayout
 * places each row's visible cells edge to edge, each as wide as its layout-param width, running
 * left to right or, in RTL, from the right edge leftwards. Rows are stacked downwards, and in RTL
 * the overflow past the parent's width is recorded in maxScroll.
 */
package app.grid

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.FrameLayout
import android.widget.TextView

class TableFrameLayout2 @JvmOverloads constructor(

    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0

) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * Set only by onLayout in RTL; otherwise it keeps its last value, starting at 0.
     */
    var maxScroll: Int = 0

    /**
     * Both helpers return 0 when the view is null or its params carry no margins.
     */
    fun leftMarginOf(v: View?): Int = (v?.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
    fun topMarginOf(v: View?): Int = (v?.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
    /**
     * Only the column-0 cell counts. For example, margins of top 4 and bottom 6 give 10; a missing
     * cell gives 0.
     */
    fun verticalMarginOfRow(rowIdx: Int): Int {
        val cell = gridData?.getTextView(rowIdx, 0) ?: return 0
        val lp = cell.layoutParams as? MarginLayoutParams ?: return 0
        return lp.topMargin + lp.bottomMargin
    }

    fun isRtl(): Boolean {
        return resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    private var gridData: CellGrid? = null


    /**
     * Cells that are already measured at their layout-param width are skipped. Any other cell is
     * measured at exactly its layout-param size, with 0 when params are missing.
     */
    fun measureTextView(tv: TextView?) {
        if (tv == null || tv.measuredWidth > 0 && tv.measuredHeight > 0 && tv.measuredWidth == tv.layoutParams?.width) {
            return
        }
        val widthSpec = makeMeasureSpec(tv?.layoutParams?.width ?: 0, EXACTLY)
        val heightSpec = makeMeasureSpec(tv?.layoutParams?.height ?: 0, EXACTLY)

        tv?.measure(widthSpec, heightSpec)
    }

    /**
     * Margins are not added to the sum. For example, visible cells 100 and 80 wide plus one GONE
     * cell give 180.
     */
    fun measureWidth(
        row: List<TextView?>?, widthMeasureSpec: Int, heightMeasureSpec: Int
    ): Int {
        var summedWidth = 0
        row?.forEach { cell ->
            if (cell != null && cell.visibility != GONE) {
                val widthSpec =
                    getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, cell.layoutParams?.width ?: 0)
                val heightSpec =
                    getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, cell.layoutParams?.height ?: 0)
                measureChildWithMargins(cell, widthSpec, 0, heightSpec, 0)
                summedWidth += cell.measuredWidth
            }
        }
        layoutParams.width = summedWidth
        return summedWidth
    }


    /**
     * A fixed height must be above 0 and a fixed width above 1. resolveSize then fits either size
     * to the parent's spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lp = layoutParams
        val newHeight = if (lp.height > 0) {
            makeMeasureSpec(lp.height, EXACTLY)
            lp.height
        } else {
            measureHeight(gridData, widthMeasureSpec, heightMeasureSpec)
        }
        val newWidth = if (lp.width > 1) {
            makeMeasureSpec(lp.width, EXACTLY)
            lp.width
        } else {
            measureWidth(gridData?.getRow(0), widthMeasureSpec, heightMeasureSpec)
        }
        setMeasuredDimension(resolveSize(newWidth, widthMeasureSpec), resolveSize(newHeight, heightMeasureSpec))
    }

    fun measureHeight(
        gridData: CellGrid?, widthMeasureSpec: Int, heightMeasureSpec: Int
    ): Int {
        var totalHeight = 0
        gridData?.let {
            // A row with no column-0 cell, or whose column-0 cell is GONE, adds nothing. For
            // example, heights 40 and 50 with 10 of margins each give 110.
            for (row in 0..<gridData.getRowCount()) {

                val tv = gridData.getTextView(row, 0) ?: continue
                if (tv.visibility == GONE) {
                    continue
                }
                measureChildWithMargins(
                    tv,
                    getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, tv.layoutParams.width),
                    0,
                    getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, tv.layoutParams.height),
                    0
                )
                // Per row, the column-0 cell's top and bottom margins are added.
                totalHeight += tv.measuredHeight + verticalMarginOfRow(row)
            }
        }
        layoutParams.height = totalHeight
        return totalHeight
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val grid = gridData ?: return
        var topPadding = paddingTop
        (0..<grid.getRowCount()).forEach { row ->
            val cell = grid.getRow(row)
            if (cell != null) {
                var height = 0
                var bottom = 0
                // In RTL the first cell's right edge starts at the full measured width, with no
                // right padding subtracted.
                var currentWith = when (isRtl()) {
                    true -> this.measuredWidth
                    false -> paddingLeft
                }
                cell.forEach {
                    if (it != null && it.visibility != GONE) {
                        measureTextView(it)
                        // The first visible cell fixes the row's height and bottom, so later cells
                        // in that row end at the same bottom.
                        if (height <= 0) {
                            height = it.measuredHeight
                        }
                        if (bottom <= 0) {
                            bottom = topPadding + height
                        }
                        // In RTL the cells are placed from the right edge towards the left
                        val cellWidth = it.layoutParams?.width ?: 0
                        // For example, in LTR with 8 left padding and widths 100 and 50, the cells
                        // span 8–108 and 108–158. In RTL with a width of 300 they span 200–300 and
                        // 150–200.
                        var newWith =
                            if (isRtl()) currentWith - cellWidth else currentWith + cellWidth
                        if (isRtl()) {
                            it.layout(newWith, topPadding, currentWith, bottom)
                        } else {
                            it.layout(currentWith, topPadding, newWith, bottom)
                        }
                        currentWith = newWith
                    }
                }
                // A row with no visible cells has a height of 0 and moves down only by its
                // column-0 margins.
                topPadding += height + verticalMarginOfRow(row)
            }


        }
        // For example, a table 500 wide inside a parent 360 wide gives a maxScroll of 140.
        val parentV = parent as? View
        if (parentV != null && isRtl()) {
            maxScroll = width - parentV.width
        }
    }

    /**
     * Only the reference is stored; the cells are sized and placed on the next measure and layout
     * pass.
     */
    fun setGridTextViewData(otherColumGridTextViews: CellGrid) {
        this.gridData = otherColumGridTextViews


    }


}
