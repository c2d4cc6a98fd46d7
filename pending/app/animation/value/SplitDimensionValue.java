/*
 * Keyframe source built from two separately animated values, one per axis. It turns the animation
 * of each into a PathKeyframe and counts as static only when both are.
 */
package app.animation.value;

import java.util.List;

import app.animation.Keyframe2;
import app.animation2.BaseKeyframe;
import app.animation2.PathKeyframe;

public class SplitDimensionValue implements KeyframeSource {
    public final AnimatableValue xDimension;
    public final AnimatableValue yDimension;

    public SplitDimensionValue(AnimatableValue xDimension, AnimatableValue yDimension) {
        this.xDimension = xDimension;
        this.yDimension = yDimension;
    }

    @Override
    public BaseKeyframe createAnimation() {
        return new PathKeyframe(this.xDimension.createAnimation(), this.yDimension.createAnimation());
    }

    @Override
    public List<Keyframe2> getKeyframes() {
        // There is no single keyframe list behind this source, so callers must use createAnimation
        // or isStatic instead.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public boolean isStatic() {
        return this.xDimension.isStatic() && this.yDimension.isStatic();
    }
}
