/*
 * Abstract keyframe source that keeps the list it is given and derives the static check and a
 * readable dump from it, leaving createAnimation to subclasses such as KeyframeSplitter.
 */
package app.animation.value;

import java.util.Arrays;
import java.util.List;

import app.animation.Keyframe2;

public abstract class BaseKeyframeList implements KeyframeSource {
    public final List<Keyframe2> keyframes;

    public BaseKeyframeList(List<Keyframe2> keyframes) {
        this.keyframes = keyframes;
    }

    @Override // app.animation.value.KeyframeSource
    public List<Keyframe2> getKeyframes() {
        return this.keyframes;
    }

    @Override
    public boolean isStatic() {
        // An empty list counts as static, as does exactly one keyframe that reports itself static;
        // two or more keyframes are never static here.
        return this.keyframes.isEmpty() || (this.keyframes.size() == 1 && this.keyframes.get(0).isStatic());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // An empty list yields an empty string rather than "values=[]".
        if (!this.keyframes.isEmpty()) {
            sb.append("values=");
            sb.append(Arrays.toString(this.keyframes.toArray()));
        }
        return sb.toString();
    }
}
