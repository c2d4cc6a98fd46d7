/*
 * Moves a collapsed cursor that lands at index 0 to the end of the text when this happens within
 * 400 ms of gaining focus or a click. Gaining focus and performClick record lastClickTime, and
 * onSelectionChanged checks the elapsed time against it.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class CalculatorSelectionEditText : AppCompatEditText {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * Wall-clock milliseconds of the last focus gain or click; it stays 0 until the first one.
     */
    @JvmField
    var lastClickTime: Long = 0
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) {
            lastClickTime = System.currentTimeMillis()
        }
    }

    override fun onSelectionChanged(start: Int, end: Int) {
        super.onSelectionChanged(start, end)
        if (start == end && start == 0) {
            val tNowTime = System.currentTimeMillis()
            val dif = tNowTime - lastClickTime
            // A cursor placed at the start more than 400 ms after the last stamp stays where it
            // is.
            if (dif < 400) {
                //只有快速点击才触发
                val length = if (text == null) 0 else (text?.length)
                setSelection(length!!, if (text == null) 0 else (text?.length)!!)
            }
        }
    }

    override fun performClick(): Boolean {
        lastClickTime = System.currentTimeMillis()
        return super.performClick()
    }

    companion object
}
