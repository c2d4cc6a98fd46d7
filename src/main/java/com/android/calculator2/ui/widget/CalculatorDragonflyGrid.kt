/*
 * Lays out and animates a calculator key grid that switches between a four-column normal keyboard
 * and a five-column science keyboard. It also switches between a plain layout and a stacked table
 * layout tied to a linked history panel. The init block derives key widths, spacings and per-row
 * offsets from the window width and resources. The other methods then change only each child's
 * translation, scale, alpha and fold style, keyed by the grid row and column in its
 * CalculatorGrid.LayoutParams. applyProgress drives the normal/science slide, while openTable and
 * closeTable run 350 ms animators that redraw the history layout on each frame. The shared
 * animating flag makes the next syncTableLayout skip its relayout once either path has placed the
 * keys.
 */
package com.android.calculator2.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import com.coloros.calculator.R
import app.calculator.util.CalculatorUtils
import app.calculator.util.DensityUtils
import app.calculator.util.LogUtils
import app.calculator.util.PrefsCache

class CalculatorDragonflyGrid(context: Context, attrs: AttributeSet?) : CalculatorGrid(context, attrs) {

    /**
     * When true, table layouts use the top-type stacked geometry. openTable and closeTable set it
     * before starting an animator, and the layout methods read it on each frame.
     */
    var mIsTableTopType = false

    /**
     * Set by applyProgress, openTable, closeTable and each animator frame. syncTableLayout clears
     * it and skips one relayout, so the translations those paths just set are not overwritten. A
     * table animator also clears it when it ends.
     */
    private var animating = false

    private var normalWidth: Int
    private var scienceWidth: Int
    private var scienceSpacing: Float
    private var normalSpacing: Float
    private var tableChildOffsetY: Int
    private var tableScrollBottom: Int
    private var historyButtonHeight: Int

    /**
     * Extra horizontal shift in pixels for translateRowCell, indexed by column - 1 for grid
     * columns 1 to 3 and scaled by the slide fraction. At fraction 1 a column 1 key moves 140
     * further right.
     */
    var offset = intArrayOf(140, 80, 20)

    /**
     * Y change per row that translateHistoryOpen reaches at full progress: row 0 rises by
     * historyButtonHeight, rows 1 to 5 move by a multiple of one row step, and row 6 stays.
     */
    private val rowDeltas = FloatArray(7)

    /**
     * Stacked table Y position of each row, used by translateHistoryOpen as the start value at f
     * 0.
     */
    private val rowTops = FloatArray(7)

    /**
     * Lets the first syncTableLayout with the science keyboard closed relayout even when animating
     * is set.
     */
    private var firstPass = true

    /**
     * Built on first use and reused after that. openTable and closeTable check each animator's
     * running state so the two do not overlap.
     */
    private val startTableAnimator: ValueAnimator by lazy { createTableAnimator(true) }

    private val stopTableAnimator: ValueAnimator by lazy { createTableAnimator(false) }

