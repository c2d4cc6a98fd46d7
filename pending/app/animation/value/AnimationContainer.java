/*
 * Holds a fixed set of keyframe, settings and animatable-value references passed in at
 * construction and exposes each through a getter. The only mutable state is the dirty flag, read
 * and written solely through isDirty and setDirty. createLayer wraps the whole container in a new
 * AnimatableTransform, while createContent gives no drawable node.
 */
package app.animation.value;

import app.animation.content.AnimatableContent;
import app.animation.draw.Composition;
import app.animation.draw.DrawContext;
import app.animation.layer.LayerContext;
import app.animation.node.ContentNode;
import app.animation2.AnimatableTransform;

public class AnimationContainer implements AnimatableContent {
    public final KeyframeList keyframeList;
    public final KeyframeSource source;
    public final AnimationSettings settings;
    public final AnimatableValue progress;
    public final LocaleUtils transform;
    public final AnimatableValue trimStart;
    public final AnimatableValue trimEnd;
    public final AnimatableValue startValue;
    public final AnimatableValue endValue;
    /**
     * Starts false and is never changed inside this class, so callers decide when it is set and
     * cleared.
     */
    public boolean dirty = false;

    public KeyframeList getKeyframeList() {
        return this.keyframeList;
    }

    public AnimatableValue getEndValue() {
        return this.endValue;
    }

    public LocaleUtils getTransform() {
        return this.transform;
    }

    public KeyframeSource getSource() {
        return this.source;
    }

    public AnimatableValue getProgress() {
        return this.progress;
    }

    public AnimationSettings getSettings() {
        return this.settings;
    }

    public AnimatableValue getTrimStart() {
        return this.trimStart;
    }

    public AnimatableValue getTrimEnd() {
        return this.trimEnd;
    }

    public AnimatableValue getStartValue() {
        return this.startValue;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Every reference field ends up null, so each getter on a default instance returns null and
     * callers must check before use.
     */
    public AnimationContainer() {
        this(null, null, null, null, null, null, null, null, null);
    }

    /**
     * Parameter order differs from field declaration order: startValue and endValue come before
     * trimStart and trimEnd, so arguments must follow this signature, not the field layout.
     */
    public AnimationContainer(KeyframeList keyframeList, KeyframeSource source, AnimationSettings settings, AnimatableValue progress, LocaleUtils transform, AnimatableValue startValue, AnimatableValue endValue, AnimatableValue trimStart, AnimatableValue trimEnd) {
        this.keyframeList = keyframeList;
        this.source = source;
        this.settings = settings;
        this.progress = progress;
        this.transform = transform;
        this.startValue = startValue;
        this.endValue = endValue;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    /**
     * Each call builds a fresh AnimatableTransform from this container; nothing is cached, so
     * repeated calls give separate objects.
     */
    public AnimatableTransform createLayer() {
        return new AnimatableTransform(this);
    }

    // This container produces no drawable content of its own.
    @Override // app.animation.content.AnimatableContent
    public ContentNode createContent(DrawContext lottieDrawable, Composition layer, LayerContext baseLayer) {
        return null;
    }
}
