/*
 * Lays out calculator keys for landscape on a fixed grid of equal cells, and moves them between
 * the normal grid and a zoomed arrangement as the history panel opens. Init reads one style
 * attribute. It then computes the usable height from the window metrics and the aspect-ratio type,
 * and derives the cell sizes from that height before moving the view padding into the grid's own
 * fields. onMeasure and onLayout place children by row and column. applyProgress translates the
 * last column and one top-row key by a 0..1 progress and fades every other visible key.
 */
package com.android.calculator2.ui.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.coloros.calculator.R
import kotlin.math.min
import ui.res.Styleable
import app.calculator.util.CalculatorUtils
import app.calculator.util.LayoutUtils
import app.calculator.util.LogUtils
import app.calculator.util.PrefsCache

@SuppressLint("CustomViewStyleable")
class CalculatorLandZoomGrid(context: Context, attrs: AttributeSet?) : CalculatorGrid(context, attrs) {

    /**
     * Height of one slot when the usable height is split into rowCount + 1 parts; applyProgress
     * uses it as the row pitch of the zoomed layout.
     */
    private var rowSpacing = 0
    /**
     * Gap between zoomed rows; only aspect types 1 and 2 set it, so otherwise it keeps its earlier
     * value, starting at 0.
     */
    private var rowGap = 0
    private var shrunkWidthDelta = 0
    /**
     * Element 0 becomes measuredWidth in init, before any measure pass.
     */
    private val gridPaddings = LayoutUtils.resolveScreenSize(context, true)

    private var gridStyle = 0

    companion object {
        var defaultZoomScaleX = 1.00f
        var defaultZoomScaleY = 1.00f
    }

    init {
        val ta = context.obtainStyledAttributes(attrs, Styleable.CalculatorSeparateGrid)
        // Reads index 0 of the styleable, defaulting to 0 when the attribute is absent.
        gridStyle = ta.getInt(0, 0)
        ta.recycle()
        // Order matters. computeAvailableHeight sets the gaps and navigationBarPaddingBottom that
        // computeChildSizes reads inside resetPaddingAndLayout.
        measuredWidth = gridPaddings[0]
        portKeyboardHeight = computeAvailableHeight()
        resetPaddingAndLayout()
    }

    /**
     * Passes 1.0 while history is closed and 0.90 while it is open, together with the padding
     * computed by applyProgress.
     */
    private fun applyChildPadding(child: View, extraHorizontalPadding: Int, extraVerticalPadding: Int) {
        val isHistoryOpened = getOpenHistory()
        if (!isHistoryOpened) {
            applyFoldButtonScale(child, extraHorizontalPadding, extraVerticalPadding, 1.0f)
        } else {
            applyFoldButtonScale(child, extraHorizontalPadding, extraVerticalPadding, 0.90f)
        }
    }

    /**
     * Only FrameLayout children change: their background is reset and each extra padding is split
     * across both sides by integer division, so 21 px gives 10 px per side.
     */
    override fun applyFoldButtonScale(child: View, extraHorizontalPadding: Int, extraVerticalPadding: Int, alpha: Float) {
        if (child is FrameLayout) {
            val childFrameLayout: FrameLayout = child
            var mainButtonView: View? = null
            var extraButtonView: View? = null
            if (childFrameLayout.childCount == 1) {
                mainButtonView = childFrameLayout.getChildAt(0)
            }
            if (childFrameLayout.childCount == 2) {
                mainButtonView = childFrameLayout.getChildAt(0)
                extraButtonView = childFrameLayout.getChildAt(1)
            }
            child.setBackgroundResource(R.drawable.fold_button_origin_number_bg)
            childFrameLayout.setPadding(
                    extraHorizontalPadding / 2, extraVerticalPadding / 2,
                    extraHorizontalPadding / 2, extraVerticalPadding / 2
            )
            child.invalidate()
        }
    }

