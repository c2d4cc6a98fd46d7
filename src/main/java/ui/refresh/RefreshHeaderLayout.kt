/*
 * Base class for pull-to-refresh headers. Subclasses supply the loading view height and receive
 * their parent, while the drag threshold and translation flag are plain settable state.
 */
package ui.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class RefreshHeaderLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    var dragDistanceThreshold = 0

    var doCanTranslation = true
        set(b) {
            field = b
        }

    fun setCanTranslation(canTranslation: Boolean) {
        doCanTranslation = canTranslation
    }

    abstract fun setParent(parent: ViewGroup)
    abstract fun getLoadingViewHeight(): Int

    companion object
}
