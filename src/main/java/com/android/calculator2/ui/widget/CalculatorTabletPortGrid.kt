/*
 * Builds a portrait tablet keypad whose cell sizes come from the window size, not from a measure
 * pass. The init block moves the view padding into the padding fields and works out
 * portNormalKeyboardHeight with computeGridHeight. It adds an extra bottom dimension to get
 * portKeyboardHeight, then computeCellSizes splits these heights and the screen width into science
 * cells (7 rows, 5 columns) and normal cells (5 rows, 4 columns).
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.coloros.calculator.R
import math.MathUtils
import app.calculator.util.DensityUtils
import app.calculator.util.PrefsCache

class CalculatorTabletPortGrid(context: Context, attrs: AttributeSet) : CalculatorGrid(context, attrs) {

    var screenWidth = 0
    /**
     * These gaps are declared above init, so they are already set when init calls
     * computeCellSizes.
     */
    var verticalGapOffset = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
    var horizontalGap = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
    var verticalGap = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)

    init {
        // Padding is copied into the padding fields and the view padding is cleared, so the cell math
        // counts it once.
        navigationBarPaddingBottom = getPaddingBottom()
        paddingStart = getPaddingStart()
        paddingEnd = getPaddingEnd()
        topOffset = getPaddingTop()
        setPadding(0, 0, 0, 0)
        val screenSizes = PrefsCache.getWindowSize(context)
        portNormalKeyboardHeight = computeGridHeight(screenSizes[0], screenSizes[1])
        // The full cells use portKeyboardHeight, which adds extra bottom room; the compact cells use
        // portNormalKeyboardHeight.
        portKeyboardHeight = portNormalKeyboardHeight + resources.getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom)
        screenWidth = screenSizes[0]
        computeCellSizes()
    }

    override fun setViewScaleByMode(target: View, scale: Float, scaleY: Float) {
        // Both axes take the smaller factor so keys keep their shape; 0.9 and 0.8 give 0.8 on
        // each.
        val scaleValue = MathUtils.min(scale, scaleY)
        // FrameButton gets view scale alone, while COUIButton also gets setScaleCompensation with the same factor.
        if (target as? FrameButton != null) {
            target.scaleX = scaleValue
            target.scaleY = scaleValue
            return
        }
        (target as? COUIButton)?.let {
            it.scaleX = scaleValue
            it.scaleY = scaleValue
            it.setScaleCompensation(scaleValue, scaleValue)
        }
    }

    override fun setViewScale(target: View, scale: Float, scaleY: Float) {
        setViewScaleByMode(target, scale, scaleY)
    }

    /**
     * For example, screen width 1200, no padding and gap 12 give normalButtonWidth (1200 - 36) / 4
     * = 291; rerun it after any change to gaps, padding or heights.
     */
    fun computeCellSizes() {
        scienceButtonHeight = (portKeyboardHeight - topOffset - navigationBarPaddingBottom - (verticalGap * 6)) / 7
        scienceButtonWidth = (screenWidth - paddingStart - paddingEnd - (horizontalGap * 4)) / 5
        normalButtonHeight = (portNormalKeyboardHeight - topOffset - navigationBarPaddingBottom - (verticalGap * 4)) / 5
        normalButtonWidth = (screenWidth - paddingStart - paddingEnd - (horizontalGap * 3)) / 4
    }

    /**
     * Cell width is estimated as (width - formula padding - 3 row gaps) / 4, and height as 0.62 of
     * that. Five rows, four gaps and the bottom padding are added; 1200, 0 and 12 give 291, then
     * 180, so 900 + 48 + bottom.
     */
    fun computeGridHeight(screenWidth: Int, screenHeight: Int): Int {
        val rowGap = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        val formulaPadding = resources.getDimensionPixelOffset(R.dimen.formula_padding_start_land) +
                resources.getDimensionPixelOffset(R.dimen.formula_padding_end_land)
        val bottomPadding = resources.getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom) +
                if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0)
                        DensityUtils.dpToPx(context, 16f) else DensityUtils.dpToPx(context, 44f)
        return (((screenWidth - formulaPadding) - (3 * rowGap)) / 4 * 0.62).toInt() * 5 +
                (rowGap * 4) + bottomPadding
    }

    override fun setAnimating(animating: Boolean) {
        // Only the flag is stored; no animation starts here.
        this.animating = animating
    }
}
