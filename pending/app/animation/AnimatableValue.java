package app.animation;

import app.animation2.BaseKeyframe;

/**
 * Holds a fixed value. Subclasses may override {@link #getValue(ValueCallback)} to compute
 * a value from the frame information passed in the callback.
 */
public class AnimatableValue {
    /**
     * Every getInterpolatedValue call goes through this one final instance; no callback is
     * allocated per call.
     */
    public final ValueCallback callback = new ValueCallback();

    public BaseKeyframe keyFrame;
    public Object value = null;

    public AnimatableValue() { }

    public AnimatableValue(Object value) {
        this.value = value;
    }

    /**
     * This version ignores the callback and returns the fixed value. That value is null when built
     * with the no-argument constructor.
     */
    public Object getValue(ValueCallback valueCallback) {
        return value;
    }

    /**
     * Fills the shared callback with the frame information and returns
     * {@link #getValue(ValueCallback)} for it.
     */
    public final Object getInterpolatedValue(
            float startFrame,
            float endFrame,
            Object startValue,
            Object endValue,
            float linearKeyframeProgress,
            float interpolatedKeyframeProgress,
            float overallProgress
    ) {
        return getValue(callback.set(startFrame, endFrame, startValue, endValue,
                linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
    }

    public final void setKeyFrame(BaseKeyframe keyFrame) {
        this.keyFrame = keyFrame;
    }
}
