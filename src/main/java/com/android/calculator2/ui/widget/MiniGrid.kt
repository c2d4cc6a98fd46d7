/*
 * Lays out clickable children in a fixed grid of rows and columns, and lets a finger that slides
 * from one button onto another hand the press to the new button. Cell and gap sizes are worked out
 * once at construction from the screen size. onMeasure then sizes every child to one cell, and
 * onLayout places each child by its row and column parameters. During a gesture,
 * dispatchTouchEvent tracks the child under the finger through touchDownView and activeChild, and
 * calls dispatchToChild whenever that child changes. touchHandler and highlighter receive every
 * event and draw the glow.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.coloros.calculator.R
import glow.GlowController
import math.MathUtils
import ui.res.Styleable
import app.calculator.util.CalculatorUtils
import app.calculator.util.GlowButtonController
import app.calculator.util.LayoutUtils
import app.calculator.util.LogUtils

class MiniGrid(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val highlighter: GlowController

    /**
     * Bottom padding is captured once at construction, and updateCellSizes uses this value rather
     * than the current padding.
     */
    private var bottomPadding: Int
    private var cellHeight: Int
    private var cellWidth: Int
    /**
     * Read from the CalculatorGrid attributes, defaulting to 4 columns (and 5 rows below);
     * updateCellSizes divides the spare space by one less than each count.
     */
    private val columnCount: Int
    private var gridHeight: Int
    private var gridWidth: Int
    private var offsetHeight: Int
    private var offsetWidth: Int
    private val rowCount: Int
    /**
     * The smaller of the width and height shrink factors, applied to both cell sides so cells keep
     * their aspect ratio.
     */
    private var scale: Float
    private var touchHandler: GlowButtonController?
    private var activeChild: View? = null
    /**
     * The clickable child under the finger at DOWN, which receives the gesture through the normal
     * FrameLayout path.
     */
    private var touchDownView: View? = null

    /**
     * Children declared in XML get GridLayoutParams, so onLayout can read their row and column.
     */
    override fun generateLayoutParams(attrs: AttributeSet): FrameLayout.LayoutParams {
        return GridLayoutParams(getContext(), attrs)
    }

    /**
     * Each cell starts at the padding plus column times (cellWidth + offsetWidth). For example,
     * column 2 with 235 px cells and 20 px gaps starts 510 px in and ends at 745; top and bottom
     * are computed the same way from the row.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val i: Int = getChildCount()
        for (i2 in 0..<i) {
            val childAt = getChildAt(i2)
            if (childAt.getLayoutParams() is GridLayoutParams) {
                val gridLayoutParams = childAt.getLayoutParams() as GridLayoutParams
                // A child without a row or column keeps Int.MIN_VALUE from GridLayoutParams and is
                // not positioned.
                if (gridLayoutParams.row != Int.MIN_VALUE && gridLayoutParams.column != Int.MIN_VALUE) {
                    val i3: Int = gridLayoutParams.row
                    val i4: Int = gridLayoutParams.column
                    val i5: Int = getPaddingStart() + (cellWidth * i4) + (offsetWidth * i4)
                    val i6: Int = getPaddingTop() + (cellHeight * i3) + (offsetHeight * i3)
                    val i7: Int = getPaddingStart() + ((i4 + 1) * cellWidth) + (i4 * offsetWidth)
                    val i8: Int = getPaddingTop() + ((i3 + 1) * cellHeight) + (i3 * offsetHeight)
                    childAt.layout(i5, i6, i7, i8)
                }
            }
        }
    }

    /**
     * First finds the gap the unscaled cells would leave; where that gap falls under the minimum,
     * it works out how far the cells must shrink for the gaps to meet it. The smaller factor
     * scales both sides, then the gaps are recomputed. Example: 1000 px of content, 4 columns of
     * 240 px and a minimum gap of 20 give a gap of 13, so cells shrink to 235 px (factor about
     * 0.98). If the height gap is big enough, heights also scale by about 0.98 and the width gap
     * ends near 20.
     */
    private fun updateCellSizes(allowedContentWidth: Int, allowedContentHeight: Int) {
        val f: Float
        val f2: Float
        val resources: Resources = getResources()
        val dimensionPixelOffset: Int =
            resources.getDimensionPixelOffset(R.dimen.mini_grid_min_spase_width)
        val dimensionPixelOffset2: Int =
            resources.getDimensionPixelOffset(R.dimen.mini_grid_min_spase_height)
        // Unscaled cell sizes from the attributes; both shrink factors are measured against these.
        val i: Int = cellWidth
        val i2: Int = cellHeight
        val i3: Int =
            (allowedContentWidth - getPaddingStart()) - getPaddingEnd()
        val i4: Int = this.columnCount
        this.offsetWidth = ((i3 - (i4 * i)) * 1.0f / (i4 - 1)).toInt()
        if (this.offsetWidth < dimensionPixelOffset) {
            this.cellWidth =
                ((allowedContentWidth - getPaddingStart()) - getPaddingEnd() - (dimensionPixelOffset * (this.columnCount - 1))) / this.columnCount
            f = (this.cellWidth * 1.0f) / i
        } else {
            f = 1.0f
        }
        // The height gap uses the bottomPadding captured at construction and rowCount, in the same
        // way as the width.
        this.offsetHeight =
            (((allowedContentHeight - getPaddingTop()) - this.bottomPadding - (i2 * this.rowCount)) * 1.0f / (this.rowCount - 1)).toInt()
        if (this.offsetHeight < dimensionPixelOffset2) {
            this.cellHeight =
                ((allowedContentHeight - getPaddingTop()) - this.bottomPadding - (dimensionPixelOffset2 * (this.rowCount - 1))) / this.rowCount
            f2 = (this.cellHeight * 1.0f) / i2
        } else {
            f2 = 1.0f
        }
        this.scale = MathUtils.min(f2, f)
        this.cellWidth = (i * this.scale).toInt()
        this.cellHeight = (i2 * this.scale).toInt()
        this.offsetWidth =
            (((allowedContentWidth - getPaddingStart()) - getPaddingEnd() - (this.cellWidth * this.columnCount)) * 1.0f / (this.columnCount - 1)).toInt()
        this.offsetHeight =
            (((allowedContentHeight - getPaddingTop()) - this.bottomPadding - (this.cellHeight * this.rowCount)) * 1.0f / (this.rowCount - 1)).toInt()
    }

    /**
     * The glow controller renders over the whole view, so it is given every new size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.highlighter.setResolution(getWidth(), getHeight())
    }

    /**
     * Runs after the children draw, and switches the glow effect on only while touchHandler
     * reports a press.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val touchHandler = this.touchHandler
        if (touchHandler != null) {
            val z: Boolean = touchHandler.isPressed()
            this.highlighter.setRenderEffectEnabled(this, z)
        }
    }

    /**
     * Returns true when the finger is over a clickable other than the one holding the gesture:
     * before any retarget that is touchDownView, afterwards it is activeChild. A null view never
     * retargets.
     */
    private fun isRetargetable(v: View?): Boolean {
        if (v == null) {
            return false
        }
        if (this.activeChild == null && this.touchDownView != v) {
            return true
        }
        val view: View? = this.activeChild
        if (view == null || view == v) {
            return false
        }
        return true
    }

    // Moves the touch stream to the target: it gets a synthetic DOWN, the previous child a CANCEL.
    private fun dispatchToChild(event: MotionEvent, target: View) {
        LogUtils.debug("MiniGrid", "dispatchTouchEvent() event = move")
        // The copy is shifted into the target's own coordinates, because the child reads positions
        // relative to itself.
        val motionEventObtain: MotionEvent = MotionEvent.obtain(event)
        val x: Float = -target.getLeft().toFloat()
        val y: Float = -target.getTop().toFloat()
        motionEventObtain.offsetLocation(x, y)
        // A DOWN, so the new target starts its own gesture.
        motionEventObtain.setAction(MotionEvent.ACTION_DOWN)
        target.dispatchTouchEvent(motionEventObtain)
        // These flags are set only on this path, marking that the DOWN reached the child through a
        // slide.
        if (target is InterceptFrameLayout) {
            target.moveDown = true
        }
        if (target is COUIButton) {
            target.setMoveDown(true)
        }
        val touchHandler = this.touchHandler
        // touchHandler learns of the new press with both the raw event and the shifted DOWN.
        if (touchHandler != null) {
            touchHandler.onPointerDown(
                event, motionEventObtain, this, getContext(), this.highlighter
            )
        }
        motionEventObtain.recycle()
        // Copied before the original event is shifted, so the CANCEL starts out in grid
        // coordinates.
        val motionEventObtain2: MotionEvent = MotionEvent.obtain(event)
        // The caller's own event is shifted and delivered as a MOVE, so the target sees the
        // finger's position right after its DOWN.
        event.offsetLocation(x, y)
        target.dispatchTouchEvent(event)
        if (this.activeChild != null) {
            motionEventObtain2.offsetLocation(
                -this.activeChild!!.getLeft().toFloat(),
                -this.activeChild!!.getTop().toFloat()
            )
        }
        // The CANCEL ends the previous child's pressed state.
        motionEventObtain2.setAction(MotionEvent.ACTION_CANCEL)
        // On the first retarget no child is active yet: the MOVE also goes through the normal
        // path, and touchDownView becomes the child that receives the CANCEL.
        if (this.activeChild == null) {
            super.dispatchTouchEvent(event)
            if (this.touchDownView != null) {
                this.activeChild = this.touchDownView
            }
        }
        if (this.activeChild != null) {
            this.activeChild!!.dispatchTouchEvent(motionEventObtain2)
        }
        motionEventObtain2.recycle()
        // Assigned last, so the CANCEL above reaches the previous child rather than the new one.
        this.activeChild = target
    }

    /**
     * Every event goes to touchHandler first, together with offsetWidth, whichever branch follows.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val touchHandler = this.touchHandler
        if (touchHandler != null) {
            touchHandler.dispatchTouch(ev, this, getContext(), this.highlighter, this.offsetWidth)
        }
        val action: Int = ev.getActionMasked()
        // A new gesture clears any child left over from a slide and records the clickable under
        // the finger.
        if (action == MotionEvent.ACTION_DOWN) {
            this.activeChild = null
            this.touchDownView = LayoutUtils.findClickableAt(this, ev)
            return super.dispatchTouchEvent(ev)
        } else if (action == MotionEvent.ACTION_UP) {
            if (this.activeChild != null) {
                LayoutUtils.dispatchInChildCoordinates(this.activeChild!!, ev)
                return true
            }
            return super.dispatchTouchEvent(ev)
        } else if (action == MotionEvent.ACTION_MOVE) {
            val findClickableAt: View? = LayoutUtils.findClickableAt(this, ev)
            val z: Boolean = isRetargetable(findClickableAt)
            if (findClickableAt != null && z) {
                dispatchToChild(ev, findClickableAt)
                return true
            } else if (this.activeChild != null) {
                LayoutUtils.dispatchInChildCoordinates(this.activeChild!!, ev)
                return true
            } else {
                return super.dispatchTouchEvent(ev)
            }
        } else if (action != MotionEvent.ACTION_CANCEL) {
            return super.dispatchTouchEvent(ev)
        } else {
            if (this.activeChild != null) {
                LayoutUtils.dispatchInChildCoordinates(this.activeChild!!, ev)
                return true
            }
            return super.dispatchTouchEvent(ev)
        }
    }

    /**
     * gridHeight keeps the value set at construction (60% of the screen height, or the default
     * dimension) and takes the spec height only when that value is not positive.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        this.gridWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (this.gridHeight <= 0) {
            this.gridHeight = MeasureSpec.getSize(heightMeasureSpec)
        }
        LogUtils.debug(
            TAG,
            "onMeasureChild mWidth = " + this.gridWidth + " mHeight = " + this.gridHeight + " childWidth = " + this.cellWidth + " mOffsetWidth =" + this.offsetWidth
        )
        val i: Int = getChildCount()
        // Every child is measured to one cell from updateCellSizes, whatever size its own layout
        // asks for.
        for (i2 in 0..<i) {
            getChildAt(i2)
                .measure(
                    MeasureSpec.makeMeasureSpec(this.cellWidth, 1073741824),
                    MeasureSpec.makeMeasureSpec(this.cellHeight, 1073741824)
                )
        }
        setMeasuredDimension(this.gridWidth, this.gridHeight)
    }

    /**
     * Row and column come from the CalculatorGrid attributes; Int.MIN_VALUE marks either one as
     * unset.
     */
    class GridLayoutParams(c: Context, attrs: AttributeSet?) :
        FrameLayout.LayoutParams(c, attrs) {
        var column: Int
        var row: Int

        init {
            val obtainStyledAttributes: TypedArray =
                c.obtainStyledAttributes(attrs, Styleable.CalculatorGrid)
            this.row = obtainStyledAttributes.getInt(4, Int.MIN_VALUE)
            this.column = obtainStyledAttributes.getInt(3, Int.MIN_VALUE)
            obtainStyledAttributes.recycle()
        }
    }

    companion object {
        private const val TAG = "MiniGrid"
    }

    /**
     * Cell sizes are fixed here from 60% of the screen height (a 2400 px screen gives 1440). When
     * no screen size is available, the default dimension and the available width are used instead.
     */
    init {
        this.highlighter = GlowController()
        val obtainStyledAttributes: TypedArray =
            context.obtainStyledAttributes(attrs, Styleable.CalculatorGrid)
        this.rowCount = obtainStyledAttributes.getInt(5, 5)
        this.columnCount = obtainStyledAttributes.getInt(2, 4)
        this.cellWidth = obtainStyledAttributes.getDimensionPixelSize(1, 0)
        this.cellHeight = obtainStyledAttributes.getDimensionPixelSize(0, 0)
        this.scale = 1.0f
        this.offsetHeight = 0
        this.offsetWidth = 0
        this.bottomPadding = getPaddingBottom()
        val screenSize: IntArray? = LayoutUtils.resolveScreenSize(context, true)
        if (screenSize != null && screenSize.size == 2) {
            this.gridHeight = (screenSize[1] * 0.6f).toInt()
            updateCellSizes(screenSize[0], this.gridHeight)
        } else {
            this.gridHeight =
                getResources().getDimensionPixelOffset(R.dimen.mini_grid_default_height)
            updateCellSizes(
                CalculatorUtils.getAvailableWidth(getContext()),
                this.gridHeight
            )
        }
        // gridWidth is 0 when there is no screen size; onMeasure replaces it from the spec in any
        // case.
        this.gridWidth = screenSize?.getOrNull(0) ?: 0
        obtainStyledAttributes.recycle()
        this.touchHandler = GlowButtonController()
    }
}
