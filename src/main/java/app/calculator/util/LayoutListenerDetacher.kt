/*
 * Once a view it listens to detaches from its window, removes both itself and the layout-change
 * listener from the anchor view.
 */
package app.calculator.util

import android.view.View

class LayoutListenerDetacher
    (
    private val anchorView: View,
    private val layoutListener: View.OnLayoutChangeListener
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
    }

    override fun onViewDetachedFromWindow(view: View) {
        anchorView.removeOnAttachStateChangeListener(this)
        anchorView.removeOnLayoutChangeListener(layoutListener)
    }
}