    /**
     * Translation and padding grow linearly with progress. For example, childWidth 200 and
     * shrunkWidthDelta 180 give xDistance 20, so progress 0.5 gives xPadding 10.
     */
    override fun applyProgress(progress: Float) {
        val xDistance = childWidth - shrunkWidthDelta
        val yDistance = childHeight - rowSpacing
        val xPadding = (xDistance * progress).toInt()
        val yPadding = (yDistance * progress).toInt()
        for (i in 0..<childCount) {
            val child = getChildAt(i)
            if (child != null && child.visibility == VISIBLE) {
                if (child.layoutParams !is LayoutParams) {
                    continue
                }
                val lp = child.layoutParams as LayoutParams
                val row = lp.row
                val col = lp.column
                // This key slides right by one column pitch plus xDistance: with childWidth 200,
                // horizontalGap 10 and xDistance 20, it moves 230 px at progress 1, with no
                // vertical shift.
                if (row == 0 && col == getColumnCount() - 2) {
                    val zoomProgress =
                            (childWidth + horizontalGap + xDistance) * progress
                    child.translationX = zoomProgress
                    child.translationY = 0f
                    applyChildPadding(child, xPadding, yPadding)
                } else if (col == getColumnCount() - 1) {
                    // Move the last column's buttons onto the zoomed row positions.
                    val y = (row + 1) * (rowSpacing + rowGap) - (childHeight + verticalGap) * row
                    child.translationY = y * progress
                    child.translationX = xDistance * progress
                    applyChildPadding(child, xPadding, yPadding)
                } else {
                    // Other keys only fade, reaching alpha 0 at progress 1 while keeping their
                    // layout and visibility.
                    child.alpha = 1.0f - progress
                }
            }
        }
    }

    /**
     * Needs computeAvailableHeight to have run first, because it reads the gaps and the bottom
     * padding set there.
     */
    fun resetPaddingAndLayout() {
        computeChildSizes()
        paddingStart = getPaddingStart()
        paddingEnd = getPaddingEnd()
        topOffset = this.paddingTop
        // The paddings are copied into the grid padding fields first and then cleared, so onLayout's
        // manual offsets are not added to the view's own padding.
        setPadding(0, 0, 0, 0)
    }

    /**
     * Returns the height left for the keys: window height minus the result area, toolbar plus
     * status bar, the status bar again as a panel margin, and deltaHeight. As a side effect it
     * sets the gaps and the bottom padding.
     */
    fun computeAvailableHeight(): Int {
        val context = getContext()
        val totalHeight = PrefsCache.getWindowHeight(context)
        var gridPadding = (resources.getDimensionPixelSize(R.dimen.toolbar_height)
                + PrefsCache.getStatusBarHeight())
        var resultHeight = (resources
            .getDimensionPixelSize(R.dimen.calculator_zoom_formula_and_result_height))
        var leftPanelMargin = PrefsCache.getStatusBarHeight()
        var deltaHeight = CalculatorUtils.toPixels(context, 20f)
        val rate = PrefsCache.getAspectRatioType(context)
        val previewFontScale = min(context.resources.configuration.fontScale, 1.15f)
        val zoomGridBottomGap =
                resources.getDimensionPixelSize(R.dimen.land_zoom_grid_padding_bottom)
        navigationBarPaddingBottom = zoomGridBottomGap
        // deltaHeight is 20 dp minus the status bar height and can turn negative, which enlarges
        // the result; 60 px minus an 80 px status bar gives -20.
        if (leftPanelMargin > 0) {
            deltaHeight -= leftPanelMargin
        }
        // Types 2 and 1 replace the gaps and the result height with fixed dp values. Any other
        // value keeps the dimension resources and adds the more-function top margin to
        // gridPadding.
        when (rate) {
            2 -> {
                horizontalGap = CalculatorUtils.toPixels(context, 10f)
                rowGap = CalculatorUtils.toPixels(context, 3f)
                resultHeight = CalculatorUtils.toPixels(context, 92f)
                verticalGap = CalculatorUtils.toPixels(context, 8f)
                navigationBarPaddingBottom = CalculatorUtils.toPixels(context, 16f)
            }

            1 -> {
                horizontalGap = CalculatorUtils.toPixels(context, 8f)
                rowGap = CalculatorUtils.toPixels(context, 5f)
                resultHeight = CalculatorUtils.toPixels(context, 64f)
                verticalGap = CalculatorUtils.toPixels(context, 6f)
                navigationBarPaddingBottom = CalculatorUtils.toPixels(context, 14f)
            }

            else -> {
                gridPadding += (resources.getDimensionPixelSize(R.dimen.more_function_margin_top))
            }
        }
        setPadding(paddingStart, paddingTop, paddingEnd, navigationBarPaddingBottom)
        // For example, a 2000 px window, a 200 px result, 250 px gridPadding, an 80 px margin and
        // a delta of -20 give 1490.
        var maxV = totalHeight - resultHeight - gridPadding - leftPanelMargin - deltaHeight
        return maxV
    }

