/*
 * Lays out a fixed grid of child keys by row and column inside a FrameLayout, sizing the cells
 * from the screen and window state, and passes a touch that slides from one key to another over to
 * the new key. The constructor picks one setup path from CalculatorUtils checks and the window
 * mode. Each path fills screenWidth, availableHeight, spacing and padding fields, then ends in
 * applyScaledGridLayout or applyPhoneGridLayout. Those two copy the view padding into private
 * fields and clear it, so onMeasure and onLayout apply the insets themselves from those fields.
 * dispatchTouchEvent keeps downView and moveTargetView to run the hand-over through
 * forwardMoveEvent. GlowController and GlowButtonController receive every touch event and draw
 * pass.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import glow.GlowController

import com.coloros.calculator.R

import app.calculator.util.CalculatorUtils
import app.calculator.util.DensityUtils
import app.calculator.util.GlowButtonController
import app.calculator.util.LayoutUtils
import app.calculator.util.LogUtils
import app.calculator.util.PrefsCache

import math.MathUtils

import ui.res.Styleable

/**
 * The row and column counts come from styled attributes at construction. Each child is placed by
 * the row and column in its CovertLayoutParams.
 */
class BaseConvertGrid(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Top inset recorded before the view padding is cleared; onLayout adds it to every row's top.
     */
    private var contentTop = 0
    /**
     * Per-column cell width set in onMeasure and used by onLayout to place columns.
     */
    private var gridWidth = 0
    /**
     * Measured width; in special layout types, or when the spec gives 0, it is capped at maxWidth.
     */
    private var viewWidth = 0
    /**
     * Horizontal shift added to every column in onLayout; onMeasure sets it to 0 in both of its
     * branches.
     */
    private var gridOffsetX = 0
    /**
     * Row height from onMeasure, used by onLayout for each child's top and bottom.
     */
    private var measuredChildHeight = 0
    /**
     * Height budget filled by the setup methods and consumed by applyScaledGridLayout, which also
     * copies it into gridHeight.
     */
    private var availableHeight = 0
    /**
     * Width that applyScaledGridLayout divides into columns, taken from the resolved screen size.
     */
    private var screenWidth = 0
    /**
     * Reference key height; applyScaledGridLayout shrinks keyScale when a cell is shorter than
     * this.
     */
    private var keyHeight = 0
    private var keyWidth = 0
    private var keyGridSpaceWidth = 0
    private var keyGridSpace = 0
    /**
     * Gap between rows; onMeasure derives it from the leftover height and onLayout uses it.
     */
    private var childSpacingVertical = 0
    /**
     * Fixed insets and spacing read only by applyPhoneGridLayout.
     */
    private val paddingStartDimen =
        getResources().getDimensionPixelOffset(R.dimen.dimens_40dp)
    private val paddingEndDimen =
        getResources().getDimensionPixelOffset(R.dimen.dimens_40dp)
    private val paddingBottomDimen =
        getResources().getDimensionPixelOffset(R.dimen.dimens_24dp)
    private val gridSpacingDimen =
        getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)
    /**
     * Glow effect helper; its resolution follows the view size and its render effect follows the
     * pressed state.
     */
    private val drawHelper = GlowController()
    /**
     * Both counts default to 2 when the attribute is missing. Several formulas divide by count
     * minus one, so each must exceed 1.
     */
    private val rowCount: Int
    private val columnCount: Int
    /**
     * Target cell size, first read from attributes and later replaced by the setup methods;
     * onMeasure treats childWidth as an upper limit for the column width.
     */
    private var childWidth = 0
    private var childHeight = 0
    /**
     * These shadow the view's own padding values; paddingStart is used on both the left and right
     * sides.
     */
    private var paddingBottom = 0
    private var paddingStart = 0
    /**
     * Once true, onMeasure stops taking gridHeight from the height spec and keeps the value a
     * setup method computed.
     */
    private var isLayoutReady = false
    private var gridHeight = 0
    private var isFoldScreen = false
    /**
     * Gets every touch event and reports the pressed state that dispatchDraw uses.
     */
    private var touchHandler: GlowButtonController? = null
    /**
     * Screen-width cap, resolved on first need in onMeasure.
     */
    private var maxWidth = 0
    /**
     * Clickable child found under ACTION_DOWN; it is the first owner that receives a cancel when
     * the finger slides to another key.
     */
    private var downView: View? = null
    /**
     * Child that currently owns a forwarded gesture. It stays null until the first hand-over and
     * is cleared only on the next ACTION_DOWN.
     */
    private var moveTargetView: View? = null
    private var layoutMode = 0
    /**
     * Public spacing values. The setup methods, onMeasure and the constructor may all overwrite
     * them, so a value set from outside can be replaced.
     */
    var gridSpacingH = 0
    var gridSpacingV = 0

    init {
        // Attributes are read by index; the same styleable also supplies row and column in
        // CovertLayoutParams.
        val array = context.obtainStyledAttributes(attrs, Styleable.CalculatorGrid)
        this.rowCount = array.getInt(5, 2)
        this.columnCount = array.getInt(2, 2)
        this.childWidth = array.getDimensionPixelSize(1, 0)
        this.childHeight = array.getDimensionPixelSize(0, 0)
        // The XML padding is captured first; later setup paths may replace it.
        this.paddingBottom = getPaddingBottom()
        this.paddingStart = getPaddingStart()
        array.recycle()
        this.isLayoutReady = false
        // A view has no size while it is being constructed, so getHeight() is 0 here and
        // gridHeight only gets a real value later from a setup or onMeasure.
        this.gridHeight = getHeight()
        this.isFoldScreen = CalculatorUtils.isFlashCardZoom(context)
        this.touchHandler = GlowButtonController()
        this.maxWidth = 0
        // The checks run in a fixed order: the flash-card zoom check wins over the folded
        // large-screen check, and only when both fail is the window mode used.
        if (this.isFoldScreen) {
            setupDefaultLayout()
        } else if (CalculatorUtils.isLargeScreenFolded(context)) {
            setupFoldLayout()
        } else {
            this.layoutMode = CalculatorUtils.getWindowModeType(getContext())
            val sizes = LayoutUtils.resolveScreenSize(context, true)
            // The nine-to-one split forces mode 0 unless the mode is 8.
            if (CalculatorUtils.isPadNineToOneSplit(context) && this.layoutMode != 8) {
                this.layoutMode = 0
            }
            this.paddingBottom = getPaddingBottom()
            // The scales live in the companion object and are shared by all instances, so they are
            // reset to 1 before the setup recomputes keyScale.
            baseScale = 1.0f
            keyScale = 1.0f
            val mode = this.layoutMode
            // Modes 0 and 5 go to setupKeyboardLayout, modes 3 and 4 go to setupMultiLandLayout,
            // and every other mode goes to setupTabletLayout.
            if (mode != 0) {
                if (mode == 3 || mode == 4) {
                    setupMultiLandLayout()
                } else if (mode != 5) {
                    setupTabletLayout(mode, sizes)
                } else {
                    setupKeyboardLayout(sizes, this.layoutMode)
                }
            } else {
                setupKeyboardLayout(sizes, this.layoutMode)
            }
            // This runs after the setup, so applyScaledGridLayout has already used the earlier
            // spacing. Only later measure passes, touch dispatch and any later scaled layout see
            // grid_space and a zero vertical gap.
            this.gridSpacingH =
                getResources().getDimensionPixelOffset(R.dimen.grid_space)
            this.gridSpacingV = 0
        }
    }

    /**
     * Gives each XML child a CovertLayoutParams so its row and column are parsed; onLayout
     * positions only children with this type.
     */
    override fun generateLayoutParams(attrs: AttributeSet): FrameLayout.LayoutParams {
        val context = getContext()
        return CovertLayoutParams(context, attrs)
    }

    /**
     * Makes square cells from the window width and returns the grid's full height. It also sets
     * both spacings and both child sizes as side effects. Example: width 1080, paddingStart 40,
     * spacing 20 and 4 columns give (1080-80-60)/4 = 235; with 5 rows the height is 5*235 + 4*20 =
     * 1255 plus paddingBottom and contentTop.
     */
    private fun getNormalHeight(): Int {
        val verticalSpacing =
            getResources().getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        this.gridSpacingH = verticalSpacing
        this.gridSpacingV = verticalSpacing
        val screenWidth = PrefsCache.getWindowSize(getContext())[0]
        val screenX = View.MeasureSpec.getSize(screenWidth)
        val widthUsed = this.paddingStart + this.paddingStart + (columnCount - 1) * verticalSpacing
        this.childHeight = (screenX - widthUsed) / columnCount
        this.childWidth = this.childHeight
        return this.rowCount * this.childHeight + (rowCount - 1) * verticalSpacing + this.paddingBottom + this.contentTop
    }

    /**
     * Fits the key cells into the available area, evening out spacing when cells are nearly square
     * and computing the key scale.
     */
    fun applyScaledGridLayout() {
        // The padding goes into fields and the view's padding is cleared, because onMeasure and
        // onLayout add the insets themselves. Setting isLayoutReady keeps onMeasure from replacing
        // gridHeight.
        this.contentTop = getPaddingTop()
        this.paddingStart = getPaddingStart()
        this.paddingBottom = getPaddingBottom()
        setPadding(0, 0, 0, 0)
        this.isLayoutReady = true
        this.keyHeight =
            getResources().getDimensionPixelOffset(R.dimen.base_convert_bottom)
        val dimensionPixelSize =
            getResources().getDimensionPixelOffset(R.dimen.base_convert_bottom)
        this.keyWidth = dimensionPixelSize
        val widthStart = this.screenWidth
        // Column width. Example: screenWidth 1080, paddingStart 40, gridSpacingH 20 and 4 columns
        // give (1080-80-60)/4 = 235.
        val widthEnd = (widthStart - this.paddingStart - this.paddingStart - ((columnCount - 1) * this.gridSpacingH)) / columnCount
        // Width shrink factor; with a reference of 250, a column of 235 gives 0.94.
        val scaleWidthSize = if (widthEnd < dimensionPixelSize) (widthEnd * 1.0f) / dimensionPixelSize else 1.0f
        val availableHeight = this.availableHeight - this.contentTop - this.paddingBottom
        val childSpacing = this.gridSpacingV
        // Despite its name, childCount holds the per-row height after the row gaps are removed.
        val childCount = (availableHeight - (childSpacing * (rowCount - 1))) / rowCount
        var childHeight = 0
        var childWidth = 0
        var gridSpacingH = this.gridSpacingH
        // Rows taller than columns. Above a 0.85 width-to-height ratio the cells are made square
        // at the column width and gridSpacingV is recomputed from the height budget; otherwise
        // width and height are kept apart.
        if (childCount > widthEnd) {
            if ((widthEnd * 1.0f) / childCount > 0.85f) {
                this.gridSpacingV = ((((this.availableHeight - getPaddingTop()) - this.paddingBottom) - (childSpacing * rowCount)) / (rowCount - 1))
                childHeight = widthEnd
                childWidth = widthEnd
            } else {
                childWidth = childCount
                childHeight = widthEnd
            }
        } else if ((childCount * 1.0f) / widthEnd > 0.85f) {
            gridSpacingH = ((widthStart - this.paddingStart - this.paddingStart) - (childCount * columnCount)) / (columnCount - 1)
            this.gridSpacingH = gridSpacingH
            childHeight = childCount
            childWidth = childCount
        } else {
            childWidth = childCount
            childHeight = widthEnd
        }
        // Height shrink factor, compared against keyHeight; the smaller of the two factors is
        // kept.
        val scaleHeightSize = if (childWidth < this.keyHeight) (childWidth * 1.0f) / this.keyHeight else 1.0f
        val scaleValue = if (scaleHeightSize < scaleWidthSize) scaleHeightSize else scaleWidthSize
        LogUtils.debug(
            TAG,
            "scaleHeightSize =" + scaleValue + ", scaleWidthSize=" + scaleWidthSize + ", mGridSpacingRom=" + this.gridSpacingV + ",mGridSpacing = " + gridSpacingH
        )
        // A combined scale above 0.7 snaps to 1, but the min with scaleWidthSize still keeps any
        // width shrink. Example: 0.8 and 0.94 give 0.94; 0.6 stays 0.6.
        val scale = if (scaleValue > 0.7f) 1.0f else scaleValue
        // gridHeight includes the insets; onMeasure subtracts paddingBottom and contentTop again.
        this.gridHeight = this.availableHeight
        // The locals swap roles here. In the non-square branches the field childWidth receives the
        // column width and childHeight receives the row height; in the square branches both are
        // equal.
        this.childWidth = childHeight
        this.childHeight = childWidth
        keyScale = MathUtils.min(scale, scaleWidthSize)
    }

    /**
     * Phone-style sizing: spacing is fixed at 12dp, cell width comes from the window width, and
     * cell height is a fixed fraction of the width.
     */
    fun applyPhoneGridLayout() {
        this.contentTop = getPaddingTop()
        this.paddingStart = getPaddingStart()
        this.paddingBottom = getPaddingBottom()
        setPadding(0, 0, 0, 0)
        val dimensions = LayoutUtils.resolveScreenSize(getContext(), false)
        val availableWidth = dimensions[0]
        this.gridSpacingH = this.gridSpacingDimen
        this.childSpacingVertical = this.gridSpacingDimen
        this.childWidth =
            ((availableWidth - this.paddingStart - this.paddingStart) - ((columnCount - 1) * this.gridSpacingH)) / columnCount
        // When the rotation matches, one unit is a twelfth of the width left after the fixed
        // insets and 11 gaps. Two units plus their gaps are added to each side's padding, which
        // narrows the grid.
        if (CalculatorUtils.isRotationMatched(getContext())) {
            val childWidth =
                ((availableWidth - this.paddingStartDimen) - this.paddingEndDimen) - (this.gridSpacingH * 11)
            val childHeight = childWidth / 12
            // The bottom inset is added only when the navigation bar is hidden.
            if (CalculatorUtils.isHideNavBar(getContext())) {
                setPadding(
                    this.paddingStartDimen + ((childHeight + this.gridSpacingDimen) * 2),
                    0,
                    this.paddingEndDimen + ((childHeight + this.gridSpacingDimen) * 2),
                    this.paddingBottomDimen
                )
            } else {
                setPadding(
                    this.paddingStartDimen + ((childHeight + this.gridSpacingDimen) * 2),
                    0,
                    this.paddingEndDimen + ((childHeight + this.gridSpacingDimen) * 2),
                    0
                )
            }
            // The temporary padding is copied into the fields, extra bottom space is added (16dp
            // with gesture navigation and a visible bar, 44dp otherwise), and then the padding is
            // cleared again.
            this.contentTop = getPaddingTop()
            this.paddingStart = getPaddingStart()
            this.paddingBottom = getPaddingBottom()
            if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
                this.paddingBottom += DensityUtils.dpToPx(getContext(), 16.0f)
            } else {
                this.paddingBottom += DensityUtils.dpToPx(getContext(), 44.0f)
            }
            setPadding(0, 0, 0, 0)
            this.childWidth =
                ((availableWidth - this.paddingStart - this.paddingStart) - ((columnCount - 1) * this.gridSpacingH)) / columnCount
            // This ratio uses the view's current height in dp: 0.32 below 800dp, 0.42 otherwise.
            if (DensityUtils.pxToDp(getContext(), getHeight()) < 800) {
                this.childHeight = (this.childWidth * 0.32).toInt()
            } else {
                this.childHeight = (this.childWidth * 0.42).toInt()
            }
        } else {
            setPadding(this.paddingStartDimen, 0, this.paddingEndDimen, this.paddingBottomDimen)
            this.contentTop = getPaddingTop()
            this.paddingStart = getPaddingStart()
            this.paddingBottom = getPaddingBottom()
            // Same rule as the rotated branch, written as the inverse test: 44dp unless gesture
            // navigation is on and a navigation bar is reported.
            if (!PrefsCache.isGestureNavigation() || PrefsCache.getNavigationBarHeight() <= 0) {
                this.paddingBottom += DensityUtils.dpToPx(getContext(), 44.0f)
            } else {
                this.paddingBottom += DensityUtils.dpToPx(getContext(), 16.0f)
            }
            setPadding(0, 0, 0, 0)
            this.childWidth =
                ((availableWidth - this.paddingStart - this.paddingStart) - ((columnCount - 1) * this.gridSpacingH)) / columnCount
            // Here the ratio depends on the window width: below 800dp a 1000px cell width gives a
            // 720px height, otherwise 620px.
            this.childHeight = (this.childWidth * if (DensityUtils.pxToDp(
                            getContext(),
                            availableWidth
                        ) < 800
                ) 0.72 else 0.62).toInt()
        }
    }

    /**
     * Loads the multi-convert key sizes used as applyScaledGridLayout's shrink references.
     */
    fun loadKeyDimensions() {
        this.keyHeight =
            getResources().getDimensionPixelOffset(R.dimen.multi_convert_key_height)
        this.keyWidth =
            getResources().getDimensionPixelOffset(R.dimen.multi_convert_key_width)
        this.keyGridSpaceWidth =
            getResources().getDimensionPixelOffset(R.dimen.multi_convert_key_grid_spase_width)
        this.keyGridSpace =
            getResources().getDimensionPixelOffset(R.dimen.dimens_7dp)
    }

    /**
     * Zoom layout for aspect types 1 and 2, each with its own scaled spacing and reserved height.
     * Any other type reserves 0 and leaves the spacing unchanged.
     */
    fun setupZoomLayout(shapeType: Int) {
        val dimensions = LayoutUtils.resolveScreenSize(getContext(), true)
        val screenHeight = dimensions[1]
        // Height above the grid: toolbar, status bar and top margin.
        val heightVal =
            getResources().getDimensionPixelSize(R.dimen.toolbar_height) + CalculatorUtils.getStatusBarHeight(
                getContext()
            ) + getResources().getDimensionPixelSize(R.dimen.land_zoom_margin_toolbar_top)
        val paddingVal1 =
            getResources().getDimensionPixelSize(R.dimen.land_zoom_padding_start_max)
        val paddingVal2 =
            getResources().getDimensionPixelSize(R.dimen.land_zoom_padding_end_max)
        val offset = if (shapeType == 1) {
            this.gridSpacingH = CalculatorUtils.getScaledDimenSmall(getContext(), 8f)
            this.gridSpacingV = CalculatorUtils.getScaledDimenSmall(getContext(), 6f)
            CalculatorUtils.getScaledDimenSmall(getContext(), 75f)
        } else if (shapeType != 2) {
            0
        } else {
            this.gridSpacingH = CalculatorUtils.getScaledDimenMedium(getContext(), 10f)
            this.gridSpacingV = CalculatorUtils.getScaledDimenMedium(getContext(), 10f)
            CalculatorUtils.getScaledDimenMedium(getContext(), 115f)
        }
        this.paddingBottom =
            getResources().getDimensionPixelSize(R.dimen.dimens_4dp)
        // The zoom bottom bar height is added only when it is positive.
        val scene = PrefsCache.getZoomBottomBarHeight()
        if (scene > 0) {
            this.paddingBottom += scene
        }
        // This padding only survives until applyScaledGridLayout copies it into the fields and
        // clears it.
        setPadding(paddingVal1, 0, paddingVal2, this.paddingBottom)
        this.screenWidth = dimensions[0]
        // Example: screen 2400, offset 300 and top block 400 leave 1700 for the grid.
        this.availableHeight = screenHeight - offset - heightVal
        applyScaledGridLayout()
    }

    /**
     * Runs after the children are drawn and switches the glow render effect to match the pressed
     * state; nothing happens when there is no touch handler.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val pressed = touchHandler?.isPressed()
        if (pressed != null) {
            drawHelper.setRenderEffectEnabled(this, pressed)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The glow controller sees every event, including ones that are later forwarded or
        // consumed here.
        touchHandler?.dispatchTouch(event, this, context, drawHelper, gridSpacingH)
        when (event.actionMasked) {
            // A move onto a different clickable child hands the gesture over. After a hand-over,
            // the following moves go straight to the owner in its own coordinates and skip normal
            // dispatch.
            MotionEvent.ACTION_MOVE -> {
                val child = LayoutUtils.findClickableAt(this, event)
                val isOtherTarget = isOtherTouchTarget(child)
                if (child != null && isOtherTarget) {
                    forwardMoveEvent(event, child)
                    return true
                }
                val target = this.moveTargetView
                if (target == null) {
                    return super.dispatchTouchEvent(event)
                }
                LayoutUtils.dispatchInChildCoordinates(target, event)
                return true
            }
            // UP and CANCEL go to the owner of a forwarded gesture; without one they use normal
            // dispatch.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                val target = this.moveTargetView
                if (target != null) {
                    LayoutUtils.dispatchInChildCoordinates(target, event)
                    return true
                }
            }
            // A new gesture clears the previous owner and records the key under the finger.
            MotionEvent.ACTION_DOWN -> {
                this.moveTargetView = null
                this.downView = LayoutUtils.findClickableAt(this, event)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Before any hand-over the child is compared with downView, afterwards with moveTargetView.
     * Example: down on A, move onto B gives true; further moves within B give false. A null child
     * gives false.
     */
    fun isOtherTouchTarget(target: View?): Boolean {
        if (target == null) return false
        if (this.moveTargetView == null && this.downView != target) {
            return true
        }
        return this.moveTargetView != null && this.moveTargetView != target
    }

    /**
     * Aspect types other than 3 take the zoom path; type 3 uses large scaled spacing and a
     * reserved height.
     */
    fun setupDefaultLayout() {
        val shapeId = PrefsCache.getAspectRatioType(context)
        if (shapeId != 3) {
            setupZoomLayout(shapeId)
            return
        }
        this.gridSpacingH = CalculatorUtils.getScaledDimenLarge(context, 10f)
        this.gridSpacingV = CalculatorUtils.getScaledDimenLarge(context, 12f)
        val heightReserve = CalculatorUtils.getScaledDimenLarge(context, 160f)
        val dimensions = LayoutUtils.resolveScreenSize(context, false)
        val screenHeight = dimensions[1]
        this.screenWidth = dimensions[0]
        val topBlock = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + CalculatorUtils.getStatusBarHeight(context) + getResources().getDimensionPixelSize(R.dimen.more_function_margin_top)
        // Without a navigation bar, paddingBottom keeps the value captured in the constructor.
        if (CalculatorUtils.getNavigationBarHeight(context) > 0) {
            this.paddingBottom = getResources().getDimensionPixelSize(R.dimen.dimens_8dp) + DensityUtils.dpToPx(context, 16f)
            setPadding(getPaddingStart(), getPaddingTop(), getPaddingEnd(), this.paddingBottom)
        }
        // The navigation bar height and paddingBottom are both taken from the budget here.
        this.availableHeight = (screenHeight - heightReserve - topBlock - CalculatorUtils.getNavigationBarHeight(context)) - this.paddingBottom
        applyScaledGridLayout()
    }

    /**
     * Sizing for a folded large screen: the height budget is reduced by the fold content height
     * and the top block, then softly capped.
     */
    fun setupFoldLayout() {
        this.gridSpacingH =
            getResources().getDimensionPixelOffset(R.dimen.base_zoom_grid_space)
        this.gridSpacingV =
            getResources().getDimensionPixelOffset(R.dimen.grid_space)
        val dimensions = LayoutUtils.resolveScreenSize(getContext(), false)
        val screenHeight = dimensions[1]
        this.screenWidth = dimensions[0]
        val offsetVal =
            getResources().getDimensionPixelSize(R.dimen.toolbar_height) + CalculatorUtils.getStatusBarHeight(
                getContext()
            ) + getResources().getDimensionPixelSize(R.dimen.more_function_margin_top)
        this.availableHeight =
            (screenHeight - getResources().getDimensionPixelOffset(R.dimen.base_content_fold_height_default)) - offsetVal
        val maxHeight = if (CalculatorUtils.isWideFoldScreen(getContext(), true)) getResources().getDimensionPixelSize(R.dimen.max_calculator_keyboard_fold_height) else getResources().getDimensionPixelSize(R.dimen.calculator_keyboard_fold_height)
        // Above the cap, only a third of the excess is kept. Example: budget 1300 with cap 1000
        // gives 1000 + 100 = 1100.
        if (this.availableHeight > maxHeight) {
            this.availableHeight = maxHeight + ((this.availableHeight - maxHeight) / 3)
        }
        this.contentTop = 0
        this.paddingStart =
            getResources().getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_start)
        this.paddingBottom =
            getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
        // 24dp extra with gesture navigation and a visible bar, 44dp otherwise.
        if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
            this.paddingBottom += DensityUtils.dpToPx(getContext(), 24.0f)
        } else {
            this.paddingBottom += DensityUtils.dpToPx(getContext(), 44.0f)
        }
        setPadding(this.paddingStart, this.contentTop, this.paddingStart, this.paddingBottom)
        applyScaledGridLayout()
    }

    /**
     * Hands a move gesture over to [target]: it gets a synthetic down event, and the view that
     * was tracking the gesture gets a cancel.
     */
    fun forwardMoveEvent(event: MotionEvent, target: View) {
        LogUtils.debug(TAG, "dispatchTouchEvent() event = move")
        // The copy is taken before the incoming event is offset. It is turned into ACTION_DOWN
        // so the new target starts its own gesture.
        val downEvent = MotionEvent.obtain(event)
        // Subtracting the child's left and top turns parent coordinates into the target's local
        // coordinates.
        val offsetX = -target.left.toFloat()
        val offsetY = -target.top.toFloat()
        downEvent.offsetLocation(offsetX, offsetY)
        downEvent.action = MotionEvent.ACTION_DOWN
        target.dispatchTouchEvent(downEvent)
        // Both known key types are marked with setMoveDown(true) after receiving the synthetic
        // down.
        if (target is InterceptFrameLayout) {
            target.setMoveDown(true)
        }
        if (target is COUIButton) {
            target.setMoveDown(true)
        }
        // The handler gets the original event and the synthetic down so the glow follows the new
        // key.
        this.touchHandler?.onPointerDown(
            event,
            downEvent,
            this,
            context,
            this.drawHelper
        )
        downEvent.recycle()
        // The cancel copy is taken before the incoming event is offset, so it starts in parent
        // coordinates.
        val cancelEvent = MotionEvent.obtain(event)
        // The incoming move itself is shifted in place and delivered to the target.
        event.offsetLocation(offsetX, offsetY)
        target.dispatchTouchEvent(event)
        // The cancel is moved into the previous owner's local coordinates.
        if (this.moveTargetView != null) {
            cancelEvent.offsetLocation(
                -moveTargetView!!.left.toFloat(),
                -moveTargetView!!.top.toFloat()
            )
        }
        cancelEvent.action = MotionEvent.ACTION_CANCEL
        // On the first hand-over there is no owner yet, so the event also goes through normal
        // dispatch and downView becomes the view that receives the cancel.
        if (this.moveTargetView == null) {
            super.dispatchTouchEvent(event)
            if (this.downView != null) {
                this.moveTargetView = this.downView
            }
        }
        if (this.moveTargetView != null) {
            this.moveTargetView?.dispatchTouchEvent(cancelEvent)
        }
        cancelEvent.recycle()
        // From now on, moves, UP and CANCEL are routed to this target until the next ACTION_DOWN.
        this.moveTargetView = target
    }

    /**
     * Bottom inset without gesture navigation: only the base value in folding mode 1 with remap
     * enabled, otherwise base plus 44dp. With gesture navigation: base for the compact zoom type,
     * otherwise base plus 16dp.
     */
    fun setupKeyboardLayout(dimensions: IntArray, mode: Int) {
        val offsetVal = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + CalculatorUtils.getStatusBarHeight(context) + getResources().getDimensionPixelSize(R.dimen.more_function_margin_top)
        val screenDimensions = LayoutUtils.resolveScreenSize(context, false)
        val screenHeight = screenDimensions[1]
        if (!PrefsCache.isGestureNavigation() || PrefsCache.getNavigationBarHeight() <= 0) {
            if (CalculatorUtils.getFoldingMode(context) == 1 && !CalculatorUtils.isFoldRemapDisplayDisabled(context)) {
                this.paddingBottom =
                    getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
            } else {
                this.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom) + DensityUtils.dpToPx(
                    context,
                    44.0f
                )
            }
        } else if (PrefsCache.isCompactZoomType(context)) {
            this.paddingBottom =
                getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
        } else {
            this.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom) + DensityUtils.dpToPx(
                context,
                16.0f
            )
        }
        this.paddingStart =
            getResources().getDimensionPixelSize(R.dimen.convert_item_margin)
        setPadding(this.paddingStart, getPaddingTop(), this.paddingStart, this.paddingBottom)
        val maxHeight: Int
        // The narrow and tall test uses the caller's dimensions. It takes its height from
        // getNormalHeight, which also replaces spacing and child sizes.
        if (mode == 5 && DensityUtils.pxToDp(context, dimensions[0]) < 360 && DensityUtils.pxToDp(
                context,
                dimensions[1]
            ) > 700
        ) {
            this.screenWidth = screenDimensions[0]
            this.availableHeight = getNormalHeight()
            maxHeight =
                getResources().getDimensionPixelSize(R.dimen.base_keyboard_port_land_height)
        } else if (CalculatorUtils.isTablet(getContext())) {
            // On a tablet, table spacing is used and an extra top margin is subtracted. The cap
            // depends on whether the layout is landscape.
            this.gridSpacingH =
                getResources().getDimensionPixelOffset(R.dimen.base_table_grid_space_h)
            this.gridSpacingV =
                getResources().getDimensionPixelOffset(R.dimen.base_table_grid_space_v)
            this.screenWidth = screenDimensions[0]
            this.availableHeight =
                (((screenHeight - getResources().getDimensionPixelOffset(R.dimen.base_content_fold_height_default)) - offsetVal) - CalculatorUtils.getNavigationBarHeight(
                    context
                )) - getResources().getDimensionPixelSize(R.dimen.more_function_margin_top)
            maxHeight = if (CalculatorUtils.isLandscapeLayout(context)) {
                getResources().getDimensionPixelSize(R.dimen.base_keyboard_table_port_height)
            } else {
                getResources().getDimensionPixelSize(R.dimen.base_keyboard_table_land_height)
            }
        } else {
            this.gridSpacingH =
                getResources().getDimensionPixelOffset(R.dimen.base_table_grid_space_v)
            this.gridSpacingV =
                getResources().getDimensionPixelOffset(R.dimen.base_table_grid_space_v)
            this.screenWidth = screenDimensions[0]
            this.availableHeight =
                ((screenHeight - getResources().getDimensionPixelOffset(R.dimen.base_content_fold_height_default)) - offsetVal) - CalculatorUtils.getNavigationBarHeight(
                    context
                )
            maxHeight =
                getResources().getDimensionPixelSize(R.dimen.base_keyboard_port_land_height)
        }
        // Unlike the fold path, this cap is hard: any excess is dropped.
        if (this.availableHeight > maxHeight) {
            this.availableHeight = maxHeight
        }
        // A tablet device in window mode 0 uses the phone grid; all other cases use the scaled
        // grid.
        if (CalculatorUtils.isTabletDevice(getContext()) && CalculatorUtils.getWindowModeType(
                getContext()
            ) == 0
        ) {
            applyPhoneGridLayout()
        } else {
            applyScaledGridLayout()
        }
    }

    /**
     * Multi-window landscape: padding depends on the zoom type. The height budget removes toolbar,
     * status bar, margin, fold content and navigation bar, then is capped by the multi-land limit.
     */
    fun setupMultiLandLayout() {
        LogUtils.debug(TAG, "isOsloMultiLand()")
        this.paddingStart = if (CalculatorUtils.getZoomType(getContext()) == 2) {
            if (CalculatorUtils.getZoomType(getContext()) == 2) {
                getResources().getDimensionPixelSize(R.dimen.convert_item_margin)
            } else {
                getResources().getDimensionPixelSize(R.dimen.fold_convert_display_padding_start)
            }
        } else {
            getResources().getDimensionPixelSize(R.dimen.fold_convert_display_padding_start)
        }
        // paddingBottom here is whatever the constructor captured, since this path does not set
        // it.
        setPadding(
            this.paddingStart,
            getPaddingTop(),
            this.paddingStart,
            this.paddingBottom
        )
        this.gridSpacingH =
            getResources().getDimensionPixelOffset(R.dimen.base_table_grid_space_v)
        LogUtils.debug(
            TAG,
            "6mGridSpacing =" + this.gridSpacingH + " , childWidth =" + this.childWidth + " , mMeasureChildHeight = " + this.childHeight
        )
        this.gridSpacingV =
            getResources().getDimensionPixelOffset(R.dimen.base_table_grid_space_v)
        val dimensions = LayoutUtils.resolveScreenSize(getContext(), false)
        val screenHeight = dimensions[1]
        this.screenWidth = dimensions[0]
        this.availableHeight =
            (((screenHeight - getResources().getDimensionPixelSize(R.dimen.toolbar_height)) - CalculatorUtils.getStatusBarHeight(
                getContext()
            )) - getResources().getDimensionPixelSize(R.dimen.more_function_margin_top)) - getResources().getDimensionPixelOffset(
                R.dimen.base_content_fold_height_default
            ) - CalculatorUtils.getNavigationBarHeight(
                getContext()
            )
        val maxHeight =
            getResources().getDimensionPixelSize(R.dimen.base_keyboard_table_multi_land_height_limit)
        if (this.availableHeight > maxHeight) {
            this.availableHeight = maxHeight
        }
        applyScaledGridLayout()
    }

    /**
     * Marks layout ready and loads the key reference sizes. With a hidden navigation bar in mode 7
     * or 8 it tightens the row gap and the bottom inset before the content layout.
     */
    fun setupTabletLayout(mode: Int, dimensions: IntArray) {
        this.isLayoutReady = true
        val topOffset = CalculatorUtils.getStatusBarHeight(getContext()) + getResources().getDimensionPixelOffset(R.dimen.tab_padding_top)
        val availableHeight = dimensions[1]
        this.availableHeight = availableHeight - topOffset
        this.screenWidth = dimensions[0]
        loadKeyDimensions()

        if (CalculatorUtils.isHideNavBar(getContext()) && (mode == 8 || mode == 7)) {
            this.gridSpacingV =
                getResources().getDimensionPixelOffset(R.dimen.dimens_3dp)
            this.paddingBottom =
                getResources().getDimensionPixelOffset(R.dimen.dimens_8dp)
            setPadding(getPaddingStart(), 0, getPaddingEnd(), this.paddingBottom)
        }
        setupContentLayout(mode, dimensions)
    }

    /**
     * Two sizing rules, chosen by LayoutUtils.fitsLayout. In the fitting case padY ends as a
     * height cap; in the other case it is 0, so no cap applies.
     */
    fun setupContentLayout(mode: Int, dimensions: IntArray) {
        val navHeightGuess: Int
        var padY: Int
        val isGestureMode = CalculatorUtils.isGestureNavigation(context)
        val screenHeight = dimensions[1]
        this.screenWidth = dimensions[0]
        var systemTopInset = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + CalculatorUtils.getStatusBarHeight(context) + getResources().getDimensionPixelSize(R.dimen.more_function_margin_top)

        if (LayoutUtils.fitsLayout(getContext(), dimensions, mode, false)) {
            val bottomInset = CalculatorUtils.getNavigationBarHeight(context)
            // Mode 8 without gesture navigation narrows screenWidth by the navigation bar size;
            // mode 7 without it gets 2dp top and 8dp bottom padding; mode 6 gets 14dp bottom.
            if (mode != 8 || isGestureMode) {
                if (mode != 7 || isGestureMode) {
                    if (mode == 6) {
                        this.paddingBottom =
                            getResources().getDimensionPixelOffset(R.dimen.dimens_14dp)
                        setPadding(getPaddingStart(), 0, getPaddingEnd(), this.paddingBottom)
                    }
                } else {
                    this.paddingBottom =
                        getResources().getDimensionPixelOffset(R.dimen.dimens_8dp)
                    padY = getResources().getDimensionPixelOffset(R.dimen.dimens_2dp)
                    setPadding(getPaddingStart(), padY, getPaddingEnd(), this.paddingBottom)
                }
            } else {
                this.screenWidth -= bottomInset
            }
            padY = getResources().getDimensionPixelOffset(R.dimen.dimens_4dp)
            this.gridSpacingV = padY
            this.gridSpacingH = getResources().getDimensionPixelOffset(R.dimen.dimens_6dp)
            padY = getResources().getDimensionPixelOffset(R.dimen.base_content_no_toolbar_height)
            navHeightGuess = getResources().getDimensionPixelOffset(R.dimen.base_content_one_line_height_min)
            // On SDK 34 and newer a fixed 12dp replaces the status bar height as the top reserve.
            if (CalculatorUtils.isSdkAtLeast(34)) {
                systemTopInset = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)
            } else {
                systemTopInset = CalculatorUtils.getStatusBarHeight(context)
            }
        } else {
            padY = getResources().getDimensionPixelOffset(R.dimen.dimens_8dp)
            this.gridSpacingH = padY
            this.gridSpacingV = padY
            // Windows shorter than 460dp reserve the smaller multi-window content height.
            navHeightGuess = if (DensityUtils.pxToDp(context, dimensions[1]) < 460) {
                getResources().getDimensionPixelOffset(R.dimen.base_content_multi_height_min)
            } else {
                getResources().getDimensionPixelOffset(R.dimen.base_content_multi_height_medium)
            }
            padY = 0
        }

        // At the top of a multi-window split the navigation bar is subtracted as well, plus 24dp
        // more in mode 1.
        val available = if (CalculatorUtils.isInMultiWindowAtTop(context)) {
            val shift = if (mode != 1) 0 else getResources().getDimensionPixelOffset(R.dimen.dimens_24dp)
            this.keyGridSpaceWidth = getResources().getDimensionPixelOffset(R.dimen.dimens_8dp)
            (screenHeight - navHeightGuess - systemTopInset) - shift - CalculatorUtils.getNavigationBarHeight(context)
        } else {
            screenHeight - navHeightGuess - systemTopInset
        }

        this.availableHeight = available
        this.availableHeight -= getHeightOffset(mode)

        val usable = this.availableHeight
        // A positive padY smaller than the budget replaces it. Example: budget 900 and padY 700
        // give 700.
        if (padY > 0 && padY < usable) {
            this.availableHeight = padY
        }

        // Below 250px of height both gaps are made smaller.
        if (this.availableHeight < 250) {
            this.gridSpacingH =
                getResources().getDimensionPixelOffset(R.dimen.base_zoom_grid_space)
            this.gridSpacingV =
                getResources().getDimensionPixelOffset(R.dimen.dimens_4dp)
        }
        applyScaledGridLayout()
    }

    /**
     * Records the given insets in the fields, then replaces the bottom by a navigation-dependent
     * value and clears the view padding. The fields only take effect on the next measure and
     * layout.
     */
    fun setKeyboardPadding(left: Int, top: Int, right: Int, bottom: Int) {
        this.contentTop = top
        this.paddingStart = left
        this.paddingBottom = bottom
        if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
            if (CalculatorUtils.isFlexibleMultiWindow(getContext())) {
                this.paddingBottom =
                    getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
            } else if (CalculatorUtils.isLargeScreenFolded(getContext())) {
                this.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom) + DensityUtils.dpToPx(
                    getContext(),
                    24.0f
                )
            } else {
                this.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom) + DensityUtils.dpToPx(
                    getContext(),
                    16.0f
                )
            }
        } else if (CalculatorUtils.isFlexibleMultiWindow(getContext())) {
            this.paddingBottom =
                getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
        } else {
            this.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom) + DensityUtils.dpToPx(
                getContext(),
                44.0f
            )
        }
        setPadding(0, 0, 0, 0)
    }

    /**
     * Only mode 6 reserves space: the cutout height when positive, else 18dp.
     */
    fun getHeightOffset(mode: Int): Int {
        if (mode != 6) {
            return 0
        }
        return CalculatorUtils.getCutoutHeight(context).let { height ->
            if (height > 0) {
                height
            } else getContext().resources.getDimensionPixelOffset(R.dimen.dimens_18dp)
        }
    }

    /**
     * Places each child in its cell. Example: column 2, gridWidth 200, gap 20, paddingStart 40
     * give left 480 and right 680. Row 1, height 150, gap 30 give top 180 and bottom 330.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childCount = getChildCount()
        for (index in 0 until childCount) {
            val childAt = getChildAt(index)
            val layoutParams = childAt.layoutParams
            // Children without CovertLayoutParams, or without a row or column, are not laid out at
            // all.
            if (layoutParams is CovertLayoutParams && layoutParams.row != Int.MIN_VALUE && layoutParams.column != Int.MIN_VALUE) {
                val row = layoutParams.row
                val column = layoutParams.column
                val left2 = this.paddingStart + (this.gridWidth * column) + (this.gridSpacingH * column) + this.gridOffsetX
                val top2 = this.contentTop + (this.measuredChildHeight * row) + (this.childSpacingVertical * row)
                val right2 = this.paddingStart + (column + 1) * this.gridWidth + (column * this.gridSpacingH) + this.gridOffsetX
                val bottom2 = this.contentTop + (row + 1) * this.measuredChildHeight + (row * this.childSpacingVertical)

                childAt.layout(left2, top2, right2, bottom2)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val modeType = CalculatorUtils.getWindowModeType(getContext())
        // In special layout types, or when the width spec is 0, the width is capped at the screen
        // width.
        if (CalculatorUtils.isSpecialLayoutType(this.layoutMode) || this.viewWidth == 0) {
            if (this.maxWidth == 0) {
                this.maxWidth = LayoutUtils.resolveScreenSize(getContext(), true)[0]
            }
            if (this.viewWidth > this.maxWidth) {
                this.viewWidth = this.maxWidth
            }
        }
        if (!isLayoutReady) {
            val measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec)
            this.gridHeight = measuredHeight
        }
        // Column width from the measured width. Example: 1080 width, paddingStart 40, gap 20 and 4
        // columns give 235.
        val widthSpace = this.viewWidth - this.paddingStart - this.paddingStart - (this.gridSpacingH * (columnCount - 1))
        val computedItemWidth = widthSpace / columnCount
        this.gridWidth = computedItemWidth
        var mMeasureWidth = computedItemWidth
        val configuredChildWidth = this.childWidth
        val configuredChildHeight = this.childHeight
        this.measuredChildHeight = configuredChildHeight

        // Wider than the configured width: cells are fixed at that width and the gap spreads the
        // rest. Example: childWidth 200 gives a gap of (1000-800)/3 = 66.
        if (computedItemWidth > configuredChildWidth) {
            this.gridWidth = configuredChildWidth
            mMeasureWidth = configuredChildWidth
            this.gridSpacingH = ((this.viewWidth - this.paddingStart - this.paddingStart) - (configuredChildWidth * columnCount)) / (columnCount - 1)
            this.gridOffsetX = 0
        } else {
            // Square configured cells follow the computed column width.
            if (configuredChildHeight == configuredChildWidth) {
                this.measuredChildHeight = computedItemWidth
            }
            this.gridOffsetX = 0
        }

        var mMeasureHeight: Int

        // The row height never exceeds the cell width.
        if (this.measuredChildHeight > mMeasureWidth) {
            this.measuredChildHeight = mMeasureWidth
        }

        val childHeightInput = this.measuredChildHeight
        val heightSpaceCalc = this.gridHeight - this.paddingBottom - this.contentTop
        // The leftover height is spread over the row gaps. Example: gridHeight 1000, bottom 100, 5
        // rows of 150 give (900-750)/4 = 37.
        this.childSpacingVertical = (heightSpaceCalc - (childHeightInput * rowCount)) / (rowCount - 1)
        mMeasureHeight = childHeightInput

        LogUtils.debug(TAG, "mGridWidth = " + this.gridWidth + " , mGridSpacing =" + this.gridSpacingH + " , childWidth =" + mMeasureWidth + " , mMeasureChildHeight = " + mMeasureHeight)

        val childCount = getChildCount()
        for (index in 0 until childCount) {
            getChildAt(index).measure(View.MeasureSpec.makeMeasureSpec(mMeasureWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mMeasureHeight, View.MeasureSpec.EXACTLY))
        }
        PrefsCache.resetDefaults()
        // This runs after the children are measured, so only the row gap used by onLayout and the
        // reported height change. The gap becomes 12dp and the height is rebuilt from childHeight
        // rows, gridSpacingH gaps and paddingBottom.
        if (CalculatorUtils.isTabletDevice(getContext()) && modeType == 0 && !CalculatorUtils.isFlashCardZoom(getContext())) {
            this.childSpacingVertical = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)
            this.gridHeight = (this.childHeight * rowCount) + (this.gridSpacingH * (rowCount - 1)) + this.paddingBottom
        }
        setMeasuredDimension(this.viewWidth, this.gridHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The glow helper is kept at the view's current pixel size.
        drawHelper.setResolution(getWidth(), getHeight())
    }

    /**
     * Row and column read from the grid styleable; Int.MIN_VALUE marks a missing value, and
     * onLayout skips such children.
     */
    class CovertLayoutParams(c: Context, attrs: AttributeSet) : FrameLayout.LayoutParams(c, attrs) {
        var column: Int
        var row: Int

        init {
            val array = c.getResources().obtainAttributes(attrs, Styleable.CalculatorGrid)
            this.row = array.getInt(4, Int.MIN_VALUE)
            this.column = array.getInt(3, Int.MIN_VALUE)
            array.recycle()
        }
    }

    companion object {
        private const val TAG = "BaseConvertGrid"

        /**
         * Shared by every grid instance; applyScaledGridLayout writes keyScale and the constructor
         * resets both scales to 1.
         */
        var baseScale = 1.0f
        var keyScale = 1.0f
    }
}
