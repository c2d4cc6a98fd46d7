/*
 * Wraps a cubic PathInterpolator with control points (0.33, 0) and (0.67, 1) and returns its value
 * for each input fraction.
 */
package app.animation

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/**
 * Ease-in-out curve for fading list items in: slow at both ends, fastest in the middle.
 */
class FadeInterpolator : Interpolator {
    private val curve = PathInterpolator(0.33f, 0f, 0.67f, 1f)

    override fun getInterpolation(input: Float): Float = curve.getInterpolation(input)
}