    fun computeChildSizes() {
        // Integer division drops leftover pixels. For example, 1000 px with a 10 px gap and 4
        // columns gives (1000 - 30) / 4 = 242. columnCount must be nonzero.
        val childWidth = (measuredWidth - paddingStart - paddingEnd - horizontalGap * (columnCount -1)) / columnCount
        // With 1490 px, topOffset 0, 40 px bottom padding, an 8 px gap and 5 rows, this gives
        // (1490 - 40 - 32) / 5 = 283.
        val childHeight = (portKeyboardHeight - topOffset - navigationBarPaddingBottom - verticalGap * (rowCount - 1)) / rowCount
        // Splits the usable height into rowCount + 1 equal slots after reserving one rowGap per
        // row. For example, 600 px usable with 5 rows and a 5 px gap gives (600 - 25) / 6 = 95.
        rowSpacing = (portKeyboardHeight - topOffset - navigationBarPaddingBottom - rowGap * rowCount)/(rowCount + 1)
        this.childWidth = childWidth
        this.childHeight = childHeight
        // gridWidth mirrors the column width computed here.
        gridWidth = this.childWidth
        // xDistance in applyProgress is the remaining tenth of the width. For example, a 200
        // px child gives a delta of 180 and an xDistance of 20.
        shrunkWidthDelta = (childWidth * 0.9f).toInt()
        LogUtils.debug(
                "CalculatorLandZoomGrid", ("mChildWidth = " + childWidth
                + "  mChildHeight = " + childHeight + "  mNormalChildWidth = "
                + normalChildWidth + "  mNormalChildHeight=" + normalChildHeight)
        )
    }

    /**
     * Does nothing in this grid, and the listener is not called.
     */
    override fun closeScience(listener: Animator.AnimatorListener?) {

    }

    /**
     * Does nothing in this grid, and the listener is not called.
     */
    override fun openScience(listener: Animator.AnimatorListener?) {

    }

    /**
     * Height ignores the spec and is always portKeyboardHeight; every child, hidden or not, gets
     * the exact cell size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val suggestedWidth = MeasureSpec.getSize(widthMeasureSpec)
        val suggestedHeight = portKeyboardHeight
        for (i in 0..<childCount) {
            val childHeightSpec =
                    MeasureSpec.makeMeasureSpec(
                            childHeight, MeasureSpec.EXACTLY
                    )
            val childWidthSpec =
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
            getChildAt(i).measure(childWidthSpec, childHeightSpec)
        }
        setMeasuredDimension(suggestedWidth, suggestedHeight)
    }

    /**
     * Children whose row or column is Int.MIN_VALUE are skipped. Column 2 with a 242 px width and
     * a 10 px gap starts 504 px after paddingStart.
     */
    override fun onLayout(changed: Boolean, left1: Int, top1: Int, right: Int, bottom: Int) {
        for (i in 0..<childCount) {
            val child = getChildAt(i)
            if (child.layoutParams !is LayoutParams) {
                continue
            }
            val lp = child.layoutParams as LayoutParams
            if (!(lp.row == Int.MIN_VALUE || lp.column == Int.MIN_VALUE)) {
                val left = paddingStart + (childWidth + horizontalGap) * lp.column
                val top = topOffset + (childHeight + verticalGap) * lp.row
                val right1 = left + childWidth
                val bottom1 = top + childHeight
                child.layout(left, top, right1, bottom1)
            }
        }
        // Re-applies the fully zoomed state after a relayout while history is open, but not
        // mid-animation, so a running animator's progress is left untouched.
        if (getOpenHistory()) {
            val animating = isAnimating()
            if (!animating) {
                applyProgress(1.00f)
            }
        }
    }
}
