package anim;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener for the science keypad open and close animations. Besides the usual animator
 * callbacks it receives the keypad progress on every frame, from CalculatorGrid's update
 * listener.
 */
public abstract class ScienceAnimatorListener extends AnimatorListenerAdapter {

    /**
     * fraction is the keypad progress of the running animation, from 0 to 1.
     */
    public abstract void onAnimationProgress(float fraction);
}
