/*
 * Forwards each window-insets dispatch to the subclass's onInsetsChanged and nothing else. Insets
 * are dispatched again on events such as rotation, so onInsetsChanged may run many times and
 * should set padding outright rather than add to it.
 */
package app.calculator.util

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Base of the app's window-insets callbacks: each subclass turns the insets into padding in
 * onInsetsChanged. The insets are passed on unconsumed, so children still receive them.
 */
abstract class InsetsApplyListener : OnApplyWindowInsetsListener {

    abstract fun onInsetsChanged(v: View, insets: WindowInsetsCompat)

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        onInsetsChanged(v, insets)
        return insets
    }
}
