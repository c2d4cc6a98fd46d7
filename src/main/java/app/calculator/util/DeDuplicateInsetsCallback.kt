/*
 * Turns system bar insets into padding on a view, with top padding always 0. The bottom inset is
 * kept only on OS 34 or above in multi-window mode; when the reported bottom is zero, a 14dp
 * fallback is used if the nav bar is hidden and the window mode type is 7 or 8. In a pad
 * multi-window layout without gesture navigation, both side paddings are rebuilt from the larger
 * side inset.
 */
package app.calculator.util

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.android.calculator2.CalculatorApplication
import com.coloros.calculator.R

class DeDuplicateInsetsCallback : InsetsApplyListener() {
    override fun onInsetsChanged(v: View, insets: WindowInsetsCompat) {
        val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        var bottomInset: Int = inset.bottom
        if (bottomInset == 0) {
            val context = CalculatorApplication.getContext()
            if (context != null) {
                val max = PrefsCache.getWindowModeType(context)
                if (PrefsCache.isHideNavBar() && (max == 8 || max == 7)) {
                    bottomInset = context.resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
                }
            }
        }
        val tag = "DeDuplicateInsetsCallback"
        LogUtils.debug(tag, "paddingBottom = $bottomInset")
        val context = v.context
        // Outside multi-window on OS 34 or above the bottom padding is dropped, so the fallback
        // above then only shows up in the log.
        if (!(CalculatorUtils.isOs34OrAbove() && CalculatorUtils.isInMultiWindow(context))) {
            bottomInset = 0
        }
        var left = inset.left
        var right = inset.right
        if (CalculatorUtils.isPadMultiWindowLayout(context) && !CalculatorUtils.isGestureNavigation(context)) {
            val pad_side_offset = context.resources.getDimensionPixelOffset(R.dimen.dimens_24dp)
            // Example: left 80, right 0 and a 24px offset give left 56 and right 80; when left is
            // 0 both sides keep their own insets.
            val i = if (left > right) left else right
            Math.min(left, right)
            if (left > 0) {
                left = i - pad_side_offset
                right = i
            }
        }
        v.setPadding(left, 0, right, bottomInset)
    }
}
