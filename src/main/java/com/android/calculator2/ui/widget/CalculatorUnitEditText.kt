/*
 * Shows an edit text that paints a unit suffix after the typed value in its own colour.
 * setValueWithUnit stores the text, unit and colour and asks for a redraw. onDraw then draws the
 * normal text and paints the unit 2dp past the end of the last character.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.garberex.appcompat.edittext.COUIEditText
import app.calculator.util.DensityUtils

class CalculatorUnitEditText : COUIEditText {

    companion object {
        private fun computeSuffixPadding(editText: CalculatorUnitEditText): Int {
            return DensityUtils.dpToPx(2.0f, editText.getResources())
        }
    }

    var unit = ""
    var unitColor = -7829368
    /**
     * Lazy so the resources are read once, after construction.
     */
    private val suffixPaddingStart by lazy { computeSuffixPadding(this) }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, i: Int) : super(context, attributeSet, i)

    fun setValueWithUnit(value: String, unit: String, color: Int) {
        setText(value)
        this.unit = unit
        unitColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An empty unit draws nothing extra.
        if (unit.length == 0) {
            return
        }
        val layout = getLayout()
        if (layout == null) {
            return
        }
        val text: CharSequence = getText()
        val lineForOffset = layout.getLineForOffset(text.length)
        // Adding start padding and taking off the scroll makes the suffix follow the text when it
        // scrolls.
        val primaryHorizontal = ((getPaddingStart() + layout.getPrimaryHorizontal(text.length)) - getScrollX()) + suffixPaddingStart
        val baseline = layout.getLineBaseline(lineForOffset).toFloat()
        val paddingTop = getPaddingTop().toFloat()
        getPaint().setColor(unitColor)
        canvas.drawText(unit, primaryHorizontal.toFloat(), baseline + paddingTop, getPaint())
        // The paint is shared with the text drawing, so its colour is set back to the text colour.
        getPaint().setColor(getCurrentTextColor())
    }
}
