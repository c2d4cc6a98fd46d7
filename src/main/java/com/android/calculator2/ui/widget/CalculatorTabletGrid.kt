/*
 * Lays out the calculator keys in a fixed grid on large screens and animates them when the history
 * panel opens. onMeasure works out the cell size, the gaps and scaleRatio from the space given and
 * the window mode. onLayout places each child by its row and column from those values.
 * applyProgress then moves a few keys aside and fades the rest. onMeasure must run before onLayout
 * or applyProgress, because both read the sizes it stores. Opening and closing the science keys do
 * nothing in this grid.
 */
package com.android.calculator2.ui.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.coloros.calculator.R
import app.calculator.util.DensityUtils
import app.calculator.util.PrefsCache

class CalculatorTabletGrid(context: Context, attrs: AttributeSet) : CalculatorGrid(context, attrs) {

    companion object

    var horizontalGap = 0
    /**
     * Set only by onMeasure in window mode 0; in any other mode it keeps its last value, which is
     * 0 before the first such pass.
     */
    var scaleRatio = 0.0f
    var verticalGap = 0
    /**
     * Used only in the non-zero window mode branch of applyProgress, where it is taken off
     * verticalGap for each row a key moves.
     */
    var verticalGapOffset = 0

    /**
     * Keys keep full size while history is closed and shrink by scaleRatio once it is open; the
     * shift values pass through to applyFoldButtonScale.
     */
    private fun placeChild(child: View, shift: Int, shift2: Int) {
        if (!getOpenHistory()) {
            applyFoldButtonScale(child, shift, shift2, 1.0f)
        } else {
            applyFoldButtonScale(child, shift, shift2, scaleRatio)
        }
    }

    /**
     * Progress 0 leaves every key in place and opaque, and 1 gives the full move; keys that are
     * not moved fade to alpha 1 - progress, so 0.25 gives 0.75.
     */
    override fun applyProgress(progress: Float) {
        // gapHeight is the height a cell loses when scaled. For example, childHeight 100 with
        // scaleRatio 0.815 gives 100 - 81 = 19 px.
        val gapHeight = childHeight - (childHeight * scaleRatio).toInt()
        val shiftX = ((childWidth - childWidth) * progress).toInt()
        val shiftY = ((childHeight - childHeight * scaleRatio) * progress).toInt()
        // The column checks below are relative to startColumn, so with startColumn 3 the key that
        // slides right in row 0 is column 5, not column 2.
        val startColumn = if (PrefsCache.isTabletType(context) || PrefsCache.isMaxFoldScreen(context)) {
            if (context.getResources().getConfiguration().orientation == 1) 0 else 3
        } else {
            0
        }
        val childCount = getChildCount()
        var index = 0
        while (index < childCount) {
            val child: View? = getChildAt(index)
            // Hidden children and children without grid layout params are skipped, so they neither
            // move nor fade.
            if (child != null && child.getVisibility() == 0 && child.getLayoutParams() is CalculatorGrid.LayoutParams) {
                val layoutParams = child.getLayoutParams() as CalculatorGrid.LayoutParams
                // Buttons that move aside stay opaque, all others fade out
                var fadeOut = true
                if (PrefsCache.getWindowModeType(context) == 0) {
                    if (layoutParams.column >= startColumn && layoutParams.row >= 0) {
                        // The third key from startColumn in row 0 slides right by one cell plus a
                        // gap, so childWidth 100 and gap 12 give 112 px at progress 1, and it
                        // rises by half the lost height.
                        if (layoutParams.row == 0 && layoutParams.column - startColumn == 2) {
                            child.setTranslationX((childWidth + horizontalGap) * progress)
                            child.setTranslationY((-gapHeight / 2.0f) * progress)
                            placeChild(child, shiftX, shiftY)
                            fadeOut = false
                        } else if (layoutParams.column == getColumnCount() - 1 && layoutParams.row != getRowCount() - 1) {
                            setTranslationX(0.0f)
                            // A last-column key drops by half the lost height plus one lost height
                            // per row below it; gapHeight 19, 5 rows and row 1 give 9.5 + 57 =
                            // 66.5 px at full progress.
                            child.setTranslationY(
                                (gapHeight / 2.0f * progress) + (gapHeight * (getRowCount() - 1 - layoutParams.row) * progress)
                            )
                            placeChild(child, shiftX, shiftY)
                            fadeOut = false
                        } else if (layoutParams.column == getColumnCount() - 1 && layoutParams.row == getRowCount() - 1) {
                            // The bottom-right key has no rows below it, so it only drops by half
                            // the lost height.
                            child.setTranslationY(progress * (gapHeight / 2.0f))
                            placeChild(child, shiftX, shiftY)
                            fadeOut = false
                        }
                    }
                } else if (layoutParams.column >= startColumn && layoutParams.row >= 0) {
                    // In the other window modes the same keys move but are not rescaled.
                    if (layoutParams.row == 0 && layoutParams.column - startColumn == 2) {
                        child.setTranslationX((childWidth + horizontalGap) * progress)
                        fadeOut = false
                    } else if (layoutParams.column == getColumnCount() - 1) {
                        // For example, verticalGap 30, offset 12, 5 rows and row 2 give (30 - 12)
                        // * 2 = 36 px at full progress.
                        child.setTranslationY((verticalGap - verticalGapOffset) * (getRowCount() - 1 - layoutParams.row) * progress)
                        fadeOut = false
                    }
                }
                if (fadeOut) {
                    child.setAlpha(1.0f - progress)
                }
            }
            index++
        }
    }

