/*
 * Keyframe source over a list kept as given, which picks between a single-keyframe and a
 * multi-keyframe animation by checking whether the first keyframe is static.
 */
package app.animation.value;

import java.util.List;

import app.animation.Keyframe2;
import app.animation2.BaseKeyframe;
import app.animation2.MultiKeyframeAnimation;
import app.animation2.SingleKeyframeAnimation;

public class KeyframeList implements KeyframeSource {
    public final List<Keyframe2> keyframes;

    public KeyframeList(List<Keyframe2> list) {
        this.keyframes = list;
    }

    @Override // app.animation.value.KeyframeSource
    public List<Keyframe2> getKeyframes() {
        return this.keyframes;
    }

    @Override
    public boolean isStatic() {
        // Unlike BaseKeyframeList, an empty list is not static here; only a single keyframe that
        // is itself static qualifies.
        return this.keyframes.size() == 1 && this.keyframes.get(0).isStatic();
    }

    @Override // app.animation.value.KeyframeSource
    public  BaseKeyframe createAnimation() {
        // Only the first keyframe is checked, so a static first entry selects
        // SingleKeyframeAnimation whatever follows it; on an empty list get(0) throws
        // IndexOutOfBoundsException.
        if (this.keyframes.get(0).isStatic()) {
            return new SingleKeyframeAnimation(this.keyframes);
        }
        return new MultiKeyframeAnimation(this.keyframes);
    }
}
