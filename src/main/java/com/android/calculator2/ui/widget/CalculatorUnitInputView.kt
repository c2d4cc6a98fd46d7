/*
 * Supplies the input view with an edit text inflated from the unit layout, so it can draw the unit
 * suffix.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.coloros.calculator.R
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.edittext.COUIInputView

class CalculatorUnitInputView : COUIInputView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun instanceCOUIEditText(context: Context, attrs: AttributeSet?): COUIEditText {
        val view = LayoutInflater.from(context).inflate(R.layout.unit_coui_preference_edittext, null, false)
        // If the layout root is any other type, inflation ends with an IllegalStateException
        // instead of returning a plain edit text.
        val editText = view as? CalculatorUnitEditText
            ?: throw IllegalStateException("View is not of type CalculatorUnitEditText")
        editText.setShowDeleteIcon(false)
        editText.setVerticalScrollBarEnabled(false)
        editText.setMinHeight(getResources().getDimensionPixelOffset(R.dimen.coui_inputView_edittext_content_minheight))
        return editText
    }
}
