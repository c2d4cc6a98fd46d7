/*
 * Stores one animation keyframe: start and end values, a start frame, an optional end frame, and
 * either one interpolator, an x/y pair, or all three. When a composition is set, getStartProgress
 * and getEndProgress turn frames into fractions of the composition's length, and containsFrame
 * tests a progress value against that half-open span. Without a composition the span is 0 to 1.
 * Progress values and unboxed start and end values are computed on first use and kept in public
 * cache fields, which hold fixed marker values until then.
 */
package app.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import app.composition.Composition;

/**
 * A single keyframe: start and end values, start and end frames and interpolators.
 */
public class Keyframe2 {
    public final Object startValue;

    /**
     * Not final, but once getEndValueFloat or getEndValueInt has cached a value, later assignments
     * here are not seen by those getters.
     */
    public Object endValue;
    @Nullable
    public final Interpolator interpolator;
    @Nullable
    public final Interpolator xInterpolator;
    @Nullable
    public final Interpolator yInterpolator;
    public final float startFrame;
    /**
     * Null means the keyframe runs to the end of the composition, so getEndProgress yields 1.
     */
    @Nullable
    public Float endFrame;
    public final Composition composition;

    /**
     * These markers mean "not read yet". A real value equal to a marker is re-read from the boxed
     * value on every call instead of being served from the cache.
     */
    public float cachedStartFloat = -3987645.8f;
    public float cachedEndFloat = -3987645.8f;
    public int cachedStartInt = 784923401;
    public int cachedEndInt = 784923401;
    /**
     * Float.MIN_VALUE is the smallest positive float. Here it means the progress has not been
     * computed yet.
     */
    public float cachedStartFrame = Float.MIN_VALUE;
    public float cachedEndFrame = Float.MIN_VALUE;
    public PointF pathStart = null;
    public PointF pathEnd = null;
    /**
     * Single-value keyframe: start and end are the same object. With no composition, progress
     * spans 0 to 1, and with no interpolators isStatic returns true.
     */
    public Keyframe2(Object startValue) {
        this.composition = null;
        this.startValue = startValue;
        this.endValue = startValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        // These frame bounds are never used by the progress getters, because those return early
        // when composition is null.
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Same as the single-value form, but with distinct start and end values.
     */
    public Keyframe2(Object startValue, Object endValue) {
        this.composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Uses one interpolator for both axes; the x and y interpolators stay null.
     */
    public Keyframe2(
            Composition composition,
            Object startValue,
            Object endValue,
            @Nullable Interpolator interpolator,
            float startFrame,
            @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Per-axis interpolators; the shared interpolator stays null.
     */
    public Keyframe2(
            Composition composition,
            Object startValue,
            Object endValue,
            @Nullable Interpolator xInterpolator,
            @Nullable Interpolator yInterpolator,
            float startFrame,
            @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe2(
            Composition composition,
            Object startValue,
            Object endValue,
            @Nullable Interpolator interpolator,
            @Nullable Interpolator xInterpolator,
            @Nullable Interpolator yInterpolator,
            float startFrame,
            @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }


    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }

    /**
     * Half-open test against progress fractions, not raw frame numbers. With start 0.2 and end
     * 0.5, 0.2 is contained and 0.5 is not.
     */
    public boolean containsFrame(float frame) {
        return frame >= getStartProgress() && frame < getEndProgress();
    }

    /**
     * Create a new Keyframe with the given start and end values and this keyframe's timing.
     */
    public Keyframe2 withValues(Object startValue, Object endValue) {
        // The copy keeps this keyframe's composition, interpolators and frames.
        return new Keyframe2(composition, startValue, endValue, interpolator, xInterpolator, yInterpolator,
                startFrame, endFrame);
    }


    /**
     * Example: composition starting at frame 0 with 100 frames, startFrame 20, endFrame 50. Start
     * progress is 0.2, duration is 30/100 = 0.3, so end progress is 0.5, cached after the first
     * call.
     */
    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (cachedEndFrame == Float.MIN_VALUE) {
            if (endFrame == null) {
                cachedEndFrame = 1f;
            } else {
                // Computing the end also computes and caches the start progress.
                float endProgress = getStartProgress();
                float frameDuration = endFrame - startFrame;
                // Float division, so a zero duration gives infinity or NaN rather than an
                // exception.
                float percentDuration = frameDuration / (composition.getDurationFrames());
                cachedEndFrame = endProgress + percentDuration;
            }
        }
        return cachedEndFrame;
    }

    public float getEndValueFloat() {
        if (cachedEndFloat == -3987645.8f) {
            // Casting Object to float unboxes a Float. Any other boxed type throws
            // ClassCastException, and null throws NullPointerException.
            cachedEndFloat = (float)endValue;
        }
        return cachedEndFloat;
    }

    public int getEndValueInt() {
        if (cachedEndInt == 784923401) {
            // Unboxes an Integer. Other types throw ClassCastException, and null throws
            // NullPointerException.
            cachedEndInt = (int)endValue;
        }
        return cachedEndInt;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (cachedStartFrame == Float.MIN_VALUE) {
            // Example: a composition starting at frame 10 with 100 frames and startFrame 30 gives
            // (30 - 10) / 100 = 0.2.
            cachedStartFrame = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return cachedStartFrame;
    }

    public float getStartValueFloat() {
        if (cachedStartFloat == -3987645.8f) {
            cachedStartFloat = (float)startValue;
        }
        return cachedStartFloat;
    }

    public int getStartValueInt() {
        if (cachedStartInt == 784923401) {
            cachedStartInt = (int)startValue;
        }
        return cachedStartInt;
    }

    /**
     * True only when none of the three interpolators is set.
     */
    public boolean isStatic() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }
}
