/*
 * One call to applyTo turns off system-window fitting, clears both bar colours and asks decorView
 * for a fresh insets pass. Views that handle insets can then pad themselves away from the bars.
 */
package l3

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.WindowCompat

/**
 * Lets the activity draw behind the status and navigation bars, which are made transparent.
 */
class EdgeToEdgeHelper(private val activity: Activity) {
    fun applyTo(decorView: View) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        decorView.requestApplyInsets()
    }
}