    init {
        paddingStart = getPaddingStart()
        paddingEnd = getPaddingEnd()
        topOffset = paddingTop
        navigationBarPaddingBottom = context.resources.getDimensionPixelOffset(R.dimen.float_key_board_padding_bottom)
        // The navigation padding has to be final before getScienceHeight and getNormalHeight run,
        // because both add it to the height they return. Gesture navigation with a known bar
        // height adds 16 dp; every other case adds 44 dp.
        navigationBarPaddingBottom = if (PrefsCache.isGestureNavigation() && PrefsCache.getNavigationBarHeight() > 0) {
            navigationBarPaddingBottom + DensityUtils.dpToPx(context, 16.0f)
        } else {
            navigationBarPaddingBottom + DensityUtils.dpToPx(context, 44.0f)
        }

        // getScienceHeight also sets scienceButtonWidth and getNormalHeight sets
        // normalButtonWidth, and the lines below copy these into the width fields.
        portKeyboardHeight = getScienceHeight()
        portNormalKeyboardHeight = getNormalHeight()

        verticalGap = context.resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        horizontalGap = context.resources.getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        normalChildWidth = normalButtonWidth
        normalWidth = normalChildWidth
        childWidth = scienceButtonWidth
        scienceWidth = childWidth
        historyButtonHeight = context.resources
            .getDimensionPixelOffset(R.dimen.dragonfly_port_history_science_button_height)
        tableChildOffsetY = context.resources.getDimensionPixelOffset(R.dimen.fold_port_table_child_offset_y)
        // Gesture navigation and button navigation read different bottom scroll margins.
        tableScrollBottom = if (PrefsCache.isGestureNavigation()) {
            context.resources.getDimensionPixelOffset(R.dimen.table_scroll_bottom)
        } else {
            context.resources.getDimensionPixelOffset(R.dimen.nav_table_scroll_bottom)
        }
        // Padding is cleared only after topOffset and the start and end paddings have been
        // captured, so from here the grid's own offsets stand in for the view padding.
        setPadding(0, 0, 0, 0)
        val historyMarginTop = context.resources
            .getDimensionPixelOffset(R.dimen.port_calculator_history_margin_top)
        // Height of the stacked table: one row step of scienceWidth - historyButtonHeight +
        // tableChildOffsetY for each row above the first, plus half a squashed row.
        val tableOffset = (scienceWidth - historyButtonHeight + tableChildOffsetY) * (getRowCount() - 1) + (scienceWidth - historyButtonHeight) / 2
        scienceSpacing = ((portNormalKeyboardHeight - navigationBarPaddingBottom - topOffset - tableOffset - historyButtonHeight * 7) * 1.0f / 6)
        // Vertical gap between six rows of normal-size keys. It takes the height left after the
        // navigation padding, top offset, table scroll area and history margin and splits it into
        // five gaps. It sets the row step used in rowDeltas.
        normalSpacing = ((portNormalKeyboardHeight - navigationBarPaddingBottom - topOffset - (scienceWidth - historyButtonHeight + tableChildOffsetY) *
                  (getRowCount() - 1.5f) - historyMarginTop - scienceWidth * 6) * 1.0f
            / 5)
        val len = rowDeltas.size
        for (i in 0 until len) {
            if (i == 0) {
                rowDeltas[i] = -historyButtonHeight.toFloat()
                continue
            }
            if (i < 6) {
                // Each row from 1 to 5 moves by (6 - i) steps of this distance; row 4, for
                // example, moves 2 * distance. A negative distance moves rows upward.
                val distance = historyButtonHeight - scienceWidth - normalSpacing
                rowDeltas[i] = (6 - i) * distance
                continue
            }
            rowDeltas[i] = 0f
        }
        val rowLen = rowTops.size
        for (i in 0 until rowLen) {
            // Example with scienceWidth 100, historyButtonHeight 60, tableChildOffsetY 10 and
            // seven rows: row 0 gets 50 * 6 + 20 = 320 and row 6 gets 20, so higher row numbers
            // sit nearer the top.
            val marginHeight = (scienceWidth - historyButtonHeight + tableChildOffsetY) * (getRowCount() - 1 - i)
            rowTops[i] = (marginHeight + (scienceWidth - historyButtonHeight) / 2).toFloat()
        }
        firstPass = true
    }

    // Computes the normal key size from the screen width and returns the full grid height.
    private fun getNormalHeight(): Int {
        // Four keys share the width left after padding and three gaps; a 1080 px window with no
        // padding and 12 px gaps gives (1080 - 36) / 4 = 261. The height adds five key rows, four
        // gaps, the navigation padding and the top offset.
        val verticalSpace = context.resources
            .getDimensionPixelOffset(R.dimen.calculator_zoom_grid_normal_space_vertical)
        normalButtonWidth = (View.MeasureSpec.getSize(CalculatorUtils.getWindowSize(context)[0]) - paddingStart - paddingEnd - verticalSpace * 3) / 4
        return normalButtonWidth * 5 + verticalSpace * 4 + navigationBarPaddingBottom + topOffset
    }

