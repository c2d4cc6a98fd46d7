/*
 * Two cubic PathInterpolators, created once and shared. The move curve is symmetric, while the
 * default curve's second control point (0.1, 1) makes it settle slowly at the end.
 */
package app.calculator.util

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/**
 * Shared easing curves. The default curve drives the science keypad open and close; the move
 * curve slides the calculator frame.
 */
object AnimationInterpolators {
    val defaultInterpolator: Interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)

    val moveInterpolator: Interpolator = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
}
