/*
 * Places its children on a grid of square cells and lets a finger slide from one key to another
 * within one gesture. Row and column counts come from XML at construction. onMeasure calls
 * computeCellSize to derive the cell size, gaps and text size, and onLayout positions each child
 * by its GridLayoutParams. dispatchTouchEvent tracks the child under the press (downChild) and the
 * child owning a slid gesture (movingChild), and hands the gesture over when the finger reaches
 * another clickable child.
 */
package com.android.calculator2.floatwindow

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.android.calculator2.ui.widget.COUIButton
import com.android.calculator2.ui.widget.InterceptFrameLayout
import com.coloros.calculator.R
import ui.res.Styleable
import app.calculator.util.LayoutUtils
import app.calculator.util.LogUtils

/**
 * The class is used to layout child views like gridLayout
 */
class FloatGrid(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    companion object {
        const val TAG = "FloatGrid"
    }

    /**
     * generateLayoutParams returns this type, so inflated children carry a row and column. Each
     * stays Integer.MIN_VALUE when its attribute is absent, and onLayout then leaves that child
     * unplaced.
     */
    class GridLayoutParams(
        context: Context,
        attrs: AttributeSet
    ) : LayoutParams(context, attrs) {
        companion object {
            const val ROW_ATTR = 4
            const val COLUMN_ATTR = 3
        }

        var row: Int
        var column: Int

        init {
            val typedArray = context.resources.obtainAttributes(attrs, Styleable.CalculatorGrid)
            row = typedArray.getInt(ROW_ATTR, Integer.MIN_VALUE)
            column = typedArray.getInt(COLUMN_ATTR, Integer.MIN_VALUE)
            typedArray.recycle()
        }
    }

    /**
     * readAttributes throws IllegalArgumentException when either count is 0, so inflation fails
     * instead of dividing by zero in computeCellSize.
     */
    var rowCount: Int = 0
    var columnCount: Int = 0
    /**
     * Minimum gap reserved between cells when sizing them; offsetWidth and offsetHeight then
     * spread whatever space is left over.
     */
    private val minOffset: Int = resources.getDimensionPixelOffset(R.dimen.float_key_min_offset)
    /**
     * These four are filled by computeCellSize during onMeasure and read by onLayout; they stay 0
     * until the first measure pass.
     */
    var cellWidth: Int = 0
    var cellHeight: Int = 0
    var offsetWidth: Int = 0
    var offsetHeight: Int = 0

    var textSize = resources.getDimensionPixelSize(R.dimen.float_key_normal_text_size)

    private var downChild: View? = null
    /**
     * Null until the finger first reaches a clickable child other than downChild; cleared only by
     * the next ACTION_DOWN.
     */
    private var movingChild: View? = null

    init {
        readAttributes(attrs)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return GridLayoutParams(context, attrs)
    }

    private fun readAttributes(attrs: AttributeSet) {
        val array = resources.obtainAttributes(attrs, Styleable.CalculatorGrid)
        // Attribute indexes within Styleable.CalculatorGrid
        rowCount = array.getInt(5, 0)
        columnCount = array.getInt(2, 0)
        array.recycle()

        if (columnCount == 0 || rowCount == 0) {
            throw IllegalArgumentException("columnCount and rowCount cannot be 0")
        }
    }

    /**
     * Before any hand-over, the child must differ from downChild; after one, it must differ from
     * movingChild. A null child is never a target.
     */
    private fun isMoveTarget(move: View?): Boolean {
        move ?: return false
        return if (movingChild == null && downChild != move) {
            true
        } else movingChild != null && movingChild != move
    }

    /**
     * Example with no padding and minOffset 10, for 4 columns and 5 rows in 400 x 600: xNum is 3
     * and yNum is 4. cellWidth is (400 - 30) / 4 = 92. cellHeight is (600 - 40) / 5 = 112, which
     * is cut to 92 so cells stay square. offsetWidth is (400 - 368) / 3 = 10 and offsetHeight is
     * (600 - 460) / 4 = 35.
     */
    fun computeCellSize(parentWidth: Int, parentHeight: Int) {
        // A single column or row has no gap, but the divisor is kept at 1 so the offset divisions
        // below never divide by zero.
        val xNum = if (columnCount - 1 > 0) columnCount - 1 else 1
        val yNum = if (rowCount - 1 > 0) rowCount - 1 else 1
        cellWidth = (parentWidth - paddingStart - paddingEnd - minOffset * xNum) / columnCount
        cellHeight = (parentHeight - paddingTop - paddingBottom - minOffset * yNum) / rowCount
        if (cellHeight > cellWidth) {
            cellHeight = cellWidth
        } else {
            cellWidth = cellHeight
        }
        offsetWidth = (parentWidth - paddingStart - paddingEnd - cellWidth * columnCount) / xNum
        offsetHeight =
            (parentHeight - paddingBottom - paddingTop - rowCount * cellHeight) / yNum

        val maxSize = resources.getDimensionPixelOffset(R.dimen.float_key_max_width_height)
        val middleSize = resources.getDimensionPixelOffset(R.dimen.float_key_middle_width_height)
        // Thresholds are checked largest first, so a cell at or above maxSize always gets the max
        // text size.
        textSize = when {
            cellHeight >= maxSize -> resources.getDimensionPixelSize(R.dimen.float_key_max_text_size)
            cellHeight >= middleSize -> resources.getDimensionPixelSize(R.dimen.float_key_middle_text_size)
            else -> resources.getDimensionPixelSize(R.dimen.float_key_normal_text_size)
        }
    }

    /**
     * When a move reaches another clickable child, that child gets a synthetic ACTION_DOWN
     * followed by the move, and the previous owner gets ACTION_CANCEL. Later moves, up and cancel
     * events go to the new owner.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                movingChild = null
                downChild = LayoutUtils.findClickableAt(this, ev)
            }

            MotionEvent.ACTION_MOVE -> {
                val moveChild = LayoutUtils.findClickableAt(this, ev)
                val isMoveTarget = isMoveTarget(moveChild)
                if (moveChild != null && isMoveTarget) {
                    LogUtils.debug(TAG, "dispatchTouchEvent() event = move")

                    // Shifted by the child's left and top, so coordinates are in the child's own
                    // space before the copy is relabelled ACTION_DOWN.
                    val downEvent = MotionEvent.obtain(ev)
                    val offsetX = -moveChild.left.toFloat()
                    val offsetY = -moveChild.top.toFloat()
                    downEvent.offsetLocation(offsetX, offsetY)
                    downEvent.action = MotionEvent.ACTION_DOWN
                    moveChild.dispatchTouchEvent(downEvent)

                    if (moveChild is InterceptFrameLayout) {
                        moveChild.moveDown = true
                    }
                    if (moveChild is COUIButton) {
                        moveChild.setMoveDown(true)
                    }
                    downEvent.recycle()
                    // Copied before ev is shifted, so it keeps this layout's coordinates until it
                    // is offset for the child losing the gesture.
                    val moveEvent = MotionEvent.obtain(ev)
                    ev.offsetLocation(offsetX, offsetY)
                    moveChild.dispatchTouchEvent(ev)
                    if (movingChild != null) {
                        moveEvent.offsetLocation(
                            -movingChild!!.left.toFloat(),
                            -movingChild!!.top.toFloat(),
                        )
                    }
                    moveEvent.action = MotionEvent.ACTION_CANCEL
                    // On the first hand-over, no child owns a slid gesture yet. The event also
                    // goes through normal dispatch, and downChild becomes the child that receives
                    // the cancel.
                    if (null == movingChild) {
                        super.dispatchTouchEvent(ev)
                        if (null != downChild) {
                            movingChild = downChild
                        }
                    }
                    movingChild?.dispatchTouchEvent(moveEvent)
                    moveEvent.recycle()

                    // The newly reached child owns the gesture from now on; returning true
                    // consumes the move.
                    movingChild = moveChild
                    return true
                } else {
                    // When the finger stays on the same child or is over no clickable child, an
                    // existing owner keeps receiving moves in its own coordinates and the move is
                    // consumed; without an owner, normal dispatch applies.
                    movingChild?.let { LayoutUtils.dispatchInChildCoordinates(it, ev) }
                    return movingChild != null || super.dispatchTouchEvent(ev)
                }
            }
            // An ending gesture goes only to the current owner; without one, it falls through to
            // normal dispatch below.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val child = movingChild
                if (child != null) {
                    LayoutUtils.dispatchInChildCoordinates(child, ev)
                    return true
                }
            }
            else -> {
                //do nothing
            }
        }

        return super.dispatchTouchEvent(ev)
    }


    /**
     * Example with cells of 92 x 92, offsetWidth 10, offsetHeight 35 and no padding: row 1, column
     * 2 spans left 2*92+2*10 = 204 to right 296, and top 92+35 = 127 to bottom 219. Children whose
     * params are not GridLayoutParams are not laid out.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childCount = childCount
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v.layoutParams is GridLayoutParams) {
                val params = v.layoutParams as GridLayoutParams
                //No layout column row for MIN_VALUE child view
                if (params.row != Integer.MIN_VALUE && params.column != Integer.MIN_VALUE) {
                    val row = params.row
                    val column = params.column
                    v.layout(
                        paddingStart + column * cellWidth + column * offsetWidth,
                        (paddingTop + row * cellHeight + row * offsetHeight),
                        (paddingStart + (column + 1) * cellWidth + column * offsetWidth),
                        (paddingTop + (row + 1) * cellHeight + row * offsetHeight)
                    )
                }
            }
        }
    }

    /**
     * Uses both spec sizes whatever their mode, so this view always takes the full size it is
     * offered; onLayout relies on the cell fields set here.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxHeight: Int = View.MeasureSpec.getSize(heightMeasureSpec)

        val maxWidth: Int = View.MeasureSpec.getSize(widthMeasureSpec)

        //设置cell大小
        computeCellSize(maxWidth, maxHeight)
        LogUtils.debug(
            TAG, "onMeasureChild" + " childWidth = " + cellWidth + " mOffsetWidth =" +
                    offsetWidth + ", mOffsetHeight =" + offsetHeight
        )

        //Measure every child to the cell size
        val childCount = childCount
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            v.measure(
                View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY)
            )

            if (v is TextView) {
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            }
        }
        setMeasuredDimension(maxWidth, maxHeight)
    }
}