    // Computes the science key size from the screen width and returns the full grid height.
    private fun getScienceHeight(): Int {
        val verticalSpace = context.resources
            .getDimensionPixelOffset(R.dimen.port_science_vertical_space)
        val horizontalSpace = context.resources
            .getDimensionPixelOffset(R.dimen.port_science_horizontal_space)
        // Five keys share the width after four gaps, and the returned height covers seven rows and
        // six gaps.
        scienceButtonWidth = (View.MeasureSpec.getSize(CalculatorUtils.getWindowSize(context)[0]) - paddingStart - paddingEnd - horizontalSpace * 4) / 5
        return scienceButtonWidth * 7 + verticalSpace * 6 + navigationBarPaddingBottom + topOffset
    }

    /**
     * As f rises, scales every key from 1 toward normalWidth / scienceWidth and raises
     * translationZ from 0 toward the grid's own translationZ. Each gridded key moves toward its
     * cell offset, and keys in rows 0 and 1 or column 0 fade to alpha 1 - f. Children without grid
     * LayoutParams, or with an unset row or column, get only the scale (plus the fold style in top
     * mode).
     */
    override fun updateAnimatedViews(views: ArrayList<View>?, f: Float) {
        if (views == null || views.size == 0) {
            LogUtils.debug(TAG, "onAnimationProgressUpdate views is null")
            return
        }
        val targetScale = normalWidth.toFloat() / scienceWidth.toFloat()
        val scX = CalculatorUtils.lerp(f, 1f, targetScale)
        val scY = CalculatorUtils.lerp(f, 1f, targetScale)
        val z = CalculatorUtils.lerp(f, 0f, translationZ.toFloat())
        for (view in views) {
            if (mIsTableTopType) {
                val rowHeight = (scienceWidth - historyButtonHeight)
                setViewScaleByMode(view, scX, scY)
                applyFoldButtonStyle(view, 0, rowHeight)
                val params = view.layoutParams
                if (params !is CalculatorGrid.LayoutParams) {
                    continue
                }
                val row = params.row
                val column = params.column
                if (row == Int.MIN_VALUE || column == Int.MIN_VALUE) {
                    continue
                }
                val targetX = CalculatorUtils.lerp(f, 0f, cellTranslationX[row][column])
                val targetY = CalculatorUtils.lerp(f, 0f, cellTranslationY[row][column])

                // In top table mode each key also sits one row step lower for each row above its
                // own, plus half a squashed row, which matches rowTops.
                val hmar = (tableChildOffsetY + rowHeight) * (getRowCount() - 1 - row)
                view.translationX = targetX
                view.translationY = hmar + rowHeight / 2 + targetY
                view.translationZ = z
                if (row < 2 || column < 1) {
                    view.alpha = 1 - f
                }
            } else {
                setViewScaleByMode(view, scX, scY)
                val params = view.layoutParams
                if (params !is CalculatorGrid.LayoutParams) {
                    continue
                }
                val row = params.row
                val column = params.column
                if (row == Int.MIN_VALUE || column == Int.MIN_VALUE) {
                    continue
                }
                val targetX = CalculatorUtils.lerp(f, 0f, cellTranslationX[row][column])
                val targetY = CalculatorUtils.lerp(f, 0f, cellTranslationY[row][column])
                view.translationX = targetX
                view.translationY = targetY
                view.translationZ = z
                if (row < 2 || column < 1) {
                    view.alpha = 1 - f
                }
            }
        }
    }

    /**
     * Skips the parent relayout once after applyProgress or a table animation has set animating,
     * and in that case returns before the history layout as well. The first call with the science
     * keyboard closed always relays out and clears firstPass.
     */
    override fun syncTableLayout() {
        if (openScience || !firstPass) {
            if (animating) {
                animating = false
                return
            }
            super.syncTableLayout()
        } else {
            firstPass = false
            super.syncTableLayout()
        }
        // Top-type tables are redrawn fully stacked at f 1; other tables are redrawn flat at f 0.
        if (mIsTableTopType) {
            layoutClosedHistory(1f)
        } else {
            layoutClosedHistory(0f)
        }
    }

