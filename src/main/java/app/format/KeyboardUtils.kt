/*
 * Stateless helper with one keyboard-hiding call. A null activity, a missing input method service
 * or a missing window token each end the call without effect.
 */
package app.format

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /**
     * Hides the soft keyboard of the activity's window, whichever view holds the input
     * connection.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // The decor view's token serves when no view has focus.
        val token = activity.currentFocus?.windowToken ?: activity.window?.decorView?.windowToken ?: return
        imm.hideSoftInputFromWindow(token, 0)
    }
}
