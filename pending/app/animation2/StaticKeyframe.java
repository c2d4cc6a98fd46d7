/*
 * A keyframe animation with no keyframes whose value always comes from its value callback, which
 * is given the stored value as both start and end and the current progress.
 */
package app.animation2;

import java.util.Collections;

import app.animation.AnimatableValue;
import app.animation.Keyframe2;

public class StaticKeyframe extends BaseKeyframe {

    public final Object value;

    /**
     * Leaves the stored value null.
     */
    public StaticKeyframe(AnimatableValue callback) {
        this(callback, (Object) null);
    }

    public StaticKeyframe(AnimatableValue callback, Object value) {
        super(Collections.emptyList());
        // getValue relies on the callback set here and has no fallback to the stored value.
        this.setValueCallback(callback);
        this.value = value;
    }

    @Override
    public float getEndProgress() {
        return 1.0F;
    }

    @Override
    public Object getValue() {
        AnimatableValue callback = this.valueCallback;
        Object staticValue = this.value;
        return callback.getInterpolatedValue(0.0F, 0.0F, staticValue, staticValue, this.progress, this.progress, this.progress);
    }


    @Override
    public Object getValueAt(Keyframe2 keyframe, float keyframeProgress) {
        return this.getValue();
    }

    @Override
    public void dispose() {
        // The superclass dispose runs only when a callback is set.
        if (this.valueCallback != null) {
            super.dispose();
        }

    }

    @Override
    public void setProgress(float progress) {
        // Only stores the progress and does not call the superclass version.
        this.progress = progress;
    }
}