    /**
     * Does nothing while a table animator runs, so the two never write the same translations at
     * once. Otherwise it scrolls the linked panel to the top-type table offset or to 0 and then
     * moves each visible key. With science open it uses the history helpers; otherwise it applies
     * the slide scale and per-cell moves.
     */
    override fun applyProgress(slideOffset: Float) {
        if (startTableAnimator.isRunning || stopTableAnimator.isRunning) {
            return
        }
        animating = true
        if (mIsTableTopType) {
            // Same scroll that layoutOpenHistory reaches at f 1, so the panel does not jump when
            // control passes between the two paths.
            val scrollY = (scienceWidth - historyButtonHeight + tableChildOffsetY) * (getRowCount() - 1.5f)
            linkedPanel?.updateY(scrollY)
        } else {
            linkedPanel?.updateY(0f)
        }
        LogUtils.debug(TAG, " slideOffset $slideOffset isOpenScienceCalculator ${isOpenScience()}")
        if (isOpenScience()) {
            val len = childCount
            for (index in 0 until len) {
                val view = getChildAt(index)
                if (view == null || view.visibility != VISIBLE) {
                    continue
                }
                val params = view.layoutParams
                if (params !is CalculatorGrid.LayoutParams) {
                    continue
                }
                val row = params.row
                val column = params.column
                if (row == Int.MIN_VALUE || column == Int.MIN_VALUE) {
                    continue
                }
                if (mIsTableTopType) {
                    translateHistoryOpen(row, column, view, slideOffset)
                } else {
                    translateHistoryClose(row, column, view, slideOffset)
                }
            }
        } else {
            val sc = normalWidth.toFloat() / scienceWidth.toFloat()
            // The scale runs backwards: at slideOffset 0 keys take the normal/science ratio, and
            // at 1 they are at full science size.
            val slideRevert = 1 - slideOffset
            val scX = CalculatorUtils.lerp(slideRevert, 1.0f, sc)
            val scY = CalculatorUtils.lerp(slideRevert, 1.0f, sc)
            // In top mode the fold margin goes from normalWidth - scienceWidth at slideOffset 0 to
            // scienceWidth - historyButtonHeight at 1. With normalWidth 260, scienceWidth 200 and
            // historyButtonHeight 120 it goes from 60 to 80.
            val topMargin = if (mIsTableTopType) {
                (normalWidth - scienceWidth - (normalWidth + historyButtonHeight - 2 * scienceWidth) * slideOffset).toInt()
            } else {
                0
            }
            val len = childCount
            for (index in 0 until len) {
                val view = getChildAt(index) ?: continue
                if (view.visibility != VISIBLE) {
                    continue
                }
                val params = view.layoutParams
                if (params !is CalculatorGrid.LayoutParams) {
                    continue
                }
                val column = params.column
                val row = params.row
                // Only keys from row 2 and column 1 onward take part; i and j below index them
                // from 0 inside that block.
                if (column < 1 || row < 2) {
                    continue
                }
                val i = row - 2
                val j = column - 1
                // With fraction 1 this yields the end value, which is the cell's Y offset in the
                // normal layout.
                val translateY = CalculatorUtils.lerp(1f, 0f, cellTranslationY[row][column])
                // The block key at (0, 2), which is grid row 2 column 3, moves to the child
                // origin. Block column 3 goes through translateSciencePanel, and every other key
                // goes through translateRowCell.
                if (i == 0 && j == 2) {
                    translateFirstRowCell(params, view, slideOffset, translateY, topMargin)
                    setViewScaleByMode(view, scX, scY)
                    continue
                }
                if (j == 3) {
                    translateSciencePanel(params, view, i, slideOffset, translateY, topMargin)
                    setViewScaleByMode(view, scX, scY)
                } else {
                    setViewScaleByMode(view, scX, scY)
                    translateRowCell(params, view, j, slideOffset, translateY, topMargin)
                }
            }
        }
    }


    /**
     * Ends a running close animation first, which snaps it to its final frame. A second call while
     * the open animation runs changes only mIsTableTopType.
     */
    fun openTable(top: Boolean) {
        animating = true
        mIsTableTopType = top
        if (stopTableAnimator.isRunning) {
            stopTableAnimator.end()
        } else if (startTableAnimator.isRunning) {
            return
        }
        startTableAnimator.start()
    }

