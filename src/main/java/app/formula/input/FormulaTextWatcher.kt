/*
 * After each text change, clamps the fragment's stored cursor position to the formula length and
 * puts the view's selection there. With touch exploration on, a blank text becomes the zero digit
 * unless mIsEggShown is set. The fragment is held weakly, so the callbacks do nothing once it has
 * been collected.
 */
package app.formula.input

import android.text.Editable
import android.text.TextWatcher
import app.calculator.display.CalculatorFragment
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils
import com.coloros.calculator.R
import java.lang.ref.WeakReference

/**
 * Keeps the cursor of the fragment's formula view within its text.
 *
 */
class FormulaTextWatcher(host: CalculatorFragment):TextWatcher {
    companion object {
        var TAG = FormulaTextWatcher::class.java.simpleName

    }

    /**
     * A weak reference does not keep the fragment alive; get() returns null after it is collected.
     */
    private var fragmentRef =  WeakReference(host)


    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val fragment = fragmentRef.get()
        if (fragment != null) {
            val length = fragment.mFormulaView.length()
            val cursorPosition = fragment.mCursorPosition
            // Example: a stored position of 7 with a text length of 5 logs an error and moves the
            // stored position to 5 before the selection is set.
            if (cursorPosition > length) {
                LogUtils.error(TAG,"CursorPosition =  $cursorPosition > length = $length")
                fragment.setCursorPositionStart(length)
            }
            fragment.mFormulaView.setSelection(fragment.mCursorPosition)

        }
    }

    override fun afterTextChanged(s: Editable?) {
        val fragment = fragmentRef.get()
        if (fragment != null){
            /**input=0 when touch explored enable*/
            if (CalculatorUtils.isTouchExplorationEnabled(fragment.context)) {
                val string = s.toString()
                if (string.trim().isEmpty() && !fragment.mIsEggShown) {
                    fragment.mFormulaView.setText(
                        fragment.resources.getString(R.string.digit_0)
                    )
                    // The content description is updated together with the text, so accessibility
                    // reads the new value.
                    fragment.mFormulaView.contentDescription =
                        fragment.resources.getString(R.string.input_0)
                }
            }

        }

    }
}
