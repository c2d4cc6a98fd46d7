/*
 * Lays out child keys in a grid of rowCount by columnCount cells, placing each child by the row
 * and column in its CovertLayoutParams. Construction picks one sizing path from device type, fold
 * state and window mode. That path fills the child size, the gaps, a target height and the shared
 * widthScale and zoomScale. Most paths copy the view's padding into the gridPadding fields and set
 * the real padding to zero, so onMeasure and onLayout apply the insets themselves. Touch dispatch
 * lets a finger slide between keys by sending a synthetic down to the new key and a cancel to the
 * old one, while a glow controller draws a press effect.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.calculator.util.CalculatorUtils
import app.calculator.util.DensityUtils
import app.calculator.util.GlowButtonController
import app.calculator.util.LayoutUtils
import app.calculator.util.LogUtils
import app.calculator.util.PrefsCache
import com.android.calculator2.activity.ExchangeRateActivity
import com.coloros.calculator.R
import glow.GlowController
import math.MathUtils
import ui.res.Styleable

/**
 * The cell at column 3, row 2 is special: when visible it spans two rows, and when present but
 * invisible the other column 3 children each take a double-height slot instead.
 */
class ConvertGrid(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * These live in the companion, so every grid instance shares them. Sizing paths write them as
     * fractions of a reference key size, and the standard path in init resets both to 1 before
     * choosing a mode.
     */
    companion object {
        @JvmField
        var widthScale = 1.0f

        @JvmField
        var zoomScale = 1.0f
    }

    /**
     * Cached insets used in place of real padding, which most sizing paths set to zero; onMeasure
     * and onLayout add them to every child position.
     */
    var gridPaddingTop = 0
    var gridPaddingStart = 0
    var gridPaddingEnd = 0
    /**
     * Clickable child found under the finger at ACTION_DOWN; later moves compare against it to
     * decide whether to redirect the gesture.
     */
    private var pressedChild: View? = null
    /**
     * Child that owns the gesture after a slide. It is cleared only at the next ACTION_DOWN, so a
     * later UP or CANCEL still reaches it.
     */
    private var movedChild: View? = null
    /**
     * Height stored by calculateStandardLayout and restored by onMeasure in the rotation-matched
     * mode 0 case, where the height spec is ignored.
     */
    private var buttonGridHeight = 0
    /**
     * Vertical gap actually used between rows in onMeasure and onLayout; rowGap below is an input
     * that only the fixed layout copies unchanged.
     */
    private var rowGapMeasured = 0
    private var columnGap = 0
    private var rowGap = 0
    /**
     * Per-column width computed in onMeasure from the measured width, cached start/end insets and
     * columnGap.
     */
    private var cellWidth = 0
    private var cellHeightFromRows = 0
    private var measuredWidth = 0
    private var measuredHeight = 0
    /**
     * Half the spare width when a cell is wider than childWidth, so each child sits centred in its
     * cell.
     */
    private var horizontalInset = 0
    private var cellHeight = 0
    /**
     * Space budget the zoom and fold paths fill before calling calculateZoomLayout or fitting
     * keys.
     */
    private var availableHeight = 0
    private var availableWidth = 0
    /**
     * Reference key size; each scale factor is the fraction of it that fits in the computed cell,
     * capped at 1.
     */
    private var keyHeight = 0
    private var keyWidth = 0
    private var keyGridSpacing = 0
    /**
     * Row gap used when fitting keys; calculatePortMinLayout treats 0 as unset and falls back to
     * its own spacing.
     */
    private var keyVerticalGap = 0

    private val sidePaddingStart = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)
    private val sidePaddingEnd = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)
    /**
     * Reassigned by calculateStandardLayout according to the navigation mode before it becomes the
     * bottom inset.
     */
    private var keyboardBottomPadding = resources.getDimensionPixelOffset(R.dimen.dimens_24dp)
    private val baseSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)

    private val locationBuffer = IntArray(2)
    private val gridDrawer = GlowController()
    /**
     * Assigned in init, so the null checks in draw and touch dispatch only matter if it is cleared
     * later.
     */
    private var gestureHelper: GlowButtonController? = null

    private val rowCount: Int
    private val columnCount: Int
    private var childWidth = 0
    private var childHeight = 0
    private var gridPaddingBottom = 0
    /**
     * When true, onMeasure keeps the precomputed measuredHeight instead of taking the height from
     * its spec.
     */
    private var sizeCalculated = false
    private var isLargeScreen = false
    /**
     * Set only by setupLandscapeLayout for modes other than 3; it makes onMeasure use rowGap as
     * the row gap directly.
     */
    private var useFixedLayout = false

    init {
        // Indices are positions in the CalculatorGrid styleable. When an attribute is absent the
        // grid defaults to 2 rows by 2 columns and a child size of 0.
        val array = context.obtainStyledAttributes(attrs, Styleable.CalculatorGrid)
        rowCount = array.getInt(5, 2)
        columnCount = array.getInt(2, 2)
        childWidth = array.getDimensionPixelSize(1, 0)
        childHeight = array.getDimensionPixelSize(0, 0)
        gridPaddingBottom = paddingBottom
        array.recycle()
        sizeCalculated = false
        // The view has not been laid out during construction, so getHeight() returns 0 here.
        measuredHeight = getHeight()
        isLargeScreen = PrefsCache.isTabletType(context)
        gestureHelper = GlowButtonController()
        useFixedLayout = false

        // Exactly one sizing path runs: the tablet path, the folded large-screen path, or a phone
        // path chosen by window mode type.
        if (isLargeScreen) {
            setupLandscapeLayout()
        } else if (PrefsCache.isLargeScreenFolded(context)) {
            setupFoldLayout()
        } else {
            val mode = PrefsCache.getWindowModeType(context)
            val screenWH = LayoutUtils.resolveScreenSize(context, true)
            gridPaddingBottom = paddingBottom
            // The phone paths start from unscaled keys; fitConvertKeys or setupZoomLayout may
            // lower these again.
            widthScale = 1.0f
            zoomScale = 1.0f
            // Mode 0 goes to setupKeyboardLayout, modes 3 and 4 to setupFoldedConvertKeys, and any
            // other value to setupZoomLayout, which also receives the mode.
            when (mode) {
                0 -> setupKeyboardLayout(screenWH)
                3, 4 -> setupFoldedConvertKeys()
                else -> setupZoomLayout(mode, screenWH)
            }
            // This runs after the mode setup, so on the phone path any columnGap or rowGap
            // assigned by those methods is replaced here.
            columnGap = resources.getDimensionPixelOffset(R.dimen.grid_space)
            rowGap = 0
        }

    }

    /**
     * Returning CovertLayoutParams lets children inflated inside this grid carry row and column
     * attributes that measure and layout read.
     */
    override fun generateLayoutParams(attrs: AttributeSet): FrameLayout.LayoutParams {
        return CovertLayoutParams(context, attrs)
    }

    /**
     * Sizes square keys that fill the window width and returns the total grid height. For example,
     * a width of 1080 with no padding, spacing 20 and 4 columns gives (1080 - 60) / 4 = 255 per
     * key.
     */
    private fun getNormalHeight(): Int {
        val spacing = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        val windowSize = CalculatorUtils.getWindowSize(context)
        // MeasureSpec.getSize on a raw pixel width keeps the value unchanged as long as it fits in
        // the size bits.
        val availableWidth = View.MeasureSpec.getSize(windowSize[0]) - this.paddingStart - this.paddingEnd
        val tempWidth = (availableWidth - spacing * (this.columnCount - 1)) / this.columnCount
        this.childWidth = tempWidth
        this.childHeight = tempWidth
        // Continuing the example with 5 rows gives 255 * 5 + 20 * 4 = 1355, plus the vertical
        // padding.
        return this.childHeight * this.rowCount + spacing * (this.rowCount - 1) + this.paddingBottom + this.paddingTop
    }

    /**
     * 计算高度
     */
    fun calculateZoomLayout() {
        // Caches the current padding and zeroes it; the cell math below uses only the cached
        // copies. Callers must fill availableHeight and availableWidth first.
        gridPaddingTop = paddingTop
        gridPaddingStart = paddingStart
        gridPaddingBottom = paddingBottom
        gridPaddingEnd = paddingEnd
        setPadding(0, 0, 0, 0)
        sizeCalculated = true

        // Space per cell after removing padding and gaps. For example, height 1000, 5 rows and
        // rowGap 10 give (1000 - 40) / 5 = 192; width 900, 4 columns and columnGap 10 give (900 -
        // 30) / 4 = 217.
        val tempHeight =
            (availableHeight - gridPaddingTop - gridPaddingBottom - (rowCount - 1) * rowGap) / rowCount
        val tempWidth =
            (availableWidth - gridPaddingStart - gridPaddingEnd - (columnCount - 1) * columnGap) / columnCount
        val childNormalWidth = resources.getDimensionPixelOffset(R.dimen.zoom_unit_convert_button)
        val childNormalHeight = resources.getDimensionPixelOffset(R.dimen.zoom_unit_convert_button)
        keyWidth = childNormalWidth
        keyHeight = childNormalHeight
        // Width scale: the fraction of the reference key width that fits in a cell, never above 1.
        val tWa1 = if (tempWidth < keyWidth) {
            tempWidth * 1.0f / keyWidth
        } else {
            1.0f
        }
        // Cells that are nearly square become square; the spare space goes into the gaps
        if (tempHeight > tempWidth) {
            // With the numbers above, 192 / 217 is about 0.885, above 0.85, so columnGap becomes
            // (900 - 192 * 4) / 3 = 44 and keys are 192 square. The gap recomputation divides by
            // count minus 1, so the branch taken needs that count above 1.
            val measuredW = tempWidth * 1.0f / tempHeight
            if (measuredW > 0.85f) {
                rowGap = (availableHeight - gridPaddingTop - gridPaddingBottom - tempWidth * rowCount) / (rowCount - 1)
                childWidth = tempWidth
                childHeight = tempWidth
            } else {
                childWidth = tempWidth
                childHeight = tempHeight
            }
        } else {
            val measuredW = tempHeight * 1.0f / tempWidth
            if (measuredW > 0.85f) {
                columnGap = (availableWidth - gridPaddingStart - gridPaddingEnd - tempHeight * columnCount) / (columnCount - 1)
                childWidth = tempHeight
                childHeight = tempHeight
            } else {
                childWidth = tempWidth
                childHeight = tempHeight
            }
        }
        // Height scale from the chosen child height, capped at 1 and then lowered to the width
        // scale if that is smaller.
        var tempTWa1 = 0f
        if (childHeight < keyHeight) {
            tempTWa1 = childHeight * 1.0f / keyHeight
        } else {
            tempTWa1 = 1.0f
        }
        if (tWa1 < tempTWa1) {
            tempTWa1 = tWa1
        }
        LogUtils.debug("ConvertGrid", "scaleHeightSize =${tempTWa1}, scaleWidthSize=${tWa1}")
        // A height scale above 0.7 is treated as no shrink. For example, a height scale of 0.8 and
        // a width scale of 0.9 give 1.0 here, then zoomScale = min(1.0, 0.9) = 0.9.
        val finalTempTWa1 = if (tempTWa1 > 0.7f) 1.0f else tempTWa1
        // The whole available height becomes the grid height, and sizeCalculated stops onMeasure
        // from replacing it.
        measuredHeight = availableHeight
        zoomScale = MathUtils.min(finalTempTWa1, tWa1)
        LogUtils.debug("ConvertGrid", ("calculatorButton   mHeight=${measuredHeight},  mChildWidth = $childWidth" +
                "  mChildHeight=$childHeight"))
    }

    /**
     * Computes child size and target height for the standard keyboard, storing the height in
     * buttonGridHeight for onMeasure.
     */
    fun calculateStandardLayout() {
        val screenSize = LayoutUtils.resolveScreenSize(context, false)
        val screenWidth = screenSize[0]
        val screenHeight = screenSize[1]

        columnGap = baseSpacing
        // The same base spacing serves as the column gap and the measured row gap.
        rowGapMeasured = columnGap

        // Gesture navigation with a visible navigation bar height reserves 16dp below the keys;
        // otherwise 44dp is added to the common bottom padding.
        keyboardBottomPadding = if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
            DensityUtils.dpToPx(context, 16f) + resources.getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
        } else {
            DensityUtils.dpToPx(context, 44f) + resources.getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
        }

        if (CalculatorUtils.isRotationMatched(context)) {
            // The screen is split into 12 equal columns with 11 gaps, and two of those columns
            // plus their gaps are added to each side inset. For example, width 2000, sides 100 and
            // gap 30 give (2000 - 200 - 330) / 12 = 122 and a start inset of 100 + 152 * 2 = 404.
            val availableWidth = screenWidth - sidePaddingStart - sidePaddingEnd - columnGap * 11
            val tempWidth = availableWidth / 12
            gridPaddingTop = 0
            gridPaddingStart = sidePaddingStart + (tempWidth + baseSpacing) * 2
            gridPaddingEnd = sidePaddingEnd + (tempWidth + baseSpacing) * 2
            gridPaddingBottom = keyboardBottomPadding
            setPadding(0, 0, 0, 0)
            // In that example the keys share 2000 - 808 = 1192 pixels; with 4 columns each key is
            // (1192 - 90) / 4 = 275 wide.
            val contentWidth = screenWidth - gridPaddingStart - gridPaddingEnd
            childWidth = (contentWidth - (columnCount - 1) * columnGap) / columnCount
            // This reads the view's own current height, not the screen height, to pick the aspect
            // ratio; a 275 wide key becomes 104 tall at 0.38.
            if (DensityUtils.pxToDp(context, height) < 800) {
                childHeight = (childWidth * 0.38).toInt()
            } else {
                childHeight = (childWidth * 0.42).toInt()
            }
        } else {
            gridPaddingTop = paddingTop
            gridPaddingStart = paddingStart
            gridPaddingEnd = paddingEnd
            gridPaddingBottom = paddingBottom
            setPadding(0, 0, 0, 0)
            val contentWidth = screenWidth - gridPaddingStart - gridPaddingEnd
            childWidth = (contentWidth - (columnCount - 1) * columnGap) / columnCount
            // Key height is a fixed fraction of key width, taller on screens narrower than 800dp.
            val ratio = if (DensityUtils.pxToDp(context, screenWidth) < 800) 0.72 else 0.62
            childHeight = (childWidth * ratio).toInt()
        }

        val adjustment = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
        // Rows are separated by columnGap here, and the 12dp adjustment is subtracted from the
        // total.
        measuredHeight = gridPaddingBottom + gridPaddingTop + childHeight * rowCount + (rowCount - 1) * columnGap - adjustment
        buttonGridHeight = measuredHeight
    }

    fun calculatePortMinLayout(wH: IntArray) {
        // The grid may use 55% of the screen height, less the bottom move offset.
        val threshold = (wH[1] * 0.55f).toInt()
        val moveBottom = resources.getDimensionPixelSize(R.dimen.oslo_multi_display_move_bottom)
        val spacing = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        val minWidth = resources.getDimensionPixelOffset(R.dimen.calculator_port_min_science_button_width)
        val minHeight = resources.getDimensionPixelOffset(R.dimen.calculator_port_min_science_button_height)

        if (keyVerticalGap == 0) {
            keyVerticalGap = spacing
        }

        val calculateH = threshold - moveBottom
        // Fits a fixed 7 rows and 5 columns rather than rowCount and columnCount, each compared
        // with the minimum button size to get a scale.
        val tempH = (calculateH - gridPaddingTop - gridPaddingBottom - keyVerticalGap * 6) / 7
        val tempW = (wH[0] - gridPaddingStart - gridPaddingEnd - spacing * 4) / 5
        var tWa1: Float
        val wa: Float

        if (tempW < minWidth) {
            tWa1 = tempW * 1.0f / minWidth
        } else {
            tWa1 = 1.0f
        }

        if (tempH < minHeight) {
            wa = tempH * 1.0f / minHeight
        } else {
            wa = 1.0f
        }

        // Each scale shrinks the normal button size in its own axis only; neither is mixed with
        // the other here.
        childHeight = (resources.getDimensionPixelOffset(R.dimen.calculator_port_min_normal_button_height) * wa).toInt()
        tWa1 *= resources.getDimensionPixelOffset(R.dimen.calculator_port_min_normal_button_width)
        childWidth = tWa1.toInt()
        // The total height uses rowCount and the raw spacing, not keyVerticalGap.
        measuredHeight = gridPaddingBottom + gridPaddingTop + childHeight * rowCount + (rowCount - 1) * spacing

        // When the width exceeds the height by less than 10dp the key becomes square at its
        // height; measuredHeight above is unaffected since it uses heights only.
        if (childWidth - childHeight < resources.getDimensionPixelOffset(R.dimen.dimens_10dp)) {
            childWidth = childHeight
        }

    }

    /**
     * Base key size and gaps for the zoom path. setupZoomLayout calls this first, so the
     * mode-specific overrides after it win.
     */
    fun loadKeySizeDimens() {
        keyHeight = resources.getDimensionPixelOffset(R.dimen.multi_convert_key_height)
        keyWidth = resources.getDimensionPixelOffset(R.dimen.multi_convert_key_width)
        keyGridSpacing = resources.getDimensionPixelOffset(R.dimen.multi_convert_key_grid_spase_width)
        keyVerticalGap = resources.getDimensionPixelOffset(R.dimen.dimens_7dp)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // After the children are drawn, the glow render effect is switched on or off each frame
        // from whether the controller sees a press.
        super.dispatchDraw(canvas)
        val helper = gestureHelper
        if (helper != null) {
            val touched = helper.isPressed()
            gridDrawer.setRenderEffectEnabled(this, touched)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The glow controller sees every event first, before the grid routes it to a child.
        val gesture = gestureHelper
        if (gesture != null) {
            gesture.dispatchTouch(event, this, context, gridDrawer, columnGap)
        }
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture drops any previous slide target and records the key under the
                // finger.
                movedChild = null
                pressedChild = LayoutUtils.findClickableAt(this, event)
                super.dispatchTouchEvent(event)
            }

            MotionEvent.ACTION_MOVE -> {
                val finalChild = LayoutUtils.findClickableAt(this, event)
                // When the finger reaches a different clickable key, that key gets a synthetic
                // down and the old one a cancel.
                val needRedirect = isTouchRedirectNeeded(finalChild)
                if (finalChild != null && needRedirect) {
                    redirectTouch(event, finalChild)
                    true
                } else {
                    // Once a slide has happened, moves go straight to the current target in its
                    // own coordinates instead of normal dispatch.
                    if (movedChild != null) {
                        movedChild?.let { LayoutUtils.dispatchInChildCoordinates(it, event) }
                        true
                    } else {
                        super.dispatchTouchEvent(event)
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // UP or CANCEL finishes the press on the slide target; without a slide, normal
                // dispatch delivers it.
                if (movedChild != null) {
                    movedChild?.let { LayoutUtils.dispatchInChildCoordinates(it, event) }
                    true
                } else {
                    super.dispatchTouchEvent(event)
                }
            }
            else -> super.dispatchTouchEvent(event)
        }
    }

    /**
     * Fits a 4 by 4 key block into the given pixel area, writing child size and the shared scales.
     * Width uses the real start/end padding; height uses the real top padding and the cached
     * bottom inset.
     */
    fun fitConvertKeys(widthPixels: Int, heightPixels: Int) {
        val spacing = resources.getDimensionPixelOffset(R.dimen.multi_convert_key_grid_spase_width)
        val smallSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
        val baseWidth = resources.getDimensionPixelOffset(R.dimen.dimens_65dp)
        val baseHeight = resources.getDimensionPixelOffset(R.dimen.dimens_65dp)

        childWidth = resources.getDimensionPixelOffset(R.dimen.function_convert_keyboard_convert_button)
        childHeight = resources.getDimensionPixelOffset(R.dimen.function_convert_keyboard_convert_button)

        // For example, width 1000, no padding and spacing 10 give (1000 - 30) / 4 = 242; if
        // baseWidth resolved to 260 the width scale would be about 0.93.
        val tempW = (widthPixels - paddingStart - paddingEnd - spacing * 3) / 4
        val tWa1 = if (tempW < baseWidth) (tempW * 1.0f / baseWidth) else 1.0f
        val tempH = (heightPixels - paddingTop - gridPaddingBottom - smallSpacing * 3) / 4
        val tWa2 = if (tempH < baseHeight) (tempH * 1.0f / baseHeight) else 1.0f

        // Key width scales by the width factor alone, while key height uses the smaller of both
        // factors, so keys never get taller than the width allows.
        val scale = if (tWa1 < tWa2) tWa1 else tWa2
        childWidth = (baseWidth * tWa1).toInt()
        childHeight = (baseHeight * scale).toInt()
        widthScale = tWa1
        zoomScale = MathUtils.min(scale, tWa1)
    }

    /**
     * Fills availableWidth and availableHeight for a tablet in a zoom mode other than 3, then
     * calls calculateZoomLayout.
     */
    fun setupLandscapeZoom(zoomMode: Int) {
        val wHeights = LayoutUtils.resolveScreenSize(context, true)
        // With fewer than two screen values nothing is set and calculateZoomLayout is not reached.
        if (2 > wHeights.size) {
            return
        }
        val usableHeight = wHeights[1]
        val offsetTopHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height) + CalculatorUtils.getStatusBarHeight(context) + resources.getDimensionPixelSize(R.dimen.land_zoom_margin_toolbar_top)
        val paddingStart = resources.getDimensionPixelSize(R.dimen.land_zoom_padding_start_max)
        val paddingEnd = resources.getDimensionPixelSize(R.dimen.land_zoom_padding_end_max)
        var gp = resources.getDimensionPixelSize(R.dimen.land_zoom_refresh_height_min)

        // Modes 1 and 2 get scaled gaps and their own reserved height; any other mode keeps the
        // existing gaps and the default reserve.
        when (zoomMode) {
            1 -> {
                this.columnGap = CalculatorUtils.getScaledDimenSmall(context, 8.0f)
                this.rowGap = CalculatorUtils.getScaledDimenSmall(context, 6.0f)
                gp = CalculatorUtils.getScaledDimenSmall(context, 95.0f)
            }

            2 -> {
                this.columnGap = CalculatorUtils.getScaledDimenMedium(context, 10.0f)
                this.rowGap = CalculatorUtils.getScaledDimenMedium(context, 10.0f)
                gp = CalculatorUtils.getScaledDimenMedium(context, 115.0f)
            }
        }

        var refreshHeight = resources.getDimensionPixelSize(R.dimen.zoom_bottom_bar_line)
        val finalBottom = resources.getDimensionPixelSize(R.dimen.land_zoom_drawer_padding_bottom)
        gridPaddingBottom = finalBottom
        // A positive bottom bar height means that space is already taken elsewhere, so the refresh
        // line height is not added back.
        if (PrefsCache.getZoomBottomBarHeight() > 0) {
            gridPaddingBottom = finalBottom
            refreshHeight = 0
        }
        // The padding set here is cached and zeroed by calculateZoomLayout right after.
        setPadding(paddingStart, 0, paddingEnd, gridPaddingBottom)
        availableWidth = wHeights[0]
        // Height left after the reserved area and the toolbar, status bar and margin above it.
        availableHeight = usableHeight - gp - offsetTopHeight + refreshHeight
        calculateZoomLayout()
    }

    /**
     * Null means no key is under the finger. Before any slide the key is compared with the pressed
     * one; after a slide it is compared with the current slide target.
     */
    fun isTouchRedirectNeeded(child: View?): Boolean {
        if (child == null) {
            return false
        }
        return if (movedChild == null && pressedChild != child) {
            true
        } else {
            movedChild != null && movedChild != child
        }
    }

    /**
     * Tablet sizing: modes other than 3 use setupLandscapeZoom with fixed gaps; mode 3 subtracts a
     * scaled reserve and the system bars from the screen height.
     */
    fun setupLandscapeLayout() {
        val zoomMode = PrefsCache.getWindowModeType(context)
        if (zoomMode != 3) {
            useFixedLayout = true
            setupLandscapeZoom(zoomMode)
            return
        }
        this.columnGap = CalculatorUtils.getScaledDimenLarge(context, 10.0f)
        this.rowGap = CalculatorUtils.getScaledDimenLarge(context, 12.0f)
        val additionalSpacing = CalculatorUtils.getScaledDimenLarge(context, 235.0f)
        val wHeights = LayoutUtils.resolveScreenSize(context, true)
        // Fixed height is the scaled reserve plus toolbar, status bar, top margin and navigation
        // bar; what remains is split into rows by calculateZoomLayout.
        val totalFixedHeight = additionalSpacing + resources.getDimensionPixelSize(R.dimen.toolbar_height) + CalculatorUtils.getStatusBarHeight(context) + resources.getDimensionPixelSize(R.dimen.more_function_margin_top) + CalculatorUtils.getNavigationBarHeight(context)
        val screenHeight = wHeights[1]
        availableWidth = wHeights[0]
        availableHeight = screenHeight - totalFixedHeight
        gridPaddingBottom = resources.getDimensionPixelSize(R.dimen.land_zoom_drawer_padding_bottom)
        setPadding(this.paddingStart, this.paddingTop, this.paddingEnd, gridPaddingBottom)
        calculateZoomLayout()
    }

    /**
     * Sizing for a folded large screen, ending in calculateZoomLayout with equal start and end
     * insets.
     */
    fun setupFoldLayout() {
        this.columnGap = resources.getDimensionPixelOffset(R.dimen.base_zoom_grid_space)
        this.rowGap = resources.getDimensionPixelOffset(R.dimen.grid_space)
        val wHeights = LayoutUtils.resolveScreenSize(context, false)
        val screenHeight = wHeights[1]
        availableWidth = wHeights[0]
        val topSpacing = resources.getDimensionPixelSize(R.dimen.toolbar_height) + CalculatorUtils.getStatusBarHeight(context) + resources.getDimensionPixelSize(R.dimen.more_function_margin_top)
        val fixedOffset = resources.getDimensionPixelOffset(R.dimen.base_content_fold_height_default)
        availableHeight = screenHeight - fixedOffset - topSpacing
        val maxFoldHeight = if (CalculatorUtils.isWideFoldScreen(context, true)) resources.getDimensionPixelSize(R.dimen.max_calculator_keyboard_fold_height) else resources.getDimensionPixelSize(R.dimen.calculator_keyboard_fold_height)
        // Height beyond the fold maximum counts only one third. For example, 1500 available with a
        // maximum of 1200 gives 1200 + 300 / 3 = 1300.
        if (availableHeight > maxFoldHeight) {
            availableHeight = maxFoldHeight + (availableHeight - maxFoldHeight) / 3
        }
        gridPaddingTop = 0
        gridPaddingEnd = resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_start)
        gridPaddingStart = gridPaddingEnd
        gridPaddingBottom = resources.getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
        // Gesture navigation with a visible bar adds 24dp of bottom space; otherwise 44dp.
        if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
            gridPaddingBottom += DensityUtils.dpToPx(context, 24f)
        } else {
            gridPaddingBottom += DensityUtils.dpToPx(context, 44f)
        }

        setPadding(gridPaddingStart, gridPaddingTop, gridPaddingEnd, gridPaddingBottom)
        calculateZoomLayout()
    }

    /**
     * Moves the gesture to proxyView: it gets a synthetic down and then the move, and the previous
     * target gets a cancel. proxyView then becomes the slide target.
     */
    fun redirectTouch(event: MotionEvent, proxyView: View) {
        LogUtils.debug("ConvertGrid", "dispatchTouchEvent() event = move")
        // The copy is shifted by the child's left and top so it lands in the child's coordinates;
        // for example a touch at (300, 500) on a child at (250, 400) arrives at (50, 100).
        val downEvent = MotionEvent.obtain(event)
        val offsetX = -proxyView.left.toFloat()
        val offsetY = -proxyView.top.toFloat()
        downEvent.offsetLocation(offsetX, offsetY)
        downEvent.action = MotionEvent.ACTION_DOWN
        proxyView.dispatchTouchEvent(downEvent)
        // Keys of these types are flagged so they know their press began from a slide rather than
        // a real down.
        if (proxyView is InterceptFrameLayout) {
            (proxyView as InterceptFrameLayout).moveDown = true
        }
        if (proxyView is COUIButton) {
            (proxyView as COUIButton).setMoveDown(true)
        }
        val gesture = gestureHelper
        if (gesture != null) {
            // The glow controller receives both the original and the synthetic down so the effect
            // follows the new key.
            gesture.onPointerDown(event, downEvent, this, context, gridDrawer)
        }
        downEvent.recycle()

        // Copied before the original event is shifted, so the cancel starts in grid coordinates.
        val cancelEvent = MotionEvent.obtain(event)
        // The incoming event itself is shifted in place and delivered to proxyView as the move.
        event.offsetLocation(offsetX, offsetY)
        proxyView.dispatchTouchEvent(event)
        if (movedChild != null) {
            val deltaX = -movedChild!!.left.toFloat()
            val deltaY = -movedChild!!.top.toFloat()
            cancelEvent.offsetLocation(deltaX, deltaY)
        }
        cancelEvent.action = MotionEvent.ACTION_CANCEL
        // On the first slide, the key pressed at down becomes the one to cancel.
        if (movedChild == null) {
            super.dispatchTouchEvent(event)
            if (pressedChild != null) {
                movedChild = pressedChild
            }
        }
        // The previous target receives ACTION_CANCEL so it drops its pressed state without
        // clicking.
        if (movedChild != null) {
            movedChild!!.dispatchTouchEvent(cancelEvent)
        }
        cancelEvent.recycle()
        movedChild = proxyView
    }

    /**
     * Phone sizing for mode 0: picks a bottom inset from the navigation mode and key size from
     * aspect ratio and orientation, then either caches the padding or runs
     * calculateStandardLayout.
     */
    fun setupKeyboardLayout(wHeights: IntArray) {
        gridPaddingBottom = if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
            DensityUtils.dpToPx(context, 16f) + resources.getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
        } else {
            DensityUtils.dpToPx(context, 44f) + resources.getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
        }
        setPadding(paddingStart, paddingTop, paddingEnd, gridPaddingBottom)
        // Aspect ratio type 1 in landscape uses the fold key sizes; every other case starts from
        // the convert button size.
        if (PrefsCache.getAspectRatioType(context) != 1 || CalculatorUtils.isPortrait(context)) {
            val height = DensityUtils.pxToDp(context, wHeights[1])
            childWidth = resources.getDimensionPixelOffset(R.dimen.zoom_convert_button)
            childHeight = resources.getDimensionPixelOffset(R.dimen.zoom_convert_button)
            // On non-tablets the height is precomputed here, so sizeCalculated stops onMeasure
            // from taking it from the spec.
            if (!PrefsCache.isTabletDevice()) {
                sizeCalculated = true
                if (height < 800) {
                    // Screen height less the refresh area, clamped between the minimum and default
                    // phone heights.
                    var tempHeight = wHeights[1] - resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_refresh_height)
                    tempHeight = if (tempHeight > resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_default_phone_height)) {
                        resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_default_phone_height)
                    } else if (tempHeight < resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_min_phone_height)) {
                        resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_min_phone_height)
                    } else {
                        tempHeight
                    }
                    measuredHeight = getNormalHeight()
                    // When square keys filling the width would be taller than the space left, the
                    // keys are shrunk to fit the clamped height.
                    if (measuredHeight > wHeights[1] - resources.getDimensionPixelSize(R.dimen.function_convert_keyboard_refresh_height)) {
                        fitConvertKeys(wHeights[0], tempHeight)
                        measuredHeight = tempHeight
                    }
                } else {
                    measuredHeight = getNormalHeight()
                }
            }
        } else {
            childWidth = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_width)
            childHeight = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_height_new)
        }
        // Without rotation match, or on a large screen, the padding is cached and zeroed;
        // otherwise calculateStandardLayout sets its own insets.
        if (!PrefsCache.isRotationMatched() || isLargeScreen) {
            gridPaddingBottom = paddingBottom
            gridPaddingStart = paddingStart
            gridPaddingEnd = paddingEnd
            gridPaddingTop = paddingTop
            setPadding(0, 0, 0, 0)
        } else {
            calculateStandardLayout()
        }
    }

    fun setupFoldedConvertKeys() {
        // Aspect ratio type 2 fixes the grid height to the fold maximum less the navigation bar
        // and marks it precomputed.
        if (PrefsCache.getAspectRatioType(context) == 2) {
            sizeCalculated = true
            measuredHeight = (resources.getDimensionPixelSize(R.dimen.max_calculator_keyboard_fold_height) - CalculatorUtils.getNavigationBarHeight(context))
            childWidth = (resources.getDimensionPixelOffset(R.dimen.fold_convert_key_width))
            childHeight = (resources.getDimensionPixelOffset(R.dimen.oslo_smaller_multi_land_convert_button_height_and_width))
        } else {
            childWidth = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_width)
            childHeight = resources.getDimensionPixelOffset(R.dimen.fold_convert_key_height)
        }
        // Same cache-and-zero step as elsewhere, so onMeasure and onLayout apply these insets.
        this.gridPaddingBottom = paddingBottom
        this.gridPaddingStart = this.paddingStart
        this.gridPaddingEnd = this.paddingEnd
        this.gridPaddingTop = this.paddingTop
        setPadding(0, 0, 0, 0)
    }

    /**
     * Zoom sizing for phone modes other than 0, 3 and 4: sets the key reference size, adjusts
     * space for bars, then fits 4 by 4 keys into half the height.
     */
    fun setupZoomLayout(zoomMode: Int, wHeights: IntArray) {
        sizeCalculated = true
        val tabPaddingTop = CalculatorUtils.getStatusBarHeight(context) + resources.getDimensionPixelOffset(R.dimen.tab_padding_top)
        availableHeight = wHeights[1] - tabPaddingTop
        availableWidth = wHeights[0] - resources.getDimensionPixelOffset(R.dimen.more_function_start_end_margin) * 2
        loadKeySizeDimens()
        // A screen taller than 1700 pixels on a device that is neither a tablet nor the max fold
        // screen is treated like mode 5.
        val largePrfDeviceNavigation = wHeights[1] > 1700 && !PrefsCache.isTabletDevice() && !PrefsCache.isMaxFoldScreen(context)
        val height = DensityUtils.pxToDp(context, wHeights[1])
        if (zoomMode == 5 || largePrfDeviceNavigation) {
            keyHeight = resources.getDimensionPixelOffset(R.dimen.dimens_56dp)
            keyWidth = resources.getDimensionPixelOffset(R.dimen.dimens_56dp)
            availableHeight = wHeights[1]
        }
        // With the navigation bar hidden, modes 7 and 8 use wider keys, tighter spacing and a
        // small bottom inset.
        if (PrefsCache.isHideNavBar() && (zoomMode == 8 || zoomMode == 7)) {
            keyWidth = resources.getDimensionPixelOffset(R.dimen.dimens_75dp)
            keyGridSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_3dp)
            gridPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
            setPadding(paddingStart, 0, paddingEnd, gridPaddingBottom)
        }
        if (PrefsCache.isMaxFoldScreen(context)) {
            keyHeight = resources.getDimensionPixelOffset(R.dimen.dimens_56dp)
            keyWidth = resources.getDimensionPixelOffset(R.dimen.max_fold_convert_key_width)
            keyGridSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_3dp)
        }
        // Space adjustments must come after the key overrides above, since adjustForToolbar can
        // override key size again for modes 1 and 2.
        adjustForToolbar(zoomMode, wHeights)
        if (zoomMode == 5) {
            val screenWidth = DensityUtils.pxToDp(context, wHeights[0])
            // Mode 5 on a screen narrower than 360dp sizes keys from the port minimum or the
            // square normal layout and returns without touching the shared scales.
            if (screenWidth < 360) {
                if (height < 660 && screenWidth >= 300) {
                    calculatePortMinLayout(wHeights)
                } else {
                    measuredHeight = getNormalHeight()
                }
                columnGap = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
                rowGapMeasured = resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
                savePaddingAndZero()
                return
            }
        }
        savePaddingAndZero()
        val tempW = (availableWidth - gridPaddingStart - gridPaddingEnd - keyGridSpacing * 3) / 4
        val wa1 = if (tempW < keyWidth) tempW * 1.0f / keyWidth else 1.0f
        // Half the available height holds four rows. For example, 1600 available, no insets and
        // keyVerticalGap 20 give (800 - 60) / 4 = 185, so a 200 pixel reference key scales to
        // 0.925.
        val tempH = (availableHeight / 2 - gridPaddingTop - gridPaddingBottom - keyVerticalGap * 3) / 4
        var wa = if (tempH < keyHeight) tempH * 1.0f / keyHeight else 1.0f
        if (wa1 < wa) {
            wa = wa1
        }
        // Width keeps its own factor while height uses the smaller of both factors.
        childWidth = (keyWidth * wa1).toInt()
        childHeight = (keyHeight * wa).toInt()
        val isExchangeEurope = zoomMode == 8
        measuredHeight = availableHeight / 2
        val context = this.context
        // In the exchange rate screen, when the layout does not fit or in mode 8, 30dp is removed
        // from the grid height, spread evenly over the rows, and the height factor recomputed.
        if (context is ExchangeRateActivity) {
            if (!LayoutUtils.fitsLayout(context, wHeights, zoomMode, true) || isExchangeEurope) {
                val oneDp30 = context.resources.getDimensionPixelOffset(R.dimen.dimens_30dp)
                measuredHeight -= oneDp30
                childHeight -= oneDp30 / rowCount
                wa = childHeight.toFloat() / keyHeight.toFloat()
            }
        }
        widthScale = wa1
        zoomScale = MathUtils.min(wa, wa1)
        // Mode 5 always ends with zoomScale 0.625, whatever the fitting gave.
        if (zoomMode == 5) {
            zoomScale = 0.625f
        }
    }

    /**
     * Shrinks or grows availableHeight, and for some modes availableWidth, gaps and insets, for
     * system bars and toolbar in the given mode.
     */
    fun adjustForToolbar(zoomMode: Int, wHeights: IntArray) {
        val isGesture = PrefsCache.isGestureNavigation()
        // When the layout fits, only mode-specific navigation bar and cutout adjustments are made.
        if (LayoutUtils.fitsLayout(context, wHeights, zoomMode, false)) {
            val navigationInset = PrefsCache.getNavigationBarHeight()
            if (zoomMode == 8 && !isGesture) {
                // This subtracts the navigation inset less the top margin, so the margin is given
                // back to the width.
                availableWidth -= navigationInset - resources.getDimensionPixelOffset(R.dimen.more_function_margin_top)
            }
            if (zoomMode == 7 && !isGesture) {
                availableHeight -= navigationInset
                keyVerticalGap = resources.getDimensionPixelOffset(R.dimen.dimens_4dp)
                gridPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
                val add = resources.getDimensionPixelOffset(R.dimen.dimens_2dp)
                setPadding(paddingStart, add, paddingEnd, gridPaddingBottom)
            }
            if (zoomMode == 6) {
                gridPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
                setPadding(paddingStart, 0, paddingEnd, gridPaddingBottom)
            }
            // The refresh offset is nonzero only in mode 6, and is removed twice on this branch.
            availableHeight -= getRefreshHeightOffset(zoomMode) * 2
        } else {
            val toolbar = resources.getDimensionPixelOffset(R.dimen.toolbar_height)
            val multiMinFoldPortTopPadding = resources.getDimensionPixelSize(R.dimen.multi_min_fold_port_top_padding)
            val additionalOffset = PrefsCache.getNavigationBarHeight() + toolbar + multiMinFoldPortTopPadding
            // Navigation bar, toolbar and top padding all come out of the height first.
            availableHeight -= additionalOffset
            val heightDp = DensityUtils.pxToDp(context, wHeights[1])
            // Height bands: the first applies only without gesture navigation, so a gesture device
            // of that height falls into the 460dp band instead.
            if (heightDp < 350 + resources.getDimensionPixelOffset(R.dimen.dimens_14dp) && !isGesture) {
                availableHeight += resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
            } else if (heightDp < 460) {
                availableHeight += resources.getDimensionPixelOffset(R.dimen.dimens_24dp)
            } else if (heightDp < 550) {
                availableHeight -= resources.getDimensionPixelOffset(R.dimen.dimens_36dp)
            }
            if (zoomMode == 8) {
                availableHeight += resources.getDimensionPixelOffset(R.dimen.dimens_18dp)
                keyVerticalGap = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
            } else if (zoomMode == 1 && PrefsCache.isInMultiWindowAtTop(context) && !isGesture) {
                gridPaddingBottom = resources.getDimensionPixelOffset(R.dimen.oslo_smaller_multi_port_bottom_not_gesture_padding)
                availableHeight -= resources.getDimensionPixelOffset(R.dimen.dimens_20dp)
                setPadding(paddingStart, 0, paddingEnd, gridPaddingBottom)
            } else if (zoomMode == 2 || zoomMode == 1) {
                keyWidth = resources.getDimensionPixelOffset(R.dimen.dimens_80dp)
                keyHeight = resources.getDimensionPixelOffset(R.dimen.dimens_48dp)
                keyGridSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_8dp)
                gridPaddingBottom = resources.getDimensionPixelOffset(R.dimen.dimens_24dp)
                setPadding(paddingStart, paddingTop, paddingEnd, gridPaddingBottom)
            }
            // On this branch the refresh offset is removed once.
            availableHeight -= getRefreshHeightOffset(zoomMode)
        }
    }

    /**
     * Moves the current padding into the cached fields and zeroes the real padding, the step every
     * sizing path needs before onMeasure.
     */
    fun savePaddingAndZero() {
        gridPaddingTop = paddingTop
        gridPaddingStart = paddingStart
        gridPaddingEnd = paddingEnd
        gridPaddingBottom = paddingBottom
        setPadding(0, 0, 0, 0)
    }

    /**
     * Positions each child with both row and column set; others are not laid out at all. Left is
     * start inset + column * (cellWidth + columnGap) + inset, and top is top inset + row *
     * (cellHeight + rowGapMeasured).
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var fillBlankView: View? = null
        // Children are walked from last to first, so only children with a lower index than the
        // spanning cell see it in fillBlankView.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child.layoutParams is CovertLayoutParams) {
                val params = child.layoutParams as CovertLayoutParams
                if (params.row != Int.MIN_VALUE && params.column != Int.MIN_VALUE) {
                    val row = params.row
                    val column = params.column
                    if (column == 3 && row == 2) {
                        fillBlankView = child
                    }
                    if (column == 3 && row == 2 && child.visibility == View.VISIBLE) {
                        // For row 2 this spans from 2h + 2g to 4h + 3g, a height of 2h + g, which
                        // matches the height onMeasure gives this child.
                        child.layout(
                            gridPaddingStart + column * cellWidth + column * columnGap + horizontalInset,
                            gridPaddingTop + row * cellHeight + rowGapMeasured * row.toInt(),
                            gridPaddingStart + (column + 1) * cellWidth + column * columnGap - horizontalInset,
                            gridPaddingTop + 2 * row * cellHeight + rowGapMeasured * (row + 1).toInt()
                        )
                    } else if (column == 3 && fillBlankView != null && fillBlankView.visibility == View.INVISIBLE) {
                        // With the spanning cell invisible, column 3 holds double-height keys: row
                        // 0 covers 0 to 2h + g, and row 1 covers 2h + 2g to 4h + 3g.
                        if (row == 0) {
                            child.layout(
                                gridPaddingStart + column * cellWidth + column * columnGap + horizontalInset,
                                gridPaddingTop + 2 * row * cellHeight + rowGapMeasured * row.toInt(),
                                gridPaddingStart + (column + 1) * cellWidth + column * columnGap - horizontalInset,
                                gridPaddingTop + 2 * (row + 1) * cellHeight + rowGapMeasured * (row + 1).toInt()
                            )
                        } else {
                            child.layout(
                                gridPaddingStart + column * cellWidth + column * columnGap + horizontalInset,
                                gridPaddingTop + 2 * row * cellHeight + rowGapMeasured * (row + 1).toInt(),
                                gridPaddingStart + (column + 1) * cellWidth + column * columnGap - horizontalInset,
                                gridPaddingTop + 2 * (row + 1) * cellHeight + rowGapMeasured * (row + 2).toInt()
                            )
                        }
                    } else {
                        // Normal cell: with row 1, column 2, cellWidth 200, columnGap 10,
                        // cellHeight 150, gap 20 and no insets, the child spans 420 to 620
                        // horizontally and 170 to 320 vertically.
                        child.layout(
                            gridPaddingStart + column * cellWidth + column * columnGap + horizontalInset,
                            gridPaddingTop + row * cellHeight + rowGapMeasured * row.toInt(),
                            gridPaddingStart + (column + 1) * cellWidth + column * columnGap - horizontalInset,
                            gridPaddingTop + (row + 1) * cellHeight + rowGapMeasured * row.toInt()
                        )
                    }
                }
            }
        }
    }

    /**
     * Derives cell size and row gap from the width spec and precomputed sizes, measures every
     * child exactly, and reports width from the spec with the chosen height.
     */
    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val zoomMode = PrefsCache.getWindowModeType(context)
        // Height comes from the spec only when no sizing path precomputed it and the screen is not
        // large.
        if (!sizeCalculated && !isLargeScreen) {
            measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        }
        cellWidth = (measuredWidth - gridPaddingStart - gridPaddingEnd - columnGap * (columnCount - 1)) / columnCount
        var childSpecWidth = cellWidth
        // On a large screen shaped wider than tall, the key height is whatever fills the rows.
        if (isLargeScreen && measuredHeight > 0 && measuredHeight < measuredWidth) {
            cellHeightFromRows = (measuredHeight - gridPaddingBottom - gridPaddingTop - rowGap * (rowCount - 1)) / rowCount
            childHeight = cellHeightFromRows
        }
        cellHeight = childHeight
        // Narrower cells stretch children to cellWidth; square keys also shrink their height to
        // match. Wider cells centre children, for example cellWidth 250 and childWidth 200 give an
        // inset of 25.
        if (cellWidth < childWidth) {
            if (cellHeight == childWidth) {
                cellHeight = cellWidth
            }
            horizontalInset = 0
        } else {
            horizontalInset = (cellWidth - childWidth) / 2
            childSpecWidth = childWidth
        }
        if (useFixedLayout) {
            rowGapMeasured = rowGap
        } else if (PrefsCache.isRotationMatched() && zoomMode == 0 && !isLargeScreen) {
            rowGapMeasured = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
            measuredHeight = buttonGridHeight
        } else {
            // Outside mode 0 the leftover height is shared between the row gaps; for example
            // height 1000, cellHeight 180 and 5 rows give (1000 - 900) / 4 = 25. This needs
            // rowCount above 1.
            rowGapMeasured = if (zoomMode == 0) resources.getDimensionPixelOffset(R.dimen.dimens_12dp) else (measuredHeight - gridPaddingBottom - gridPaddingTop - cellHeight * rowCount) / (rowCount - 1)
        }
        var fillBlankView: View? = null
        val widthSpec = View.MeasureSpec.makeMeasureSpec(childSpecWidth, View.MeasureSpec.EXACTLY)
        // The same reverse walk as onLayout, so the spanning rules here match the ones used to
        // place children.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            var column: Int? = null
            var row: Int? = null
            if (child.layoutParams is CovertLayoutParams) {
                val params = child.layoutParams as CovertLayoutParams
                if (params.row != Int.MIN_VALUE && params.column != Int.MIN_VALUE) {
                    column = params.column
                    row = params.row
                    if (column == 3 && row == 2) {
                        fillBlankView = child
                    }
                }
            }
            // Spanning and double-height children get two cells plus one gap; all others get
            // exactly one cell height.
            child.measure(
                widthSpec,
                if (column == 3 && row == 2 && child.visibility == View.VISIBLE) View.MeasureSpec.makeMeasureSpec(
                    cellHeight * 2 + rowGapMeasured,
                    View.MeasureSpec.EXACTLY
                ) else if (column == 3 && fillBlankView != null && fillBlankView.visibility == View.INVISIBLE) View.MeasureSpec.makeMeasureSpec(
                    cellHeight * 2 + rowGapMeasured,
                    View.MeasureSpec.EXACTLY
                ) else View.MeasureSpec.makeMeasureSpec(
                    cellHeight,
                    View.MeasureSpec.EXACTLY
                )
            )
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the glow effect's resolution equal to the view size after each size change.
        gridDrawer.setResolution(getWidth(), getHeight())
    }

    /**
     * Lets callers set insets that the grid applies itself; the real padding stays zero. left and
     * right map to start and end.
     */
    fun setPaddingAndCache(left: Int, top: Int, right: Int, bottom: Int) {
        gridPaddingTop = top
        gridPaddingStart = left
        gridPaddingEnd = right
        gridPaddingBottom = bottom
        setPadding(0, 0, 0, 0)
    }

    /**
     * Only mode 6 has an offset: a positive cutout size less 18dp, for example 100 less 54 gives
     * 46; otherwise the cutout size is returned as is. Every other mode gives 0.
     */
    fun getRefreshHeightOffset(zoomMode: Int): Int {
        if (zoomMode == 6) {
            val cutoutSize = CalculatorUtils.getCutoutSize()
            return if (cutoutSize > 0) {
                cutoutSize - resources.getDimensionPixelOffset(R.dimen.dimens_18dp)
            } else {
                cutoutSize
            }
        }
        return 0
    }

    /**
     * Layout params carrying a grid row and column; a missing value stays Int.MIN_VALUE, which
     * makes onLayout skip the child.
     */
    class CovertLayoutParams(context: Context, attrs: AttributeSet) : FrameLayout.LayoutParams(context, attrs) {

        var column: Int
        var row: Int

        init {
            // Read through Resources without a theme, so only values written on the child's XML
            // attributes count.
            val array = context.resources.obtainAttributes(attrs, Styleable.CalculatorGrid)
            row = array.getInt(rowAttrIndex, Int.MIN_VALUE)
            column = array.getInt(columnAttrIndex, Int.MIN_VALUE)
            array.recycle()
        }

        companion object {
            /**
             * Positions of the row and column attributes in the same CalculatorGrid styleable that
             * the grid itself reads.
             */
            val rowAttrIndex = 4
            val columnAttrIndex = 3
        }
    }
}
