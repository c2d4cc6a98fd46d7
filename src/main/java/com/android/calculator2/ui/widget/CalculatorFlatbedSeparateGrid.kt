/*
 * Lays out a calculator keypad grid and animates it into a smaller history arrangement. When the
 * screen is not a folded large screen, columns from mSeparatePositionColumn onward move one slot
 * to the right, which leaves one slot empty. The constructor reads the separator column and sets
 * portKeyboardHeight, button size, padding and the history target sizes according to the window
 * mode from PrefsCache. onMeasure derives gridWidth, child size, row spacings and the scale ratios
 * from those values. onLayout places the children with them, and when history is open it calls
 * applyProgress(1f), which depends on what the last onMeasure computed.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.coloros.calculator.R
import ui.res.Styleable
import app.calculator.util.DensityUtils
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils
import app.calculator.util.LayoutUtils
import app.calculator.util.PrefsCache

class CalculatorFlatbedSeparateGrid(
    context: Context,
    attrs: AttributeSet?
) : CalculatorGrid(context, attrs) {

    /**
     * Column index from which onLayout shifts children right by one slot. It defaults to 0, so
     * without the attribute every column is shifted on a non-folded screen.
     */
    private var mSeparatePositionColumn = 0
    /**
     * Vertical gap between rows in the normal layout, derived in onMeasure from the leftover
     * height and used by onLayout and applyProgress.
     */
    private var mRowSpacing = 0
    /**
     * Row gap for the history layout. onMeasure computes it by fitting getRowCount()+1 history
     * keys and getRowCount() gaps into the height.
     */
    private var mFoldRowSpacing = 0
    /**
     * Target child height in history mode. The constructor sets it per window mode, and onMeasure
     * turns it into heightRatio.
     */
    private var mFoldGridHistoryHeight = 0
    /**
     * Target child width in history mode. onMeasure turns it into widthRatio.
     */
    private var mFoldGridHistoryWidth = 0
    /**
     * Set only in window mode 1, to the keyboard height computed there.
     */
    private var mInitialHeight = 0
    private val mSquareChildShape = 1
    /**
     * Becomes mSquareChildShape when the folded-screen button width is forced to equal its height.
     */
    private var mCurrentChildShape = 0

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, Styleable.CalculatorSeparateGrid
        )
        // Index 0 is the first attribute of Styleable.CalculatorSeparateGrid, and a missing value
        // gives 0.
        mSeparatePositionColumn =
            typedArray.getInt(0, 0)
        typedArray.recycle()
        when (PrefsCache.getWindowModeType(context)) {
            1 -> {
                // oslo multi min port mode
                portKeyboardHeight = resources.getDimensionPixelOffset(
                    R.dimen.oslo_multi_min_port_height
                )
                // On a small window without gesture navigation, the navigation bar height comes
                // off the keyboard and a fixed bottom padding is applied. Otherwise, when the
                // launcher taskbar is enabled, 20dp comes off instead.
                if (LayoutUtils.isSmallScreen(context, PrefsCache.getWindowSize(context)) && !PrefsCache.isGestureNavigation()) {
                    portKeyboardHeight -= PrefsCache.getNavigationBarHeight()
                    navigationBarPaddingBottom = resources.getDimensionPixelOffset(
                        R.dimen.oslo_smaller_multi_port_bottom_not_gesture_padding
                    )
                    setPadding(paddingStart, paddingTop, paddingEnd, navigationBarPaddingBottom)
                } else if (CalculatorUtils.isLauncherTaskbarEnabled(context)) {
                    portKeyboardHeight -= resources.getDimensionPixelOffset(R.dimen.dimens_20dp)
                }
                mFoldGridHistoryHeight = resources.getDimensionPixelOffset(
                    R.dimen.oslo_multi_min_port_history_keyboard_height
                )
                mFoldGridHistoryWidth = resources.getDimensionPixelOffset(
                    R.dimen.oslo_multi_min_port_history_keyboard_width
                )
                val windowSize = PrefsCache.getWindowSize(context)
                val childWidthScale: Float
                // The height check runs only for a two-element window size, and index 1 is read as
                // the screen height.
                if (windowSize != null && windowSize.size == 2) {
                    val minScreenHeight = resources.getDimensionPixelOffset(
                        R.dimen.oslo_multi_min_screen_height
                    )
                    val screenHeight = windowSize[1]
                    // A window shorter than the minimum loses the shortfall from the keyboard
                    // height, which is then clamped up to the grid minimum. For example, a minimum
                    // of 800, a screen of 700 and a keyboard of 600 give 500, raised to the grid
                    // minimum if that is larger. Smaller history sizes are used in this case.
                    if (screenHeight < minScreenHeight) {
                        portKeyboardHeight -= minScreenHeight - screenHeight
                        if (portKeyboardHeight < resources.getDimensionPixelOffset(
                                R.dimen.oslo_multi_min_screen_height_grid
                            )
                        ) {
                            portKeyboardHeight = resources.getDimensionPixelOffset(
                                R.dimen.oslo_multi_min_screen_height_grid
                            )
                        }
                        mFoldGridHistoryHeight = resources.getDimensionPixelOffset(
                            R.dimen.oslo_multi_min_port_history_keyboard_height_lint
                        )
                        mFoldGridHistoryWidth = resources.getDimensionPixelOffset(
                            R.dimen.oslo_multi_min_port_history_keyboard_width_lint
                        )
                        childWidthScale = 0.7f
                    } else {
                        childWidthScale = 0.82f
                    }
                } else {
                    childWidthScale = 0.82f
                }
                verticalGap = resources.getDimensionPixelOffset(R.dimen.grid_space_land)
                val height = portKeyboardHeight
                // Five rows and four gaps share the height left after the top offset and bottom
                // padding. For example, height 1000, topOffset 20, bottom 40 and gap 10 give
                // (1000-20-40-40)/5 = 180.
                normalButtonHeight = (height - topOffset - navigationBarPaddingBottom - verticalGap * 4) / 5
                // Scales the width already set in normalButtonWidth. It is 0.7 when the window is
                // shorter than the minimum and 0.82 otherwise.
                normalButtonWidth = (normalButtonWidth * childWidthScale).toInt()
                mInitialHeight = height
            }
            2 -> {
                // oslo multi port mode
                mFoldGridHistoryHeight = resources.getDimensionPixelOffset(
                    R.dimen.oslo_multi_port_history_keyboard_height
                )
                mFoldGridHistoryWidth = resources.getDimensionPixelOffset(
                    R.dimen.oslo_multi_port_history_keyboard_width
                )
            }
            else -> {
                // Only a folded large screen gets a computed keyboard size. Any other screen in
                // this branch sets only the history target sizes below.
                if (PrefsCache.isLargeScreenFolded(context)) {
                    verticalGap = resources.getDimensionPixelOffset(R.dimen.grid_space_land)
                    // fold grid
                    val widthAndHeight: IntArray = LayoutUtils.resolveScreenSize(context, true)
                    // Keyboard height is the screen height (index 1) minus the status bar, the
                    // formula and result display, and the bottom padding.
                    portKeyboardHeight = (widthAndHeight[1] - PrefsCache.getStatusBarHeight() - context.resources
                        .getDimensionPixelSize(R.dimen.display_formula_and_result_height)
                            - context.resources.getDimensionPixelSize(
                        R.dimen.land_keyboard_paddingBottom
                    ))
                    var childWidth = resources.getDimensionPixelOffset(
                        R.dimen.land_keyboard_child_width
                    )
                    val minChildWidth = resources.getDimensionPixelOffset(
                        R.dimen.land_keyboard_child_height
                    )
                    val paddingStart = resources.getDimensionPixelOffset(
                        R.dimen.dimens_32dp
                    )
                    var paddingEnd = resources.getDimensionPixelOffset(
                        R.dimen.dimens_32dp
                    )
                    // Without gesture navigation, a 90dp preferred width is used and the end
                    // padding is dropped.
                    if (!PrefsCache.isGestureNavigation()) {
                        childWidth = resources.getDimensionPixelOffset(
                            R.dimen.dimens_90dp
                        )
                        paddingEnd = 0
                    }
                    // The 10dp bottom padding is used only when gesture navigation is on, a
                    // navigation bar height above 0 is reported and the bar is hidden.
                    navigationBarPaddingBottom = if (PrefsCache.isGestureNavigation()
                        && PrefsCache.getNavigationBarHeight() > 0
                        && PrefsCache.isHideNavBar()
                    ) {
                        DensityUtils.dpToPx(context, 10f)
                    } else {
                        resources.getDimensionPixelSize(
                            R.dimen.land_keyboard_paddingBottom
                        )
                    }
                    setPadding(paddingStart, paddingTop, paddingEnd, navigationBarPaddingBottom)
                    // Slot width across the full screen width and row height over five rows. These
                    // serve only to scale the preferred sizes down.
                    val colWidth =
                        (widthAndHeight[0] - paddingStart - paddingEnd - (getColumnCount() - 1) * gridSpace) / getColumnCount()
                    val rowHeight = (portKeyboardHeight - topOffset - navigationBarPaddingBottom - (5 - 1) * verticalGap) / 5
                    // A scale below 1 appears only when the slot is smaller than the preferred
                    // size, so buttons shrink but never grow. For example, colWidth 150 and
                    // childWidth 200 give 0.75.
                    val widthScale = if (colWidth < childWidth) {
                        (colWidth * 1.0f / childWidth)
                    } else {
                        1.0f
                    }
                    val heightScale = if (rowHeight < minChildWidth) {
                        (rowHeight * 1.0f / minChildWidth)
                    } else {
                        1.0f
                    }
                    // minChildWidth holds the preferred height here and is scaled by heightScale.
                    normalButtonHeight = (minChildWidth * heightScale).toInt()
                    normalButtonWidth = (childWidth * widthScale).toInt()
                    // When the width exceeds the height by less than 10dp, or is smaller than it,
                    // the button becomes square and the shape is recorded. For example, width 108
                    // and height 100 with 10dp at 30px give a 100x100 button.
                    if (normalButtonWidth - normalButtonHeight < resources.getDimensionPixelOffset(
                            R.dimen.dimens_10dp
                        )
                    ) {
                        normalButtonWidth = normalButtonHeight
                        mCurrentChildShape = mSquareChildShape
                    }
                }
                // Runs for every mode other than 1 and 2, folded or not.
                mFoldGridHistoryHeight = resources.getDimensionPixelOffset(
                    R.dimen.fold_history_keyboard_height
                )
                mFoldGridHistoryWidth = resources.getDimensionPixelOffset(
                    R.dimen.fold_history_keyboard_width
                )
            }
        }
        topOffset = paddingTop
        paddingStart = getPaddingStart()
        navigationBarPaddingBottom = paddingBottom
        paddingEnd = getPaddingEnd()
        // Padding now lives only in the grid padding fields, which onLayout and onMeasure add by hand.
        // Zeroing the view's own padding stops it from being counted twice. This runs after every
        // setPadding above so those values are captured first.
        setPadding(0, 0, 0, 0)
    }

    /**
     * Moves the grid from its normal layout at progress 0 to the history layout at progress 1. The
     * second-to-last key of row 0 and the last column move and scale toward the history key size,
     * while every other visible cell fades out. It reads the child size, row spacings and ratios
     * set by the last onMeasure.
     */
    override fun applyProgress(progress: Float) {
        val widthScale = CalculatorUtils.lerp(progress, 1f, widthRatio)
        val heightScale = CalculatorUtils.lerp(progress, 1f, heightRatio)
        // Height lost per child at full scale. Half of it recenters a scaled child vertically.
        val deltaY: Int = normalChildHeight - mFoldGridHistoryHeight
        val deltaRowSpacing: Int = mRowSpacing - mFoldRowSpacing
        // Half the width lost per child, which keeps scaled children centered horizontally.
        val baseTranslateX: Float = (normalChildWidth
                - mFoldGridHistoryWidth) / 2f
        val viewCount = childCount
        for (i in 0 until viewCount) {
            val child = getChildAt(i) ?: continue
            if (child.visibility != VISIBLE) {
                continue
            }
            val lp = child.layoutParams
            if (lp is CalculatorGrid.LayoutParams) {
                val params: CalculatorGrid.LayoutParams = lp
                if (params.row == 0 && params.column == getColumnCount() - 2) {
                    // 第一行倒数第二列，左移
                    child.translationX = ((gridWidth + gridSpace
                            + baseTranslateX) * progress)
                    // -deltaY / 2 is integer division, done before the multiply by the float
                    // progress.
                    child.translationY = (-deltaY / 2 * progress)
                    setViewScaleByMode(child, widthScale, heightScale)
                } else if (params.column == getColumnCount() - 1) {
                    // 最后一列，下移
                    child.translationY = (
                            (deltaY + deltaRowSpacing) * (getRowCount() - 1 - params.row)
                                    + deltaY / 2) * progress
                    child.translationX = (baseTranslateX * progress)
                    setViewScaleByMode(child, widthScale, heightScale)
                } else {
                    // 其余部分，渐隐
                    child.alpha = 1f - progress
                }
            }
        }
    }

    /** Lays out children  */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // startOffset centers each button within its column slot when normalButtonWidth is smaller
        // than gridWidth.
        val startOffset = (gridWidth - normalButtonWidth) / 2
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.layoutParams is CalculatorGrid.LayoutParams) {
                val params = child.layoutParams as CalculatorGrid.LayoutParams
                // Children with an unset row or column are skipped and not laid out.
                if (params.row == Int.MIN_VALUE || params.column == Int.MIN_VALUE) {
                    continue
                }
                // On a non-folded screen, columns at or after the separator take the next slot.
                // For example, with separator 3, column 3 starts at paddingStart + startOffset +
                // 4*(gridWidth+gridSpace).
                if (params.column >= mSeparatePositionColumn && !PrefsCache.isLargeScreenFolded(context)) {
                    // columns from the separator on are shifted right by one column
                    val childLeft: Int = (paddingStart + startOffset + (params.column + 1) * (gridWidth + gridSpace))
                    // Rows stack by child height plus mRowSpacing. For example, row 2 with height
                    // 100 and spacing 20 starts at topOffset + 240.
                    val childTop: Int = (topOffset + params.row * normalChildHeight
                            + params.row * mRowSpacing)
                    val childRight: Int = (paddingStart + startOffset + (params.column + 1) * (gridWidth + gridSpace) + normalChildWidth)
                    val childBottom: Int = (topOffset + (params.row + 1) * normalChildHeight
                            + mRowSpacing * params.row)
                    child.layout(childLeft, childTop, childRight, childBottom)
                } else {
                    val childLeft: Int = (paddingStart + startOffset + params.column * (gridWidth + gridSpace))
                    val childTop: Int = (topOffset + params.row * normalChildHeight
                            + params.row * mRowSpacing)
                    val childRight: Int = (paddingStart + startOffset + params.column * (gridWidth + gridSpace) + normalChildWidth)
                    val childBottom: Int = (topOffset + (params.row + 1) * normalChildHeight
                            + mRowSpacing * params.row)
                    child.layout(childLeft, childTop, childRight, childBottom)
                }
            }
        }
        // Re-applies the full history transform, so a relayout keeps the history arrangement.
        if (getOpenHistory()) {
            applyProgress(1f)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        LogUtils.debug("CalculatorUnFoldGrid", "mSeparatePositionColumn =" + mSeparatePositionColumn)
        val calculateWidth = MeasureSpec.getSize(widthMeasureSpec)
        // The fixed portKeyboardHeight is used unless the layout is separate or portKeyboardHeight was never set (0). In
        // those cases the parent's height is used.
        var calculateHeight = portKeyboardHeight
        if (!PrefsCache.isLargeScreenFolded(context) || calculateHeight == 0) {
            calculateHeight = MeasureSpec.getSize(heightMeasureSpec)
        }
        // A non-folded grid splits the width into getColumnCount()+1 slots, leaving room for the
        // separator slot. For example, width 1000, no padding, 4 columns and gap 20 give
        // (1000-80)/5 = 184, while a folded grid gives (1000-60)/4 = 235.
        gridWidth = if (!PrefsCache.isLargeScreenFolded(context)) {
            (calculateWidth - paddingStart - paddingEnd
                    - getColumnCount() * gridSpace) / (getColumnCount() + 1)
        } else {
            (calculateWidth - paddingStart - paddingEnd
                    - (getColumnCount() - 1) * gridSpace) / getColumnCount()
        }
        normalChildWidth = normalButtonWidth
        normalChildHeight = normalButtonHeight
        // A slot narrower than the button shrinks the child to gridWidth, and a square child stays
        // square.
        if (gridWidth < normalButtonWidth) {
            if (normalChildHeight == normalButtonWidth) {
                normalChildHeight = gridWidth
            }
            normalChildWidth = gridWidth
        }
        // Leftover height is spread over getRowCount()-1 gaps. For example, height 1000, no
        // offsets and 5 rows of 180 give (1000-900)/4 = 25.
        mRowSpacing = (calculateHeight - topOffset - navigationBarPaddingBottom
                - normalChildHeight * getRowCount()) / (getRowCount() - 1)
        LogUtils.debug(
            "CalculatorUnFoldGrid", "normalChildWidth =" + normalChildWidth
                    + ", normalChildHeight =" + normalChildHeight
        )
        val count = childCount
        // Every child, including those skipped by onLayout, gets the same exact size whatever its
        // row or column.
        for (i in 0 until count) {
            val child = getChildAt(i)
            val childHeightSpec = MeasureSpec.makeMeasureSpec(
                normalChildHeight,
                MeasureSpec.EXACTLY
            )
            val childwidthSpec = MeasureSpec.makeMeasureSpec(
                normalChildWidth,
                MeasureSpec.EXACTLY
            )
            child.measure(childwidthSpec, childHeightSpec)
        }
        // For example, height 1000, no offsets, 5 rows and history height 150 give (1000-900)/5 =
        // 20.
        mFoldRowSpacing = (calculateHeight - topOffset - navigationBarPaddingBottom
                - mFoldGridHistoryHeight * (getRowCount() + 1)) / getRowCount()
        // Target scales relative to the measured child. applyProgress interpolates from 1
        // toward these.
        widthRatio = mFoldGridHistoryWidth * 1.0f / normalChildWidth
        heightRatio = mFoldGridHistoryHeight * 1.0f / normalChildHeight
        // Measured height is portKeyboardHeight on a folded screen when it is set, and the
        // parent's size otherwise.
        setMeasuredDimension(calculateWidth, calculateHeight)
    }

    companion object

}
