/*
 * Converts dp to pixels and builds two sizes from it: a 36 dp text size multiplied by the app's
 * font scale, and a padding that grows with the item index.
 */
package app.mortgage.checklist

import android.util.DisplayMetrics
import android.util.TypedValue
import com.android.calculator2.CalculatorApplication

/**
 * With density 2 and font scale 1, index 2 gives 72 × 2 + 32 = 176 px.
 */
fun scaledPaddingPx(itemIndex: Int, metrics: DisplayMetrics): Int {
    return (scaledTextSize(metrics) * itemIndex).toInt() +
            dpToPx(metrics, 16f).toInt()
}

fun scaledTextSize(metrics: DisplayMetrics): Float =
    dpToPx(metrics, 36f) * CalculatorApplication.getContext().resources.configuration.fontScale

fun dpToPx(metrics: DisplayMetrics, dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
