package app.calculator.util

import android.view.View
import androidx.core.view.WindowInsetsCompat

// Applies the system bar insets as left, right and bottom padding
class PaddingInsetsCallback : InsetsApplyListener() {
    override fun onInsetsChanged(v: View, insets: WindowInsetsCompat) {
        val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Top padding is always zero; only the side and bottom insets are applied here.
        v.setPadding(inset.left, 0, inset.right, inset.bottom)
    }
}
