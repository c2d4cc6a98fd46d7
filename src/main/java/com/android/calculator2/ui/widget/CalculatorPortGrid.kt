/*
 * Works out the portrait calculator keyboard's height, gaps and button sizes from the window size,
 * the window mode read from PrefsCache and the navigation style, and stores them in fields shared
 * with CalculatorGrid. Construction uses fixed dimensions for mode 3 and otherwise calls
 * updateLayout. updateLayout sets the bottom padding first, then splits on window height: windows
 * up to 600dp scale minimum-size buttons down through setButtonSizes, and taller ones hand off to
 * applyNormalLayout or applyScienceLayout. These steps read and overwrite the same fields, such as
 * navigationBarPaddingBottom, portKeyboardHeight and the padding, so their order matters.
 * onMeasure may narrow button widths again for mode 8 on small screens. widthScale and heightScale
 * sit in the companion, so all instances share them.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.coloros.calculator.R
import app.calculator.util.CalculatorUtils
import app.calculator.util.DensityUtils
import app.calculator.util.LayoutUtils
import app.calculator.util.LogUtils
import app.calculator.util.PrefsCache

/**
 * Grid that sizes its buttons and spacing to the portrait screen.
 */
open class CalculatorPortGrid : CalculatorGrid {

    /**
     * Both constructors run the same setup. Window mode 3 (pad split) takes fixed dimension values and clears
     * the view padding. Every other mode is sized from the screen through updateLayout.
     */
    constructor(context: Context) : super(context, null) {
        // The padding from the style is copied into fields before either branch can clear it with
        // setPadding; the size formulas later subtract these copies.
        topOffset = paddingTop
        paddingStart = getPaddingStart()
        paddingEnd = getPaddingEnd()
        navigationBarPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dragonfly_port_normal_button_width)
        val model = PrefsCache.getWindowModeType(getContext())
        if (model == 3) {
            portKeyboardHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_land_science_height)
            portNormalKeyboardHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_land_normal_height)
            navigationBarPaddingBottom = resources.getDimensionPixelOffset(R.dimen.navigation_bar_padding_bottom)
            scienceButtonHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_science_button_height)
            scienceButtonWidth = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_science_button_width)
            normalButtonHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_normal_button_height)
            normalButtonWidth = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_normal_button_width)
            setPadding(0, 0, 0, 0)
        } else {
            updateLayout(getContext(), model)
        }
        LogUtils.debug("CalculatorPortGrid", "mHeight = $portKeyboardHeight")
    }

    /**
     * Runs the same steps as the one-argument constructor, passing attrs on to the parent.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        topOffset = paddingTop
        paddingStart = getPaddingStart()
        paddingEnd = getPaddingEnd()
        navigationBarPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dragonfly_port_normal_button_width)
        val model = PrefsCache.getWindowModeType(getContext())
        if (model == 3) {
            portKeyboardHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_land_science_height)
            portNormalKeyboardHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_min_land_normal_height)
            navigationBarPaddingBottom = resources.getDimensionPixelOffset(R.dimen.navigation_bar_padding_bottom)
            scienceButtonHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_science_button_height)
            scienceButtonWidth = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_science_button_width)
            normalButtonHeight = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_normal_button_height)
            normalButtonWidth = resources.getDimensionPixelOffset(R.dimen.oslo_multi_land_normal_button_width)
            setPadding(0, 0, 0, 0)
        } else {
            updateLayout(getContext(), model)
        }
        LogUtils.debug("CalculatorPortGrid", "mHeight = $portKeyboardHeight")
    }

    /**
     * Returns the height of a four-column, five-row grid of square keys, and stores
     * normalButtonWidth, which applyNormalLayout copies into normalButtonHeight. The window width,
     * less side padding and three gaps, is split by four to give the key width; five keys, four
     * gaps, the bottom padding and topOffset make the height. Example: width 1080, no padding,
     * space 12 gives (1080 - 36) / 4 = 261 and a height of 1305 + 48 + bottom + top.
     * MeasureSpec.getSize only masks mode bits, so a plain pixel width passes through unchanged.
     */
    private fun getNormalHeight(): Int {
        val fSpace = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        normalButtonWidth = (MeasureSpec.getSize(CalculatorUtils.getWindowSize(getContext())[0]) - paddingStart - paddingEnd - fSpace * 3) / 4
        return normalButtonWidth * 5 + fSpace * 4 + navigationBarPaddingBottom + topOffset
    }

    /**
     * This gives the height of a five-column, seven-row square-key grid. As a side effect it sets
     * navigationBarPaddingBottom and scienceButtonWidth.
     */
    fun computeScienceHeight(newConfig: Int): Int {
        val fSpace = resources.getDimensionPixelOffset(R.dimen.port_science_vertical_space)
        val sSpace = resources.getDimensionPixelOffset(R.dimen.port_science_horizontal_space)
        val pSpaceWidth = MeasureSpec.getSize(CalculatorUtils.getWindowSize(getContext())[0])
        // With gesture navigation and a known navigation bar height, the bottom padding is the
        // floating keyboard padding plus 16dp. Otherwise 44dp is added instead: to dimens_4dp when
        // newConfig is 0 with three-button navigation, else to the floating keyboard padding.
        if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
            navigationBarPaddingBottom = resources.getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom) + DensityUtils.dpToPx(getContext(), 16.0f)
        } else {
            navigationBarPaddingBottom = if (newConfig == 0 && !PrefsCache.isGestureNavigation()) {
                resources.getDimensionPixelOffset(R.dimen.dimens_4dp) + DensityUtils.dpToPx(getContext(), 44.0f)
            } else {
                resources.getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom) + DensityUtils.dpToPx(
                    getContext(),
                    44.0f
                )
            }
        }
        // Five keys and four gaps fill the width, and integer division floors the result. Example:
        // 1080 wide, no padding, gap 20 gives (1080 - 80) / 5 = 200, so the height is 1400 plus
        // six vertical gaps, the bottom padding and topOffset.
        scienceButtonWidth = (pSpaceWidth - paddingStart - paddingEnd - sSpace * 4) / 5
        return scienceButtonWidth * 7 + fSpace * 6 + navigationBarPaddingBottom + topOffset
    }

    /**
     * Lays out the normal keyboard for windows taller than 600dp. Both stored heights come from
     * the square-key formulas, and each button height is then set equal to its width.
     */
    fun applyNormalLayout(sSzie: IntArray, newConfig: Int) {
        // This must run first. It sets navigationBarPaddingBottom, which getNormalHeight adds, and
        // scienceButtonWidth, which is copied into the height below.
        portKeyboardHeight = computeScienceHeight(newConfig)
        // Mode 5 with three-button navigation lowers the science height by the navigation bar
        // height and drops the view's bottom padding to zero.
        if (newConfig == 5 && !PrefsCache.isGestureNavigation()) {
            navigationBarPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_4dp)
            portKeyboardHeight -= PrefsCache.getNavigationBarHeight()
            verticalGap = resources.getDimensionPixelOffset(R.dimen.calculator_fold_port_display_height_grid_space)
            setPadding(paddingStart, paddingTop, paddingEnd, 0)
        }
        verticalGap = resources.getDimensionPixelOffset(R.dimen.calculator_port_display_grid_space)
        // getNormalHeight runs only after the bottom padding has been settled above, because it
        // adds that padding into the height.
        portNormalKeyboardHeight = getNormalHeight()
        gridSpace = resources.getDimensionPixelOffset(R.dimen.calculator_port_display_grid_space)
        val extra = (sSzie[0] - resources.getDimensionPixelSize(R.dimen.calculator_port_display_default_width)) / 4
        gridSpace += extra
        if (gridSpace < resources.getDimensionPixelOffset(R.dimen.grid_space)) {
            gridSpace = resources.getDimensionPixelOffset(R.dimen.grid_space)
        }
        gridSpace = resources.getDimensionPixelOffset(R.dimen.grid_space)
        // The sizes here are final pixel values, so the shared scales are reset to 1.
        heightScale = 1.0f
        widthScale = 1.0f
        scienceButtonHeight = scienceButtonWidth
        normalButtonHeight = normalButtonWidth
    }


    /**
     * Lays out the science keyboard for windows taller than 600dp. The keyboard takes 60% of the
     * window height, and a single factor scales all four design button sizes.
     */
    fun applyScienceLayout(sSzie: IntArray, newConfig: Int) {
        resources.getDimensionPixelOffset(R.dimen.calculator_port_display_height_grid_space)
        val originSize = resources.getDimensionPixelOffset(R.dimen.origin_width_and_height)
        // Example: a window 2400px tall gives a 1440px keyboard before any mode-5 deduction.
        portKeyboardHeight = (sSzie[1] * 0.6f).toInt()
        if (newConfig == 5 && !PrefsCache.isGestureNavigation()) {
            navigationBarPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
            portKeyboardHeight -= PrefsCache.getNavigationBarHeight()
            resources.getDimensionPixelOffset(R.dimen.calculator_fold_port_display_height_grid_space)
            setPadding(paddingStart, paddingTop, paddingEnd, 0)
        }
        val foldVerticalSpace = resources.getDimensionPixelOffset(R.dimen.calculator_fold_port_display_height_grid_space)
        // The normal keyboard height is the science height less the oslo_multi_display_move_bottom
        // dimension.
        portNormalKeyboardHeight = portKeyboardHeight - resources.getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom)
        gridSpace = resources.getDimensionPixelOffset(R.dimen.calculator_port_display_grid_space)
        // A quarter of any width beyond the default display width is added to the gap, and
        // grid_space is its lower bound. Example: width 1200 against a default of 1080 adds 30; a
        // narrower window gives a negative extra, which the lower bound then catches.
        val extra = (sSzie[0] - resources.getDimensionPixelSize(R.dimen.calculator_port_display_default_width)) / 4
        gridSpace += extra
        if (gridSpace < resources.getDimensionPixelOffset(R.dimen.grid_space)) {
            gridSpace = resources.getDimensionPixelOffset(R.dimen.grid_space)
        }
        // Both ratios compare a cell to origin_width_and_height: five columns with four gaps
        // across, and seven rows with six fold gaps down once topOffset and the bottom padding are
        // removed. Integer division runs before the float conversion, so each cell size is floored
        // first.
        val fWidth = (sSzie[0] - paddingStart - paddingEnd - gridSpace * 4) / 5 * 1.0f / originSize
        var fHeight = (portKeyboardHeight - topOffset - navigationBarPaddingBottom - foldVerticalSpace * 6) / 7 * 1.0f / originSize
        // The smaller ratio wins, so keys fit both ways. Example: fWidth 1.2 and fHeight 0.9 keep
        // 0.9. fHeight then scales widths as well as heights, which keeps each button's design
        // aspect ratio.
        fHeight = if (fHeight > fWidth) fWidth else fHeight
        widthScale = 1.0f
        heightScale = 1.0f
        scienceButtonHeight =
            (resources.getDimensionPixelOffset(R.dimen.calculator_port_science_button_height) * fHeight).toInt()
        scienceButtonWidth =
            (resources.getDimensionPixelOffset(R.dimen.calculator_port_science_button_width) * fHeight).toInt()
        normalButtonHeight =
            (resources.getDimensionPixelOffset(R.dimen.calculator_port_normal_button_height) * fHeight).toInt()
        normalButtonWidth =
            (resources.getDimensionPixelOffset(R.dimen.calculator_port_normal_button_width) * fHeight).toInt()
    }

    /**
     * Chooses the keyboard height and button sizes from the window size cached in PrefsCache.
     * Windows up to 600dp tall shrink the minimum button sizes only on an axis where they don't
     * fit; taller windows go to applyNormalLayout or applyScienceLayout.
     */
    fun updateLayout(context: Context?, newConfig: Int) {
        val sSzie = PrefsCache.getWindowSize(context)
        // This sets navigationBarPaddingBottom first because branches below may override it, and the science
        // height calculation subtracts it.
        updateBottomPadding(context, newConfig)
        var defaultWidthFlag = false
        val heightDp = DensityUtils.pxToDp(getContext(), sSzie[1])
        if (heightDp <= 600) {
            //<= 600dp
            verticalGap = resources.getDimensionPixelOffset(R.dimen.grid_height_space)
            // Unless LayoutUtils reports a small screen, the keyboard takes half the height below
            // 480dp, with mode-specific deductions, and 55% from 480 to 600dp. Small screens take
            // 60%. Example: a 1000px window at 520dp gives 550px.
            portKeyboardHeight = if (!LayoutUtils.isSmallScreen(getContext(), sSzie)) {
                if (heightDp < 480) {

                    //< 480dp
                    if (newConfig == 7) {
                        if (!PrefsCache.isGestureNavigation()) {
                            navigationBarPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
                            ((sSzie[1] - PrefsCache.getNavigationBarHeight()) * 0.5f).toInt() - resources.getDimensionPixelSize(R.dimen.dimens_10dp)
                        } else {
                            ((sSzie[1] - PrefsCache.getNavigationBarHeight()) * 0.5f).toInt()
                        }
                    } else if (newConfig == 8 && (PrefsCache.getDeviceState() != 0 || !PrefsCache.isScreenFoldFeature())) {
                        val topPaddingOffset = resources.getDimensionPixelSize(R.dimen.multi_min_fold_port_top_padding)
                        ((sSzie[1] - topPaddingOffset) * 0.5f).toInt()
                    } else if (newConfig == 6 && !PrefsCache.isGestureNavigation()) {
                        ((sSzie[1] * 0.5f).toInt()) - resources.getDimensionPixelSize(R.dimen.dimens_10dp)
                    } else {
                        (sSzie[1] * 0.5f).toInt()
                    }
                } else {
                    //>= 480dp
                    (sSzie[1] * 0.55f).toInt()
                }
            } else {
                if (newConfig == 7 && !PrefsCache.isGestureNavigation()) {
                    navigationBarPaddingBottom = resources.getDimensionPixelSize(R.dimen.dimens_4dp)
                    ((sSzie[1] * 0.6f).toInt()) - resources.getDimensionPixelSize(R.dimen.dimens_20dp)
                } else {
                    (sSzie[1] * 0.6f).toInt()
                }
            }

            // This runs after portKeyboardHeight is chosen, because mode 6 subtracts from it.
            adjustBottomForMode(context, newConfig)

            // The padding is copied before it is cleared, and the trial sizes below subtract these
            // copies in place of real padding.
            paddingStart = getPaddingStart()
            paddingEnd = getPaddingEnd()
            topOffset = paddingTop
            setPadding(0, 0, 0, 0)
            portNormalKeyboardHeight = portKeyboardHeight - resources.getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom)
            val minScienceBtnWidth: Int =
                resources.getDimensionPixelOffset(R.dimen.calculator_port_min_science_button_width)
            val minScienceBtnHeight: Int =
                resources.getDimensionPixelOffset(R.dimen.calculator_port_min_science_button_height)
            // Trial sizes are the cells that would fit: five columns across using gridSpace, and
            // seven rows using the grid_height_space gap set at the start of this branch. A scale
            // below 1 applies only on an axis where the trial cell is smaller than the minimum
            // button. Example: a trial width of 150 against a minimum of 200 gives stdScaleX 0.75,
            // while a trial height above its minimum leaves stdScaleY at 1.
            val testScienceBtnWidth = (sSzie[0] - paddingStart - paddingEnd - gridSpace * 4) / 5
            val stdScale = 1.0f * testScienceBtnWidth / minScienceBtnWidth
            val stdScaleX = if (testScienceBtnWidth < minScienceBtnWidth) stdScale else 1.0f
            val testScienceBtnHeight = (portKeyboardHeight - topOffset - navigationBarPaddingBottom - verticalGap * 6) / 7
            val stdScaleY = if (testScienceBtnHeight < minScienceBtnHeight) 1.0f * testScienceBtnHeight / minScienceBtnHeight else 1.0f
            setButtonSizes(stdScaleY, stdScaleX)
            // If the scaled width exceeds the height by less than 10dp, or is narrower than it,
            // both kinds of button take their height as their width.
            if (scienceButtonWidth - scienceButtonHeight < resources.getDimensionPixelOffset(R.dimen.dimens_10dp)) {
                scienceButtonWidth = scienceButtonHeight
                normalButtonWidth = normalButtonHeight
            }
            // The shared scale is the smaller of the two axis scales and is used for both width
            // and height.
            widthScale = if (stdScaleY > stdScaleX) stdScaleX else stdScaleY
            heightScale = widthScale
        } else {
            //>600dp
            paddingStart = getPaddingStart()
            paddingEnd = getPaddingEnd()
            topOffset = paddingTop
            setPadding(0, 0, 0, 0)
            // In mode 5 a narrow window is flagged for the normal layout: under 300dp wide, or
            // under 360dp wide when at least 680dp tall. Example: 340 by 700dp gives true, and 340
            // by 650dp gives false.
            if (newConfig == 5) {
                val widthDp = DensityUtils.pxToDp(context, sSzie[0])
                defaultWidthFlag = widthDp < 300 || widthDp < 360 && heightDp >= 680
            }
            // Mode 0 or a flagged mode-5 window gets the normal layout; every other mode gets the
            // science layout.
            if (newConfig == 0 || defaultWidthFlag) {
                applyNormalLayout(sSzie, newConfig)
            } else {
                applyScienceLayout(sSzie, newConfig)
            }
        }
    }

    /**
     * Scales the minimum design sizes: heights by stdScaleY and widths by the second argument.
     * toInt truncates toward zero.
     */
    fun setButtonSizes(stdScaleY: Float, stdScale: Float) {
        scienceButtonHeight =
            (resources.getDimensionPixelOffset(R.dimen.calculator_port_min_science_button_height) * stdScaleY).toInt()
        scienceButtonWidth =
            (resources.getDimensionPixelOffset(R.dimen.calculator_port_min_science_button_width) * stdScale).toInt()
        normalButtonHeight =
            (stdScaleY * resources.getDimensionPixelOffset(R.dimen.calculator_port_min_normal_button_height)).toInt()
        normalButtonWidth =
            (stdScale * resources.getDimensionPixelOffset(R.dimen.calculator_port_min_normal_button_width)).toInt()
    }

    /**
     * Every mode starts from the default bottom padding. Only mode 0 also writes the view's bottom
     * padding: the navigation-bar value with gesture navigation and no launcher taskbar, otherwise
     * zero. With the taskbar enabled, modes 7 and 8 get zero bottom padding.
     */
    fun updateBottomPadding(mContext: Context?, newConfig: Int) {
        navigationBarPaddingBottom = resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_bottom_padding)
        if (newConfig == 0) {
            if (PrefsCache.isGestureNavigation() && !CalculatorUtils.isLauncherTaskbarEnabled(context)) {
                navigationBarPaddingBottom = resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_navigation_bar_bottom_padding)
                setPadding(paddingStart, paddingTop, paddingEnd, navigationBarPaddingBottom)
            } else {
                navigationBarPaddingBottom = resources.getDimensionPixelSize(R.dimen.zoom_convert_common_board_bottom_padding)
                setPadding(paddingStart, paddingTop, paddingEnd, 0)
            }
        }
        if (CalculatorUtils.isLauncherTaskbarEnabled(context) && (newConfig == 8 || newConfig == 7)) {
            navigationBarPaddingBottom = 0
        }
    }

    /**
     * Mode 6 shortens the keyboard by multi_port_padding_bottom and uses 14dp of bottom padding.
     * Mode 7 with gesture navigation also uses 14dp. Other modes keep the values already set.
     */
    fun adjustBottomForMode(context: Context?, newConfig: Int) {
        if (newConfig == 6) {
            portKeyboardHeight -= resources.getDimensionPixelOffset(R.dimen.multi_port_padding_bottom)
            navigationBarPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
            return
        } else if (newConfig == 7 && PrefsCache.isGestureNavigation()) {
            navigationBarPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
            setPadding(paddingStart, 0, paddingEnd, navigationBarPaddingBottom)
        }
    }

    /**
     * Only mode 8 with three-button navigation on a small screen is adjusted. If the measured
     * width gives a narrower science key than planned, the key width becomes the larger of the
     * measured fit and the fit after taking the navigation bar height off the screen width. Normal
     * keys shrink by the same ratio. Example: planned 200, measured fit 160 and other fit 170 give
     * 170 and a ratio of 0.85.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val model = PrefsCache.getWindowModeType(context)
        if (model == 8 && !PrefsCache.isGestureNavigation()) {
            val sSzie = LayoutUtils.resolveScreenSize(context, false)
            if (LayoutUtils.isSmallScreen(context, sSzie)) {
                val space = paddingStart + paddingEnd + gridSpace * 4
                var bWidth = (MeasureSpec.getSize(widthMeasureSpec) - space) / 5
                val singleRowMaxWidth = (sSzie[0] - PrefsCache.getNavigationBarHeight() - space) / 5
                if (bWidth < scienceButtonWidth) {
                    if (bWidth < singleRowMaxWidth) {
                        bWidth = singleRowMaxWidth
                    }
                    val radio = bWidth * 1.0f / scienceButtonWidth
                    normalButtonWidth = (normalButtonWidth * radio).toInt()
                    scienceButtonWidth = bWidth
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        @JvmField
        var scaleEnabled = true
        @JvmField
        var widthScale = 1f
        @JvmField
        var heightScale = 1f
    }
}
