/*
 * Lays out calculator keys in equal cells on a foldable screen and moves them between three
 * arrangements: the full keyboard, a compressed table fitted above the fold, and a narrow column
 * of keys beside the history. At construction the styled attributes, screen size and fold position
 * fix every cell size, gap and target height once. onMeasure and onLayout then place each child at
 * its plain cell, and all later motion is applied as translation and scale on top of that cell.
 * animateOpen and animateClose run one of two lazily built animators whose frames go to
 * startHistoryAnimator or startTableAnimator, picked by openHistory on each frame, while
 * applyProgress sets the same transforms directly for a given progress. The tableOpen flag, set
 * before each animation, picks which start and end positions applyProgress blends between.
 */
package com.android.calculator2.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import com.coloros.calculator.R
import ui.res.Styleable
import app.calculator.util.CalculatorUtils
import app.calculator.util.DensityUtils
import app.calculator.util.LayoutUtils
import app.calculator.util.PrefsCache

class CalculatorFoldSeparateGrid(context: Context, attrs: AttributeSet?) : CalculatorGrid(
    context, attrs
) {
    /**
     * Vertical gap between rows: onLayout adds it to scienceButtonHeight to get the row pitch.
     */
    private var columnSpacing: Int = 0
    /**
     * Equals columnSpacing in table metrics; in history metrics it is the leftover height shared
     * between the history slots.
     */
    private var rowSpacing: Int = 0
    /**
     * Target width of keys moved beside the history; the width loss is normalChildWidth minus
     * this.
     */
    private var historyChildHeight: Int = 0
    /**
     * Target height of moved keys when the table is closed.
     */
    private var historyRowGap: Int = 0
    private var childWidth: Int = 0
    /**
     * Height of one key row when the whole keyboard is squeezed above the fold centre.
     */
    private var rowHeight: Int = 0
    /**
     * Both metric initialisers set this equal to historyChildHeight.
     */
    private var closedChildHeight: Int = 0
    /**
     * Target height of moved keys when the table is open.
     */
    private var historyBottomGap: Int = 0
    private var tableOpen: Boolean = false
    private var progress: Float = 0.0f
    /**
     * Set true when an animation is requested and on every frame, and false when an animator ends;
     * isAnimating reports it.
     */
    private var animating = false

    /**
     * Runs progress from 1 down to 0. It is built on first use, so no listener exists until the
     * first open or close call.
     */
    private val mStopTableAnimator: ValueAnimator by lazy {
        createAnimator(false)
    }

    private val mStartTableAnimator: ValueAnimator by lazy {
        createAnimator(true)
    }

    /**
     * Both animators share a 350 ms duration, the same cubic path curve and the same listeners,
     * and differ only in direction. openHistory is read again on each frame, so the transform
     * family can switch during a run.
     */
    private fun createAnimator(isStart: Boolean): ValueAnimator {
        return if (isStart) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 350
                interpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)
                addUpdateListener {
                    val animatedProgress = it.animatedValue as Float
                    animating = true
                    if (openHistory) {
                        startHistoryAnimator(animatedProgress)
                    } else {
                        startTableAnimator(animatedProgress)
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        animating = false
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
        } else {
            ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 350
                interpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)
                addUpdateListener {
                    val animatedProgress = it.animatedValue as Float
                    animating = true
                    if (openHistory) {
                        startHistoryAnimator(animatedProgress)
                    } else {
                        startTableAnimator(animatedProgress)
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        animating = false
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
        }
    }

    /**
     * Read from styled attribute index 0, defaulting to 0.
     */
    private var gridType = 0
    /**
     * Index 0 is used as screen width and index 1 as height. Kotlin runs property initialisers and
     * init blocks in declaration order, so this is ready before the init block below reads it.
     */
    private val screenSize: IntArray = LayoutUtils.resolveScreenSize(context, true)
    private var portChildOffsetY = 0
    private var childOffsetY = 0
    private var minChildSize = 0
    private var tableScrollBottom = 0
    /**
     * Pixel row just above the fold, from computeFoldCenter; the init*Metrics calls compute the
     * same value locally.
     */
    private var foldCenter = 0

    /**
     * Order matters: portKeyboardHeight and navigationBarPaddingBottom must be final before the init*Metrics call,
     * because both are used to derive the row sizes.
     */
    init {
        // Attributes are read and recycled before any metric is derived, since the typed array
        // cannot be reused after recycle().
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, Styleable.CalculatorSeparateGrid)
        this.gridType = obtainStyledAttributes.getInt(0, 0)
        obtainStyledAttributes.recycle()
        // The fold position depends only on the screen size and navigation settings, so it is
        // fixed here once.
        this.foldCenter = computeFoldCenter(this.screenSize)
        // Threshold below which applyChildScale starts scaling a key down in proportion.
        this.minChildSize = getResources().getDimensionPixelOffset(R.dimen.fold_child_min_size)
        // Both offsets come from the same dimension, so they start equal.
        this.childOffsetY = getResources().getDimensionPixelOffset(R.dimen.fold_port_table_child_offset_y)
        this.portChildOffsetY = getResources().getDimensionPixelOffset(R.dimen.fold_port_table_child_offset_y)
        // The largest fold screens get square keys sized from the window width; others take a
        // fixed share of the screen height.
        if (CalculatorUtils.isMaxFoldScreen(context)) {
            // Gesture navigation with a visible bar adds 24dp of bottom room; any other case adds
            // 44dp.
            if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
                navigationBarPaddingBottom = navigationBarPaddingBottom + DensityUtils.dpToPx(getContext(), 24f)
            } else {
                navigationBarPaddingBottom = navigationBarPaddingBottom + DensityUtils.dpToPx(getContext(), 44f)
            }
            // Also sets scienceButtonWidth, which initHistoryMetrics copies into scienceButtonHeight, so it must run
            // first.
            portKeyboardHeight = getScienceHeight()
            initHistoryMetrics(this.screenSize)
        } else {
            // Keyboard takes five ninths of the screen height, multiplied before the integer
            // division; a 2160-pixel screen gives 10800 / 9 = 1200.
            portKeyboardHeight = (this.screenSize[1] * 5) / 9
            initTableMetrics(this.screenSize)
        }

        // Extra downward shift applied to the grid and the linked panel as the table opens; its
        // size depends on the navigation mode.
        if (PrefsCache.isGestureNavigation()) {
            this.tableScrollBottom = getResources().getDimensionPixelOffset(R.dimen.table_scroll_bottom)
        } else {
            this.tableScrollBottom = getResources().getDimensionPixelOffset(R.dimen.nav_table_scroll_bottom)
        }
    }

    /**
     * Derives a square key side from the window width and returns the height of the full key
     * block. With width 1080, no padding, 4 columns and a 12-pixel gap, the side is (1080 - 36) /
     * 4 = 261; 5 rows then take 261 * 5 + 12 * 4 = 1353, plus bottom padding and topOffset.
     */
    private fun getScienceHeight(): Int {
        val dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        // The same vertical-space dimension serves as the horizontal gap here; MeasureSpec.getSize
        // strips any mode bits from the window width.
        val size = (((MeasureSpec.getSize(CalculatorUtils.getWindowSize(getContext())[0]) - this.paddingStart) - this.paddingEnd) - ((this.columnCount - 1) * dimensionPixelOffset)) / this.columnCount
        scienceButtonWidth = size
        return (size * this.rowCount) + (dimensionPixelOffset * (this.rowCount - 1)) + this.navigationBarPaddingBottom + this.topOffset
    }

    /**
     * Squeezes every key toward its compressed table cell at the given progress. childWidth and
     * normalChildWidth both come from scienceButtonWidth once measured, so the width loss is
     * normally zero and only height changes.
     */
    private fun startTableAnimator(progressValue: Float) {
        val templet = (normalChildHeight - rowHeight) * progressValue
        val childWidthTranslation = (normalChildWidth - childWidth) * progressValue

        val rowGap = normalChildHeight - rowHeight
        val columnGap = normalChildWidth - childWidth

        val translationX = columnGap / 2f
        linkedPanel?.updateHorizontalOffset(progressValue)

        for (index in 0 until childCount) {
            val childAt = getChildAt(index)
            if (childAt != null && childAt.layoutParams is CalculatorGrid.LayoutParams) {
                val layoutParams = childAt.layoutParams as CalculatorGrid.LayoutParams
                childAt.translationX = translationX * progressValue
                // Rows above the bottom move down by rowGap plus portChildOffsetY for each row
                // below them, closing the height each key loses. With 5 rows, offset 8, rowGap 80
                // and progress 1, row 0 moves (8 + 80) * 4 - 40 = 312.
                childAt.translationY = (portChildOffsetY + rowGap) * (rowCount - 1 - layoutParams.row) * progressValue - (rowGap / 2f) * progressValue
                // The argument order is width loss, then height loss, the same order
                // applyChildScale expects everywhere.
                applyChildScale(childAt, childWidthTranslation.toInt(), templet.toInt())
            }
        }
        // The half rowGap added to the grid cancels the half rowGap taken from each child, so the
        // bottom row ends tableScrollBottom lower on screen.
        translationY = tableScrollBottom * progressValue + (rowGap / 2f) * progressValue
    }


    /**
     * Builds the history column: the key at row 0, second-to-last column moves one column right to
     * head the column, the last-column keys move down beneath it, and every other visible key is
     * hidden while history is open. Invisible children are skipped.
     */
    private fun startHistoryAnimator(progressValue: Float) {
        val historyHeightDiff = normalChildHeight - historyRowGap
        val historyRowGapDiff = historyRowGap - historyBottomGap
        val historyColumnSpacingDiff = columnSpacing - rowSpacing
        val historyChildWidthDiff = normalChildWidth - historyChildHeight
        // Each moved key is shifted right by half the width it loses.
        val historyTranslationX = (historyChildWidthDiff / 2f)

        // Child height goes from historyRowGap at progress 0 to historyBottomGap at progress 1,
        // since the height loss runs from scienceButtonHeight - historyRowGap to scienceButtonHeight -
        // historyBottomGap.
        val templet = (historyRowGapDiff * progressValue + historyHeightDiff).toInt()
        // Because closedChildHeight equals historyChildHeight, the width loss stays at
        // historyChildWidthDiff whatever the progress.
        val childWidthTranslation = ((historyChildHeight - closedChildHeight) * progressValue + historyChildWidthDiff).toInt()

        // The moved keys and the linked panel share this offset, which grows by childOffsetY plus
        // the height loss for every row.
        val historyChildYOffset = (childOffsetY + historyRowGapDiff) * rowCount * progressValue
        linkedPanel?.updateY((historyRowGapDiff / 2f + tableScrollBottom) * progressValue + historyChildYOffset + (normalChildHeight - rowHeight) / 2f * progressValue)
        linkedPanel?.updateHorizontalOffset(progressValue)

        for (index in 0 until childCount) {
            val childAt = getChildAt(index)
            if (childAt != null) {
                if (childAt.visibility != View.VISIBLE) continue
                if (childAt.layoutParams is CalculatorGrid.LayoutParams) {
                    val layoutParams = childAt.layoutParams as CalculatorGrid.LayoutParams
                    when {
                        // The moved key goes gridWidth + horizontalGap to the right, one column
                        // pitch, which lands it in the column after the last.
                        layoutParams.row == 0 && layoutParams.column == columnCount - 2 -> {
                            childAt.translationX = gridWidth + horizontalGap + historyTranslationX
                            childAt.translationY = historyChildYOffset - (historyHeightDiff / 2f) - (childOffsetY / 2f) * progressValue
                            applyChildScale(childAt, childWidthTranslation, templet)
                        }
                        layoutParams.column == columnCount - 1 -> {
                            // The fixed part sets the key's slot below the moved key; the progress
                            // part grows with the number of rows below it, as in
                            // startTableAnimator.
                            childAt.translationY = (historyHeightDiff + historyColumnSpacingDiff) * (rowCount - layoutParams.row) - (historyHeightDiff / 2f) - (historyColumnSpacingDiff / 2f) + ((childOffsetY + historyRowGapDiff) * (rowCount - 1 - layoutParams.row) * progressValue - (childOffsetY / 2f))
                            childAt.translationX = historyTranslationX
                            applyChildScale(childAt, childWidthTranslation, templet)
                        }
                        else -> {
                            if (openHistory) {
                                childAt.setAlpha(0f)
                            } else {
                                childAt.setAlpha(1f)
                            }
                        }
                    }
                }
            }
        }
        // Same grid shift as the table animation at this progress, so both families end with the
        // grid in the same place.
        translationY = tableScrollBottom * progressValue + ((normalChildHeight - rowHeight) / 2f) * progressValue
    }

    /**
     * Sets every transform straight from a progress value without animating. With tableOpen it
     * blends from the open table's end state at 0 to the history column's end state at 1;
     * otherwise it blends from the plain cells at 0.
     */
    override fun applyProgress(progress: Float) {
        this.progress = progress
        val historyChildWidthDelta = this.scienceButtonWidth - this.historyChildHeight
        val historyTotalRowGap = this.historyRowGap - this.historyBottomGap
        val remappedHeightDiff = this.normalChildHeight - this.historyRowGap
        val remappedWidthDiff = normalChildWidth - historyChildHeight
        val spacingDiff = this.columnSpacing - this.rowSpacing
        val tableHeightDiff = this.normalChildHeight - this.rowHeight
        val remappedTranslationEnd = normalChildWidth - childWidth
        // The linked panel is set to its fixed end position, not scaled by progress.
        updateTableTranslations()

        // Despite the names, historyTranslationX holds the height loss and historyTranslationY the
        // width loss; both are passed to applyChildScale in its width-then-height order.
        val historyTranslationX = computeTranslation(progress, true)
        val historyTranslationY = computeTranslation(progress, false)

        var i = 0
        while (i < childCount) {
            val child = getChildAt(i)
            if (child != null && child.visibility == View.VISIBLE) {
                if (child.layoutParams is CalculatorGrid.LayoutParams) {
                    val layoutParams = child.layoutParams as CalculatorGrid.LayoutParams
                    val childRow = layoutParams.row
                    when {
                        childRow == 0 && layoutParams.column == columnCount - 2 -> {
                            if (tableOpen) {
                                // Same values as startHistoryAnimator gives this key at progress
                                // 1, while the start values match startTableAnimator at progress
                                // 1, so the key slides linearly from table cell to history slot.
                                val endTableHistoryYOffset = (historyTotalRowGap + this.childOffsetY) * this.rowCount - (remappedHeightDiff / 2f) - (this.childOffsetY / 2f)
                                val startTableYOffset = (this.portChildOffsetY + tableHeightDiff) * (this.rowCount - 1 - layoutParams.row) - (tableHeightDiff / 2f)
                                val endStartTableHistoryOffsetX = this.gridWidth + this.horizontalGap + remappedWidthDiff / 2f
                                val startTableXOffset = remappedTranslationEnd / 2f

                                child.translationY = startTableYOffset - (startTableYOffset - endTableHistoryYOffset) * progress
                                child.translationX = startTableXOffset - (startTableXOffset - endStartTableHistoryOffsetX) * progress
                            } else {
                                // Moves right by one key width plus the gap plus the full width
                                // loss, and stays at its row.
                                child.translationX = (this.scienceButtonWidth + this.horizontalGap + historyChildWidthDelta) * progress
                                child.translationY = 0f
                            }
                            applyChildScale(child, historyTranslationY, historyTranslationX)
                        }
                        layoutParams.column == columnCount - 1 -> {
                            if (tableOpen) {
                                val endTableHistoryYOffset = (remappedHeightDiff + spacingDiff) * (rowCount - layoutParams.row) - (remappedHeightDiff / 2f) - (spacingDiff / 2f) + ((historyTotalRowGap + this.childOffsetY) * (this.rowCount - 1 - layoutParams.row) - (this.childOffsetY / 2f))
                                val startTableTableYOffset = (this.portChildOffsetY + tableHeightDiff) * (this.rowCount - 1 - layoutParams.row) - (tableHeightDiff / 2f)

                                child.translationY = startTableTableYOffset - (startTableTableYOffset - endTableHistoryYOffset) * progress
                                // Goes from half the table width loss at 0 to half of
                                // normalChildWidth minus historyChildHeight at 1, matching the
                                // history animation's x.
                                child.translationX = (remappedTranslationEnd + (this.childWidth - this.historyChildHeight) * progress) / 2f
                            } else {
                                // Row r moves from its layout top r * (scienceButtonHeight + columnSpacing)
                                // to (r + 1) * (historyRowGap + rowSpacing). This leaves the first
                                // slot free for the key moved in from row 0.
                                val rowTranslationBottom = (this.scienceButtonHeight + this.columnSpacing) * layoutParams.row
                                val columnTranslation = layoutParams.row + 1
                                child.translationY = (columnTranslation * (this.historyRowGap + this.rowSpacing) - rowTranslationBottom) * progress
                                child.translationX = historyChildWidthDelta * progress
                            }
                            applyChildScale(child, historyTranslationY, historyTranslationX)
                        }
                        else -> {
                            // Keys outside the history column hold their table or plain transform,
                            // shrink with the same losses and fade out as progress rises.
                            setChildTransform(child, layoutParams, tableHeightDiff, remappedTranslationEnd.toFloat() / 2f, historyTranslationX, historyTranslationY)
                            child.alpha = (1f - progress)
                        }
                    }
                }
            }
            i++
        }
    }

    /**
     * Ending a running close animator first snaps it to its end value and fires its end listener,
     * so the two never run together. An open already in progress is left running and not
     * restarted.
     */
    fun animateOpen(isOpen: Boolean) {
        tableOpen = isOpen
        animating = true
        if (mStopTableAnimator.isRunning) {
            mStopTableAnimator.end()
        } else if (mStartTableAnimator.isRunning) {
            return
        }
        mStartTableAnimator.start()
    }

    /**
     * Mirror of animateOpen: a running open is ended before the reverse animator starts, and a
     * close in progress is left alone.
     */
    fun animateClose(isOpen: Boolean) {
        tableOpen = isOpen
        animating = true
        if (mStartTableAnimator.isRunning) {
            mStartTableAnimator.end()
        } else if (mStopTableAnimator.isRunning) {
            return
        }
        mStopTableAnimator.start()
    }

    /**
     * Places each child in its cell inside this view, ignoring the bounds passed in. Children
     * whose row or column is Int.MIN_VALUE, or whose params are not CalculatorGrid.LayoutParams,
     * are not laid out.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count = childCount
        for (i in 0 until count) {
            val childAt = getChildAt(i)
            if (childAt.layoutParams is CalculatorGrid.LayoutParams) {
                val layoutParams = childAt.layoutParams as CalculatorGrid.LayoutParams
                val childRow = layoutParams.row
                if (childRow == Int.MIN_VALUE) {
                    continue
                } else {
                    val childColumn = layoutParams.column
                    if (childColumn != Int.MIN_VALUE) {
                        val left2: Int = paddingStart + childColumn * (gridWidth + horizontalGap)
                        val right2: Int = gridWidth + left2
                        // Rows use scienceButtonHeight plus columnSpacing as their pitch; with top
                        // 0, height 200 and gap 12, row 3 starts at 636.
                        val top2: Int = topOffset + childRow * (scienceButtonHeight + columnSpacing)
                        val bottom2: Int = scienceButtonHeight + top2
                        childAt.layout(left2, top2, right2, bottom2)
                    }
                }
            }
        }
        // While history is open and no animator is running, a layout pass reapplies the full
        // history state, unless isHistoryAnimatorOffset() returns true.
        if (!openHistory || mStopTableAnimator.isRunning || mStartTableAnimator.isRunning) {
            return
        }
        if (isHistoryAnimatorOffset()) {
            return
        }
        applyProgress(1f)
    }

    /**
     * The height is always portKeyboardHeight whatever the spec says, and every child is measured at
     * exactly one cell.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        val size2 = portKeyboardHeight
        // gridWidth and normalChildWidth are only assigned here, so the animation and layout math
        // that reads them needs a measure pass first.
        gridWidth = scienceButtonWidth
        normalChildWidth = gridWidth

        normalChildHeight = scienceButtonHeight
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            childAt.measure(
                MeasureSpec.makeMeasureSpec(normalChildWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(normalChildHeight, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(size, size2)
    }

    /**
     * Returns how many pixels to take off a child. With the table open, height goes from rowHeight
     * to historyBottomGap. Example: scienceButtonHeight 200, rowHeight 120, historyBottomGap 60 gives 80 at
     * 0 and 140 at 1.
     */
    fun computeTranslation(
        progressValue: Float,
        isTop: Boolean
    ): Int {
        // isTop false always gives the width loss. Example: normalChildWidth 261,
        // historyChildHeight 150 and progress 0.5 give 55.5, which toInt truncates to 55. With the
        // table closed, the height loss runs from 0 to normalChildHeight - historyRowGap.
        return if (tableOpen) {
            if (isTop) {
                (((normalChildHeight - rowHeight) + progressValue * (rowHeight - historyBottomGap))).toInt()
            } else ((normalChildWidth - historyChildHeight) * progressValue).toInt()

        } else {
            if (isTop) {
                ((normalChildHeight - historyRowGap) * progressValue).toInt()
            } else ((normalChildWidth - historyChildHeight) * progressValue).toInt()
        }
    }

    /**
     * Puts the linked panel at its fully open or fully closed end. The open y equals what
     * startHistoryAnimator gives the panel at progress 1.
     */
    fun updateTableTranslations() {
        val childRowHeight = this.historyRowGap - historyBottomGap
        // This local rowHeight shadows the field, so the field is read as this.rowHeight below.
        val rowHeight = this.rowCount.toFloat() * (this.childOffsetY + childRowHeight)

        if (tableOpen) {
            val totalHeight = rowHeight + 1f * (this.tableScrollBottom + childRowHeight / 2f) + (normalChildHeight - this.rowHeight).toFloat() / 2f
            linkedPanel?.updateY(totalHeight)
            linkedPanel?.updateHorizontalOffset(1f)
        } else {
            linkedPanel?.updateY(0f)
            linkedPanel?.updateHorizontalOffset(0f)
        }
    }

    fun initTableMetrics(intArray: IntArray) {
        // Padding is copied into fields and then cleared on the view, so the grid's own cell math
        // applies it rather than the framework.
        this.topOffset = getPaddingTop()
        this.paddingStart = getPaddingStart()
        this.paddingEnd = getPaddingEnd()
        // Here the bottom padding replaces navigationBarPaddingBottom before the navigation
        // allowance is added.
        navigationBarPaddingBottom = getPaddingBottom()
        setPadding(0, 0, 0, 0)
        if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
            navigationBarPaddingBottom = navigationBarPaddingBottom + DensityUtils.dpToPx(getContext(), 24f)
        } else {
            navigationBarPaddingBottom = navigationBarPaddingBottom + DensityUtils.dpToPx(getContext(), 44f)
        }
        columnSpacing = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)
        rowSpacing = columnSpacing
        horizontalGap = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)
        val rightSpace = intArray[0]
        val historyTableCloseHeight = getResources().getDimensionPixelOffset(R.dimen.dimens_4dp)
        val historyGap = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)


        val columnWidth = ((rightSpace - this.paddingStart) - this.paddingEnd - (horizontalGap * (columnCount - 1))) / columnCount
        // Full-height key rows: with keyboard height 1200, top 0, bottom 100, 5 rows and a
        // 12-pixel gap, (1200 - 100 - 48) / 5 = 210.
        val childHeight = ((this.portKeyboardHeight - this.topOffset) - navigationBarPaddingBottom - (columnSpacing * (rowCount - 1))) / rowCount
        // Space for rowCount + 1 history slots with rowCount gaps between them; the same numbers
        // give (1100 - 60) / 6 = 173.
        val historyRowSpace = ((this.portKeyboardHeight - this.topOffset) - navigationBarPaddingBottom - (rowCount * historyGap)) / (rowCount + 1)

        val foldCenter = computeFoldCenter(intArray)
        scienceButtonHeight = childHeight
        scienceButtonWidth = columnWidth
        // Rows that fit between topOffset and the fold with each gap reduced by portChildOffsetY,
        // matching the per-row shift in startTableAnimator.
        rowHeight = ((foldCenter - this.topOffset) - navigationBarPaddingBottom - ((columnSpacing - portChildOffsetY) * (rowCount - 1))) / rowCount
        childWidth = scienceButtonWidth
        historyChildHeight = getResources().getDimensionPixelOffset(R.dimen.max_table_history_child_keyboard_height)

        historyRowGap = historyRowSpace

        closedChildHeight = historyChildHeight

        // Slot height when rowCount + 1 slots fit above the fold, with each gap reduced by the 4dp
        // close height.
        historyBottomGap = ((foldCenter - this.topOffset) - navigationBarPaddingBottom - ((historyGap - historyTableCloseHeight) * rowCount)) / (rowCount + 1)
    }

    /**
     * Relies on scienceButtonWidth from getScienceHeight, so keys are square; navigationBarPaddingBottom is not
     * re-read here.
     */
    fun initHistoryMetrics(intArray: IntArray) {
        this.topOffset = getPaddingTop()
        this.paddingStart = getPaddingStart()
        this.paddingEnd = getPaddingEnd()
        setPadding(0, 0, 0, 0)

        // Keys are square here, with height copied from the width set by getScienceHeight.
        scienceButtonHeight = scienceButtonWidth
        columnSpacing = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)

        horizontalGap = getResources().getDimensionPixelOffset(R.dimen.dimens_12dp)

        val foldCenter = computeFoldCenter(intArray)

        rowHeight = ((foldCenter - this.topOffset) - navigationBarPaddingBottom - ((columnSpacing - portChildOffsetY) * (rowCount - 1))) / rowCount

        childWidth = scienceButtonWidth

        historyChildHeight = getResources().getDimensionPixelOffset(R.dimen.max_table_history_child_keyboard_height)

        historyRowGap = getResources().getDimensionPixelOffset(R.dimen.max_table_history_child_keyboard_height)
        // Leftover height after rowCount + 1 fixed history slots, spread over rowCount gaps.
        rowSpacing = ((this.portKeyboardHeight - this.topOffset) - navigationBarPaddingBottom - ((rowCount + 1) * historyRowGap)) / rowCount

        closedChildHeight = historyChildHeight

        // Same fit above the fold as in initTableMetrics, but with gaps of rowSpacing less
        // childOffsetY.
        historyBottomGap = ((foldCenter - this.topOffset) - navigationBarPaddingBottom - ((rowSpacing - childOffsetY) * rowCount)) / (rowCount + 1)
    }

    /**
     * With the table open, applies the same transform startTableAnimator gives at progress 1, with
     * the losses supplied by the caller; otherwise clears translation and scale.
     */
    fun setChildTransform(
        child: View,
        layoutParams: CalculatorGrid.LayoutParams,
        remappedHeightDiff: Int,
        remappedHeight: Float,
        remappedTranslationEnd: Int,
        width: Int
    ) {
        if (tableOpen) {
            child.translationY = (portChildOffsetY + remappedHeightDiff) * (rowCount - 1 - layoutParams.row) * 1f - remappedHeightDiff / 2f
            child.translationX = remappedHeight
            applyChildScale(child, width, remappedTranslationEnd)
        } else {
            child.translationY = 0f
            child.translationX = 0f
            applyChildScale(child, 0, 0)
        }
    }

    /**
     * The second argument is the width loss and the third the height loss. If the remaining height
     * is under minChildSize, the factor is remaining / minChildSize (200 - 150 = 50 against 80
     * gives 0.625); otherwise it is 1 with history closed and 0.8 with it open.
     */
    fun applyChildScale(
        child: View,
        historyTranslation: Int,
        historyTranslation1: Int
    ) {
        if (normalChildHeight - historyTranslation1 < minChildSize) {
            applyFoldButtonScale(child, historyTranslation, historyTranslation1, ((normalChildHeight - historyTranslation1) * 1f) / minChildSize)
        } else if (!openHistory) {
            applyFoldButtonScale(child, historyTranslation, historyTranslation1, 1f)
        } else {
            applyFoldButtonScale(child, historyTranslation, historyTranslation1, 0.8f)
        }
    }

    /**
     * Returns a y position above the fold from half the screen height. Gesture navigation
     * subtracts half the fold area, plus 20dp more and another half fold area when fold remapping
     * is disabled; three-button navigation subtracts the navigation bar height and half the fold
     * area. A 2400-pixel screen with a 40-pixel fold area under gesture navigation and remapping
     * gives 1200 - 20 = 1180.
     */
    fun computeFoldCenter(intArray: IntArray): Int {
        val halfHeight: Float
        val foldOffset: Float
        if (PrefsCache.isGestureNavigation()) {
            if (PrefsCache.isFoldRemapDisplayDisabled()) {
                halfHeight = (intArray[1] / 2f) - getResources().getDimensionPixelOffset(R.dimen.fold_area_size) / 2f
                foldOffset = getResources().getDimensionPixelOffset(R.dimen.dimens_20dp).toFloat()
            } else {
                halfHeight = intArray[1] / 2f
                foldOffset = getResources().getDimensionPixelOffset(R.dimen.fold_area_size) / 2f
            }
        } else {
            halfHeight = (intArray[1] / 2f) - PrefsCache.getNavigationBarHeight()
            foldOffset = getResources().getDimensionPixelOffset(R.dimen.fold_area_size) / 2f
        }
        return (halfHeight - foldOffset).toInt()
    }

    /**
     * Reports the flag kept by the animators and the open and close calls.
     */
    override fun isAnimating(): Boolean = animating


    companion object {
    }
}