    /**
     * Mirror of openTable: ends a running open animation first, and a repeat call while closing
     * changes only the top-type flag.
     */
    fun closeTable(top: Boolean) {
        animating = true
        mIsTableTopType = top
        if (startTableAnimator.isRunning) {
            startTableAnimator.end()
        } else if (stopTableAnimator.isRunning) {
            return
        }
        stopTableAnimator.start()
    }

    /**
     * Places a key of the block's last column at block row i for slide fraction f, where f2 is the
     * cell's Y offset and topMargin is the top-mode fold margin.
     */
    fun translateSciencePanel(
        params: CalculatorGrid.LayoutParams,
        view: View,
        i: Int,
        f: Float,
        f2: Float,
        topMargin: Int
    ) {
        val rowHeight = (scienceWidth - historyButtonHeight)
        val rowDelta = (normalWidth - scienceWidth)
        if (mIsTableTopType) {
            // In top mode Y moves from the stacked position at f 0 to the panel position at f 1.
            // Otherwise it blends the cell offset into rowShifts[i].
            val targetY = (tableChildOffsetY + rowDelta) * (getRowCount() - 1 - params.row) + rowDelta / 2 + f2
            val normalY = rowShifts[i] + (rowHeight + tableChildOffsetY) * (getRowCount() - params.row - 0.5f)

            // Linear blend that gives targetY at f 0 and normalY at f 1.
            val moveTrans = targetY - (targetY - normalY) * f

            view.translationY = moveTrans
            applyFoldButtonStyle(view, 0, topMargin)
        } else {
            view.translationY = rowShifts[i] * f + cellTranslationY[params.row][params.column] * (1 - f)
            applyFoldButtonStyle(view, 0, 0)
        }
        val targetX = cellTranslationX[params.row][params.column]
        // X falls from the cell offset to 0 as f reaches 1.
        view.translationX = targetX * (1 - f)
    }

