/*
 * Applies a numeric font weight, read from XML or a text appearance, by rebuilding the typeface
 * with that weight and the current italic style.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.TypefaceCompat

class FontWeightTextView : AppCompatTextView {

    companion object {
        const val MAX_FONT_WEIGHT = 1000
        const val MIN_FONT_WEIGHT = 1
    }

    /**
     * Holds the last clamped weight, while getTextFontWeight reads the weight from the current
     * typeface.
     */
    private var textFontWeight = 400

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextAppearance)
            // If the attribute is missing, the typeface's current weight is used, so the weight
            // stays as it was.
            setTextFontWeight(typedArray.getInt(11, getTextFontWeight()))
            typedArray.recycle()
        }
    }

    fun getTextFontWeight(): Int {
        return typeface.weight
    }

    /**
     * super applies the appearance first, and its weight is then applied on top.
     */
    override fun setTextAppearance(context: Context, i: Int) {
        super.setTextAppearance(context, i)
        val typedArray = context.obtainStyledAttributes(i, R.styleable.TextAppearance)
        setTextFontWeight(typedArray.getInt(11, getTextFontWeight()))
        typedArray.recycle()
    }

    /**
     * Weights are kept within 1 to 1000, so 0 becomes 1 and 1200 becomes 1000.
     */
    fun setTextFontWeight(weight: Int) {
        var newWeight = weight
        if (newWeight < 1) {
            newWeight = 1
        } else if (newWeight > 1000) {
            newWeight = MAX_FONT_WEIGHT
        }
        textFontWeight = newWeight
        val currentTypeface = getTypeface()
        setTypeface(TypefaceCompat.create(getContext(), currentTypeface, textFontWeight, currentTypeface.isItalic))
    }
}
