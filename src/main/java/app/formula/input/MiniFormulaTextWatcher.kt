/*
 * After each text change, clamps MiniActivity's stored cursor position to the formula length and
 * places the selection there. The activity is held weakly, so nothing happens once it is gone. The
 * before and after callbacks do nothing.
 */
package app.formula.input

import android.text.Editable
import android.text.TextWatcher
import app.calculator.util.LogUtils
import com.android.calculator2.activity.MiniActivity
import java.lang.ref.WeakReference

/**
 * Keeps the cursor of the activity's formula view within its text.
 *
 */
class MiniFormulaTextWatcher(host: MiniActivity):TextWatcher {
    companion object {
        var TAG = MiniFormulaTextWatcher::class.java.simpleName

    }

    private var activityRef =  WeakReference(host)


    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val activity = activityRef.get()
        if (activity != null) {
            // The formula view is asserted non-null, so a null formula throws here.
            val length = activity.formula!!.length()
            val cursorPosition = activity.cursorPosition
            if (cursorPosition > length) {
                LogUtils.error(TAG,"CursorPosition =  $cursorPosition > length = $length")
                // Example: a position of 9 with text length 4 sets the position to 4.
                activity.setCursorPosition(length)
            }
            activity.formula!!.setSelection(activity.cursorPosition)

        }
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
