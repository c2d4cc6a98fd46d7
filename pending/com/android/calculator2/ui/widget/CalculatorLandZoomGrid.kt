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

    private var rowSpacing = 0
    private var rowGap = 0
    private var shrunkWidthDelta = 0
    private val gridPaddings = LayoutUtils.resolveScreenSize(context, true)

    private var gridStyle = 0

    companion object {
        var defaultZoomScaleX = 1.00f
        var defaultZoomScaleY = 1.00f
    }

    init {
        val ta = context.obtainStyledAttributes(attrs, Styleable.CalculatorSeparateGrid)
        gridStyle = ta.getInt(0, 0)
        ta.recycle()
        // Order matters. computeAvailableHeight sets the gaps and mGridPaddingBottom that
        // computeChildSizes reads inside resetPaddingAndLayout.
        mTotalWidth = gridPaddings[0]
        mTotalHeight = computeAvailableHeight()
        resetPaddingAndLayout()
    }

    private fun applyChildPadding(child: View, extraHorizontalPadding: Int, extraVerticalPadding: Int) {
        val isHistoryOpened = getOpenHistory()
        if (!isHistoryOpened) {
            styleChildView(child, extraHorizontalPadding, extraVerticalPadding, 1.0f)
        } else {
            styleChildView(child, extraHorizontalPadding, extraVerticalPadding, 0.90f)
        }
    }

    override fun styleChildView(child: View, extraHorizontalPadding: Int, extraVerticalPadding: Int, alpha: Float) {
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

    override fun applyZoomProgress(progress: Float) {
        val xDistance = mChildWidth - shrunkWidthDelta
        val yDistance = mChildHeight - rowSpacing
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
                // The top-row, second-to-last button slides right by one full cell plus gap plus
                // xDistance, so it leaves its own column.
                if (row == 0 && col == getColumnCount() - 2) {
                    val zoomProgress =
                            (mChildWidth + mHorizontalGap + xDistance) * progress
                    child.translationX = zoomProgress
                    child.translationY = 0f
                    applyChildPadding(child, xPadding, yPadding)
                } else if (col == getColumnCount() - 1) {
                    // Move the last column's buttons onto the zoomed row positions.
                    val y = (row + 1) * (rowSpacing + rowGap) - (mChildHeight + mVerticalGap) * row
                    child.translationY = y * progress
                    child.translationX = xDistance * progress
                    applyChildPadding(child, xPadding, yPadding)
                } else {
                    // Every other cell fades out and is fully transparent at progress 1.
                    child.alpha = 1.0f - progress
                }
            }
        }
    }

    fun resetPaddingAndLayout() {
        computeChildSizes()
        mGridPaddingStart = this.paddingStart
        mGridPaddingEnd = this.paddingEnd
        mGridPaddingTop = this.paddingTop
        // The paddings are copied into the mGrid fields first and then cleared, so onLayout's
        // manual offsets are not added to the view's own padding.
        setPadding(0, 0, 0, 0)
    }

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
        mGridPaddingBottom = zoomGridBottomGap
        // With a positive margin, this cancels the margin subtracted in maxV, so the net reserve
        // is a flat 20dp.
        if (leftPanelMargin > 0) {
            deltaHeight -= leftPanelMargin
        }
        // Screen levels 1 and 2 override the gaps and bottom padding in dp. Any other level keeps
        // them and reserves more_function_margin_top as well.
        when (rate) {
            2 -> {
                mHorizontalGap = CalculatorUtils.toPixels(context, 10f)
                rowGap = CalculatorUtils.toPixels(context, 3f)
                resultHeight = CalculatorUtils.toPixels(context, 92f)
                mVerticalGap = CalculatorUtils.toPixels(context, 8f)
                mGridPaddingBottom = CalculatorUtils.toPixels(context, 16f)
            }

            1 -> {
                mHorizontalGap = CalculatorUtils.toPixels(context, 8f)
                rowGap = CalculatorUtils.toPixels(context, 5f)
                resultHeight = CalculatorUtils.toPixels(context, 64f)
                mVerticalGap = CalculatorUtils.toPixels(context, 6f)
                mGridPaddingBottom = CalculatorUtils.toPixels(context, 14f)
            }

            else -> {
                gridPadding += (resources.getDimensionPixelSize(R.dimen.more_function_margin_top))
            }
        }
        setPadding(paddingStart, paddingTop, paddingEnd, mGridPaddingBottom)
        var maxV = totalHeight - resultHeight - gridPadding - leftPanelMargin - deltaHeight
        return maxV
    }

    override fun computeChildSizes() {
        // Integer division drops leftover pixels. For example, 1000 px with a 10 px gap and 4
        // columns gives (1000 - 30) / 4 = 242. mColumnCount must be nonzero.
        val childWidth = (mTotalWidth - mGridPaddingStart - mGridPaddingEnd - mHorizontalGap * (mColumnCount -1)) / mColumnCount
        val childHeight = (mTotalHeight - mGridPaddingTop - mGridPaddingBottom - mVerticalGap * (mRowCount - 1)) / mRowCount
        // Splits the usable height into mRowCount + 1 equal slots after reserving one rowGap per
        // row. For example, 600 px usable with 5 rows and a 5 px gap gives (600 - 25) / 6 = 95.
        rowSpacing = (mTotalHeight - mGridPaddingTop - mGridPaddingBottom - rowGap * mRowCount)/(mRowCount + 1)
        mChildWidth = childWidth
        mChildHeight = childHeight
        mCellWidth = mChildWidth
        // xDistance in applyZoomProgress is the remaining tenth of the width. For example, a 200
        // px child gives a delta of 180 and an xDistance of 20.
        shrunkWidthDelta = (mChildWidth * 0.9f).toInt()
        LogUtils.debug(
                "CalculatorLandZoomGrid", ("mChildWidth = " + childWidth
                + "  mChildHeight = " + childHeight + "  mNormalChildWidth = "
                + mNormalChildWidth + "  mNormalChildHeight=" + mNormalChildHeight)
        )
    }

    override fun removeAnimatorListener(listener: Animator.AnimatorListener?) {

    }

    override fun addAnimatorListener(listener: Animator.AnimatorListener?) {

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val suggestedWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Height ignores heightMeasureSpec. Every child gets exactly one cell's size.
        val suggestedHeight = mTotalHeight
        for (i in 0..<childCount) {
            val childHeightSpec =
                    MeasureSpec.makeMeasureSpec(
                            mChildHeight, MeasureSpec.EXACTLY
                    )
            val childWidthSpec =
                    MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY)
            getChildAt(i).measure(childWidthSpec, childHeightSpec)
        }
        setMeasuredDimension(suggestedWidth, suggestedHeight)
    }

    override fun onLayout(changed: Boolean, left1: Int, top1: Int, right: Int, bottom: Int) {
        for (i in 0..<childCount) {
            val child = getChildAt(i)
            if (child.layoutParams !is LayoutParams) {
                continue
            }
            val lp = child.layoutParams as LayoutParams
            // Children whose row or column is still Int.MIN_VALUE are never positioned.
            if (!(lp.row == Int.MIN_VALUE || lp.column == Int.MIN_VALUE)) {
                val left = mGridPaddingStart + (mChildWidth + mHorizontalGap) * lp.column
                val top = mGridPaddingTop + (mChildHeight + mVerticalGap) * lp.row
                val right1 = left + mChildWidth
                val bottom1 = top + mChildHeight
                child.layout(left, top, right1, bottom1)
            }
        }
        // Reapplies the full zoom after layout while history is open. It is skipped while
        // isAnimating() reports true.
        if (getOpenHistory()) {
            val animating = isAnimating()
            if (!animating) {
                applyZoomProgress(1.00f)
            }
        }
    }
}
