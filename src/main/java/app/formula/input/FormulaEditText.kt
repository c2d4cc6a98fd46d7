/*
 * Sets up an editable formula field that is focusable and shows its cursor but opens no soft
 * keyboard on focus. It turns off text classification and autofill and moves the cursor with the
 * arrow keys. Its text is always stored as editable. Selection bounds are reported in order, so
 * start never exceeds end even for a backward selection.
 */
package app.formula.input

import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.text.method.ArrowKeyMovementMethod
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.textclassifier.TextClassifier
import android.widget.TextView

abstract class FormulaEditText(context: Context, attrs: AttributeSet?, def: Int) :
    ActionMenuTextView(context, attrs, def)
{

    init {
        isCursorVisible = true
        isFocusableInTouchMode = true
        isFocusable = true;
        isSelected = true
        showSoftInputOnFocus = false

    }



    /**
     * The requested buffer type is ignored, so the text is always editable and the selection
     * setters can cast it to Spannable.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, TextView.BufferType.EDITABLE)
    }

    override fun getTextClassifier(): TextClassifier {
        return TextClassifier.NO_OP
    }

    fun setSelection(index: Int) {
        Selection.setSelection(text as Spannable, index)
    }

    fun setSelectionRange(start: Int, stop: Int) {
        Selection.setSelection(text as Spannable, start, stop)
    }

    /**
     * Default methods
     */

    override fun getDefaultEditable(): Boolean {
        return true
    }

    override fun getAutofillType(): Int {
        return AUTOFILL_TYPE_NONE
    }

    override fun getDefaultMovementMethod(): MovementMethod {
        return ArrowKeyMovementMethod.getInstance()
    }

    /**
     * Example: with the selection anchor at 5 and the cursor at 2, this returns 2 and
     * getSelectionEnd returns 5.
     */
    override fun getSelectionStart(): Int {
        return Math.min(Selection.getSelectionStart(text), Selection.getSelectionEnd(text))
    }

    override fun getSelectionEnd(): Int {
        return Math.max(Selection.getSelectionStart(text), Selection.getSelectionEnd(text))
    }
}