    override fun openScience(animatorListener: Animator.AnimatorListener?) {
        // no-op
    }

    override fun onLayout(hasChanged: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childCount = getChildCount()
        var index = 0
        while (index < childCount) {
            val child = getChildAt(index)
            if (child.getLayoutParams() is CalculatorGrid.LayoutParams) {
                val layoutParams = child.getLayoutParams() as CalculatorGrid.LayoutParams
                // Children whose row or column is Int.MIN_VALUE get no position from this pass.
                if (layoutParams.row != Int.MIN_VALUE && layoutParams.column != Int.MIN_VALUE) {
                    // A cell's left edge is padding + column * (childWidth + horizontalGap), and
                    // its right edge is one childWidth further. For example, padding 40, childWidth
                    // 100, gap 12 and column 2 give left 264 and right 364.
                    child.layout(
                        paddingStart + layoutParams.column * childWidth + layoutParams.column * horizontalGap,
                        topOffset + layoutParams.row * childHeight + layoutParams.row * verticalGap,
                        paddingStart + (layoutParams.column + 1) * childWidth + layoutParams.column * horizontalGap,
                        topOffset + (layoutParams.row + 1) * childHeight + layoutParams.row * verticalGap
                    )
                }
            }
            index++
        }
        // Layout resets child positions, so an open history panel has its full-progress key
        // positions applied again and the keypad stays locked.
        if (getOpenHistory()) {
            applyProgress(1.0f)
            setKeypadLocked(true)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        paddingStart = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp)
        topOffset = 0
        paddingEnd = getResources().getDimensionPixelOffset(R.dimen.dimens_40dp)
        navigationBarPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.dimens_24dp)
        // Padding is held in the padding fields and the view's own padding is zeroed, so onLayout adds
        // it once by hand.
        setPadding(0, 0, 0, 0)
        // In window mode 0 the gaps are fixed and the cell width is what is left after padding and
        // gaps, split evenly: width 1000, padding 40 + 40, 4 columns and gap 12 give (1000 - 80 -
        // 36) / 4 = 221.
        if (PrefsCache.getWindowModeType(context) == 0) {
            verticalGapOffset = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)
            horizontalGap = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)
            verticalGap = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)
            childWidth = (widthSize - paddingStart - paddingEnd - (getColumnCount() - 1) * horizontalGap) / getColumnCount()
            if (PrefsCache.isTabletNotFullscreen()) {
                // The height is a share of the cell width, chosen by whether the height in dp is
                // under 800.
                childHeight = if (DensityUtils.pxToDp(context, heightSize) < 800) {
                    (childWidth * 0.42).toInt()
                } else {
                    (childWidth * 0.48).toInt()
                }
                scaleRatio = 0.798f
            } else {
                // For example, childWidth 221 gives 137.
                childHeight = (childWidth * 0.62).toInt()
                scaleRatio = 0.815f
            }
        } else {
            // Here childWidth and childHeight are not recomputed; the gaps spread the space the
            // existing cells leave, so width 1000, padding 80, 4 columns of 200 give horizontalGap
            // (1000 - 80 - 800) / 3 = 40.
            verticalGapOffset = (heightSize - topOffset - navigationBarPaddingBottom - childHeight * (getRowCount() + 1)) / getRowCount()
            horizontalGap = (widthSize - paddingStart - paddingEnd - childWidth * getColumnCount()) / (getColumnCount() - 1)
            verticalGap = (heightSize - topOffset - navigationBarPaddingBottom - childHeight * getRowCount()) / (getRowCount() - 1)
        }
        val childCount = getChildCount()
        var index = 0
        while (index < childCount) {
            val child = getChildAt(index)
            // Every child is measured at the same cell size, whatever its own layout params ask
            // for.
            child.measure(
                View.MeasureSpec.makeMeasureSpec(childWidth, 1073741824),
                View.MeasureSpec.makeMeasureSpec(childHeight, 1073741824)
            )
            index++
        }
        // The grid takes the full sizes of both specs rather than wrapping its cells.
        setMeasuredDimension(widthSize, heightSize)
    }

    override fun closeScience(animatorListener: Animator.AnimatorListener?) {
        // no-op
    }
}
