/*
 * Slides a divider and a recycler view by animating their top margins together between two
 * dimension resources, over 200 ms with linear timing. Show goes from the science button height to
 * the search view top margin, and hide runs the reverse. A single shared field holds the last
 * started set, so each call cancels a run still in progress before starting its own.
 */
package app.calculator.util

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import com.coloros.calculator.R

internal object DividerAnimator {
    private val interpolator: Interpolator =
        PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
    /**
     * Reassigned on every show or hide call and never cleared.
     */
    private var runningAnimator: AnimatorSet? = null

    /**
     * The two animators play together, but only the second one carries update listeners, and on
     * each frame it writes its value into the top margin of both views.
     */
    private fun createSlideAnimator(
        divider: View,
        recyclerView: View,
        startMargin: Int,
        endMargin: Int
    ): AnimatorSet {
        // RecyclerView的位移动画
        val recyclerAnimator = ValueAnimator.ofInt(
            startMargin, endMargin
        ).apply {
            interpolator = LinearInterpolator()
        }

        // Divider的自定义属性模拟
        return ValueAnimator.ofInt(startMargin, endMargin).apply {
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                updateDividerMargin(divider, value)
            }
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                updateRecyclerMargin(recyclerView, value)
            }
        }.let { dividerAnimator ->

            AnimatorSet().apply {
                playTogether(dividerAnimator, recyclerAnimator)
                // Setting the duration on the set applies it to both child animators.
                duration = 200L
            }
        }
    }

    /**
     * Reassigning layoutParams is what makes the new margin take effect in layout; the cast throws
     * if the view's params are not MarginLayoutParams.
     */
    private fun updateDividerMargin(divider: View, margin: Int) {
        (divider.layoutParams as ViewGroup.MarginLayoutParams).let { params ->
            params.topMargin = margin
            divider.layoutParams = params
        }
    }
    private fun updateRecyclerMargin(recyclerView: View, margin: Int) {
        (recyclerView.layoutParams as ViewGroup.MarginLayoutParams).let { params ->
            params.topMargin = margin
            recyclerView.layoutParams = params
        }
    }

   fun showDivider(context : Context, mDivider: View, recyclerView: View) {
        // A cancelled run leaves the margins where they stopped, and the new run starts from the
        // resource value, not from the current margin.
        runningAnimator?.takeIf { it.isRunning }?.cancel()
        val startMargin=context.resources.getDimensionPixelSize(R.dimen.oslo_multi_land_science_button_height)
        val endMargin=context.resources.getDimensionPixelSize(R.dimen.touch_search_view_margin_top);
       val runningAnimator1 = createSlideAnimator(mDivider, recyclerView, startMargin, endMargin)
        runningAnimator = runningAnimator1
        runningAnimator1.start()
    }

    fun hideDivider(context : Context, mDivider: View, recyclerView: View) {
        runningAnimator?.takeIf { it.isRunning }?.cancel()
        val startMargin=context.resources.getDimensionPixelSize(R.dimen.touch_search_view_margin_top)
        val endMargin=context.resources.getDimensionPixelSize(R.dimen.oslo_multi_land_science_button_height);
       val runningAnimator1 = createSlideAnimator(mDivider, recyclerView, startMargin, endMargin)
        runningAnimator = runningAnimator1
        runningAnimator1.start()
    }

    /**
     * This curve is not used by the slide animation, which is linear; it is only handed out to
     * callers.
     */
    fun getInterpolator(): Interpolator {
        return interpolator
    }
}