    /**
     * Both animators run for 350 ms on the same curve; the opening one goes from 0 to 1 and the
     * closing one from 1 to 0. On each frame the animator sets animating and lays out history open
     * or closed at the frame value, so syncTableLayout skips its relayout while it runs. Only
     * onAnimationEnd clears the flag.
     */
    fun createTableAnimator(opening: Boolean): ValueAnimator {
        return if (opening) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 350
                interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
                addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Float
                    animating = true
                    if (openHistory) {
                        layoutOpenHistory(value)
                    } else {
                        layoutClosedHistory(value)
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {}

                    override fun onAnimationEnd(animator: Animator) {
                        animating = false
                    }

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationRepeat(animator: Animator) {}
                })
            }
        } else {
            ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 350
                interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
                addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Float
                    animating = true
                    if (openHistory) {
                        layoutOpenHistory(value)
                    } else {
                        layoutClosedHistory(value)
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {}

                    override fun onAnimationEnd(animator: Animator) {
                        animating = false
                    }

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationRepeat(animator: Animator) {}
                })
            }
        }
    }

    fun getIsTableTopType(): Boolean {
        return mIsTableTopType
    }

    /**
     * Reports the shared flag, which stays true from applyProgress or a table call until a skipped
     * relayout or an animator end clears it.
     */
    override fun isAnimating(): Boolean {
        return animating
    }

    /**
     * Moves the key at grid row 2 column 3 toward childOriginX and childOriginY for fraction f,
     * where f2 is its cell Y offset.
     */
    fun translateFirstRowCell(
        params: CalculatorGrid.LayoutParams,
        view: View,
        f: Float,
        f2: Float,
        topMargin: Int
    ) {
        val rowHeight = (scienceWidth - historyButtonHeight)
        val smallMargin = (normalWidth - scienceWidth)
        // X blends from the cell offset at f 0 to childOriginX at f 1.
        val targetX = cellTranslationX[params.row][params.column] * (1 - f) + childOriginX * f
        view.translationX = targetX
        if (mIsTableTopType) {
            // In top mode Y starts on this key's stacked row and ends at the origin plus the
            // top-type scroll offset, so the key moves with the linked panel.
            val yStart = (tableChildOffsetY + smallMargin) * (getRowCount() - 1 - params.row) + smallMargin / 2 + f2
            val yEnd = childOriginY + (rowHeight + tableChildOffsetY) * (getRowCount() - 1.5f)
            val targetY = yStart - (yStart - yEnd) * f
            view.translationY = targetY
            applyFoldButtonStyle(view, 0, topMargin)
        } else {
            view.translationY = childOriginY * f + cellTranslationY[params.row][params.column] * (1 - f)
            applyFoldButtonStyle(view, 0, 0)
        }
    }

    /**
     * Stacks every gridded key by fraction f while history is closed. Each row drops one row step
     * per row above it plus half a row, all scaled by f, and the linked panel's horizontal offset
     * follows f. The row height is scienceWidth - historyButtonHeight with science open and
     * normalWidth - scienceWidth otherwise; with science closed each key also keeps its cell Y
     * offset.
     */
    fun layoutClosedHistory(f: Float) {
        var parentWidth: Int
        var parentHeight: Int
        if (openScience) {
            parentWidth = scienceWidth
            parentHeight = historyButtonHeight
        } else {
            parentWidth = normalWidth
            parentHeight = scienceWidth
        }
        val row = (0 * f).toInt()
        // With science closed, normalWidth 260, scienceWidth 200 and f 0.5 give a fold value of
        // (260 - 200) * 0.5 = 30.
        val column = (parentWidth - parentHeight) * f
        val result = column.toInt()
        linkedPanel?.updateHorizontalOffset(f)
        val childCount = childCount
        for (index in 0 until childCount) {
            val childAt = getChildAt(index)
            if (childAt != null) {
                val params = childAt.layoutParams
                if (params !is CalculatorGrid.LayoutParams) {
                    continue
                }
                val cellRow = params.row
                val cellColumn = params.column
                if (cellRow == Int.MIN_VALUE || cellColumn == Int.MIN_VALUE) {
                    continue
                }
                CalculatorUtils.lerp(1f, 0f, cellTranslationX[cellRow][cellColumn])
                val translateY =
                    CalculatorUtils.lerp(1f, 0f, cellTranslationY[cellRow][cellColumn])
                if (openScience) {
                    childAt.translationY =
                        (parentWidth - parentHeight + tableChildOffsetY) * (getRowCount() - 1 - params.row) * f + (parentWidth - parentHeight) / 2 * f
                } else {
                    childAt.translationY =
                        (parentWidth - parentHeight + tableChildOffsetY) * (getRowCount() - 1 - params.row) * f + (parentWidth - parentHeight) / 2 * f + translateY
                }
                applyFoldButtonStyle(childAt, row, result)

            }
        }
    }

    /**
     * Lays out the top table with history open for fraction f. It scrolls the linked panel and
     * gives every visible key a fold value of (scienceWidth - historyButtonHeight) * f. Only the
     * row 2 column 3 key and the last-column keys from row 2 get new Y positions, which follow the
     * panel scroll.
     */
    fun layoutOpenHistory(f: Float) {
        val parentWidth: Int = scienceWidth
        val parentHeight: Int = historyButtonHeight
        val translateY = ((parentWidth - parentHeight) * f).toInt()
        val result = (0 * f).toInt()
        // At f 1 this equals the top-mode scroll that applyProgress sets directly.
        val area = (tableChildOffsetY + parentWidth - parentHeight) * (getRowCount() - 1.5f) * f
        linkedPanel?.updateY(area)
        linkedPanel?.updateHorizontalOffset(f)
        val childCount = childCount
        for (index in 0 until childCount) {
            val childAt = getChildAt(index)
            if (childAt == null || childAt.visibility != VISIBLE) {
                continue
            }
            val params = childAt.layoutParams
            if (params !is CalculatorGrid.LayoutParams) {
                continue
            }
            if (params.column >= 1 && params.row >= 2) {
                val i = params.row - 2
                val j = params.column - 1
                if (i == 0 && j == 2) {
                    childAt.translationY = childOriginY + (tableChildOffsetY + parentWidth - parentHeight) * (getRowCount() - 1.5f) * f
                    applyFoldButtonStyle(childAt, result, translateY)
                    continue
                }
                if (j == 3) {
                    applyFoldButtonStyle(childAt, result, translateY)
                    childAt.translationY = rowShifts[i] + (tableChildOffsetY + parentWidth - parentHeight) * (getRowCount() - params.row - 0.5f) * f
                    continue
                }
            }
            applyFoldButtonStyle(childAt, result, translateY)
        }
    }

    /**
     * i is the row and j the column. rowTops and rowDeltas are indexed by row, and
     * rowShifts is indexed by row - 2.
     */
    fun translateHistoryOpen(i: Int, j: Int, view: View, f: Float) {
        // Row 2 column 3 moves to the origin plus the top-type scroll. Row 0, row 1 of column 4
        // and every key outside column 4 fade while moving by rowDeltas. Column 4 keys from row 2
        // move from rowTops toward their panel rows.
        if (i == 2 && j == 3) {
            view.translationX = childOriginX * f
            val target = childOriginY + (scienceWidth - historyButtonHeight + tableChildOffsetY) * (getRowCount() - 1.5f)
            view.translationY = rowTops[i] + (target - rowTops[i]) * f
        } else if (i == 0) {
            view.translationY = rowTops[i] + rowDeltas[i] * f
            view.alpha = 1 - f
        } else if (j == 4) {
            if (i == 1) {
                view.alpha = 1 - f

                view.translationY = rowTops[i] + rowDeltas[i] * f
            }
            if (i >= 2) {
                val target = rowShifts[i - 2] + (scienceWidth - historyButtonHeight + tableChildOffsetY) * (getRowCount() - i - 0.5f)
                view.translationY = rowTops[i] + (target - rowTops[i]) * f
            }
        } else {
            view.translationY = rowTops[i] + rowDeltas[i] * f
            view.alpha = 1 - f
        }

    }

    /**
     * Moves keys by rowShifts[i] * f. Row 0 fades early: with isSlowFade it reaches 0 at f 0.5 (f
     * 0.25 gives alpha 0.5); otherwise it reaches 0 at f 0.25 (f 0.125 gives alpha 0.5).
     */
    fun translateHistoryClose(i: Int, j: Int, view: View, f: Float) {
        // Gap between six childHeight rows within the normal keyboard height, split into five.
        val spacing: Float = (portNormalKeyboardHeight - navigationBarPaddingBottom - topOffset - childHeight * 6) * 1.0f / 5
        if (i == 2 && j == 3) {
            view.translationX = childOriginX * f
            view.translationY = (rowShifts[i] - childHeight - spacing) * f
        } else if (i == 0) {
            view.translationY = rowShifts[i] * f
            if (isSlowFade()) {
                if (f <= 0.5f) {
                    view.alpha = (0.5f - f) * 2
                } else {
                    view.alpha = 0f
                }
            } else {
                if (f <= 0.25f) {
                    view.alpha = (0.25f - f) * 4
                } else {
                    view.alpha = 0f
                }
            }
        } else if (j == 4) {
            if (i == 1) {
                view.alpha = 1 - f
            }

            view.translationY = rowShifts[i] * f
        } else {
            view.translationY = rowShifts[i] * f
            view.alpha = 1 - f
        }
    }

    /**
     * Moves a block key outside the last column, at block column i, for fraction f and fades it to
     * alpha 1 - f. Block columns 0 to 2 also slide right by offset[i] * f on top of their cell
     * offset.
     */
    fun translateRowCell(
        params: CalculatorGrid.LayoutParams,
        view: View,
        i: Int,
        f: Float,
        f2: Float,
        topMargin: Int
    ) {
        val lineHeight = normalWidth - scienceWidth
        if (mIsTableTopType) {
            applyFoldButtonStyle(view, 0, topMargin)
            view.translationY = (tableChildOffsetY + lineHeight) * (getRowCount() - 1 - params.row) + lineHeight / 2 + f2
        } else {
            view.translationY = f2
            applyFoldButtonStyle(view, 0, 0)
        }
        if (i < 3) {
            view.translationX = cellTranslationX[params.row][params.column] + offset[i] * f
        }
        view.alpha = 1 - f
    }

    companion object {
        private const val TAG = "CalculatorDragonflyGrid"
    }

}
