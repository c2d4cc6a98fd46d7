/*
 * Both functions compare the default locale's language with one fixed value; on a match, the
 * window becomes right-to-left and the percent sign goes before the number.
 */
package app.format

import android.app.Activity
import android.view.View
import java.util.Locale

/** 布局方向。 */

fun applyRtlLayout(activity: Activity) {
    val currentLanguage = Locale.getDefault().language
    if (currentLanguage == "") {
        activity.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL

    }

}

fun formatPercent(value: String): String {
    val currentLanguage = Locale.getDefault().language
    if (currentLanguage == "") {
        return "%$value"

    }
    return "$value%"
}
