/*
 * On each ACTION_DOWN, ends the text action mode of whichever of the formula and result views was
 * not touched, or of both when the press lands outside them. The event is then dispatched as
 * usual, so normal touch handling is unchanged.
 */
package com.android.calculator2.advanced

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.android.calculator2.ui.widget.google.CalculatorFormula
import com.android.calculator2.ui.widget.google.CalculatorResult
import app.calculator.util.CalculatorUtils

class CalculatorFrameLayout(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    /**
     * Assigned from outside; while either is null, the checks and calls involving it are skipped.
     */
    var formula: CalculatorFormula? = null
    var result: CalculatorResult? = null

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        event?.run {
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                // Raw coordinates are screen positions, not positions relative to this layout.
                val x = rawX.toInt()
                val y = rawY.toInt()
                // A touch outside a view ends that view's action mode
                when {
                    CalculatorUtils.isPointInView(formula, x, y) -> result?.stopActionMode()
                    CalculatorUtils.isPointInView(result, x, y) -> formula?.finishActionMode()
                    else -> {
                        result?.stopActionMode()
                        formula?.finishActionMode()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }
}
