/*
 * Applies the left and right system bar insets as padding, with top padding always 0. The bottom
 * padding is kept only in multi-window mode on OS 34 or above. When the reported bottom is zero,
 * the fixed 14dp fallback applies under the same nav bar and window mode conditions used
 * elsewhere.
 */
package app.calculator.util

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.android.calculator2.CalculatorApplication
import com.coloros.calculator.R

class NavBarPaddingInsetsCallback :InsetsApplyListener(){
    override fun onInsetsChanged(v: View, insets: WindowInsetsCompat) {
        val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        var bottomInset: Int = inset.bottom
        // No bottom inset reported: fall back to a fixed padding for device modes 7 and 8
        if (bottomInset == 0) {
            val context = CalculatorApplication.getContext()
            if (context != null) {
                val mode = PrefsCache.getWindowModeType(context)
                if (PrefsCache.isHideNavBar() && (mode == 8 || mode == 7)) {
                    bottomInset = context.resources.getDimensionPixelOffset(R.dimen.dimens_14dp)
                }
            }
        }

        // In any other case the bottom is forced to 0, so the fallback computed above has no
        // effect.
        if (CalculatorUtils.isOs34OrAbove() && CalculatorUtils.isInMultiWindow(v.context)) {
            v.setPadding(inset.left, 0, inset.right, bottomInset)
        } else {
            v.setPadding(inset.left, 0, inset.right, 0)
        }
    }
}
