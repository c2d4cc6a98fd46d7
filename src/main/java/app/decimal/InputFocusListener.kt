/*
 * Default focus handling for decimal fields: on gain it calls onFocusGained; on loss it normalizes
 * the EditText's text and routes it to onEmptyOrZeroInput or onPositiveInput.
 */
package app.decimal

import android.view.View
import android.widget.EditText
import app.format.normalizeDecimalString
import app.calculator.util.LogUtils

interface InputFocusListener : View.OnFocusChangeListener {

    abstract fun onFocusGained()
    abstract fun onPositiveInput(raw: String)
    abstract fun onEmptyOrZeroInput(raw: String)

    override fun onFocusChange(
        v: View,
        hasFocus: Boolean
    ) {
        // Attach only to EditText views; any other view makes this cast throw ClassCastException.
        val inputTextView = v as EditText
        if (!hasFocus) {
            LogUtils.debug("MyInputTextFocusChangeListener", "失去了焦点")
            val input = normalizeDecimalString(inputTextView.text.toString())
            val inputNumber = input.toDoubleOrNull()
            // Empty, unparsable, zero and negative values all take the empty-or-zero path.
            if (inputNumber == null || inputNumber <= 0) {
                onEmptyOrZeroInput(input)
            } else {
                onPositiveInput(input)
            }
        } else {
            onFocusGained()
        }
    }

    companion object
}
