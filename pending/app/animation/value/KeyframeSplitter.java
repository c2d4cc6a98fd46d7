/*
 * Makes path keyframes pairwise compatible before they are stored. The constructor runs splitAll,
 * which replaces each keyframe whose start and end PathData have different point counts with one
 * whose two ends are resampled at the union of both point arrays. mergeSortedTimes builds that
 * union as a sorted array without repeats. The adjusted list goes to BaseKeyframeList, and
 * createAnimation wraps it in a KeyframeAnimation.
 */
package app.animation.value;

import java.util.Arrays;
import java.util.List;

import app.animation.Keyframe2;
import app.animation.content.PathData;
import app.animation2.BaseKeyframe;
import app.animation2.KeyframeAnimation;

public class KeyframeSplitter extends BaseKeyframeList {
    public KeyframeSplitter(List<Keyframe2> keyframes) {
        super(splitAll(keyframes));
    }

    /**
     * Keyframes missing either end value come back untouched; otherwise both ends are cast to
     * PathData, and only a point-count mismatch leads to resampling through withValues.
     */
    public static Keyframe2 splitIfNeeded(Keyframe2 keyframe) {
        PathData startValue = (PathData) keyframe.startValue;
        PathData endValue = (PathData) keyframe.endValue;
        if (startValue == null || endValue == null) {
            return keyframe;
        }
        if (startValue.getPoints().length != endValue.getPoints().length) {
            float[] resampleTimes = mergeSortedTimes(startValue.getPoints(), endValue.getPoints());
            return keyframe.withValues(startValue.resample(resampleTimes), endValue.resample(resampleTimes));
        }
        return keyframe;
    }

    /**
     * Rewrites the caller's list in place and returns that same list, so it must be mutable and
     * the caller sees every replacement.
     */
    public static List<Keyframe2> splitAll(List<Keyframe2> keyframes) {
        for (int i = 0; i < keyframes.size(); i++) {
            keyframes.set(i, splitIfNeeded(keyframes.get(i)));
        }
        return keyframes;
    }

    // Merges both arrays into one sorted array without duplicate values.
    public static float[] mergeSortedTimes(float[] times1, float[] times2) {
        int totalLength = times1.length + times2.length;
        float[] stopTimes = new float[totalLength];
        int stopTimeIndex = 0;
        System.arraycopy(times1, 0, stopTimes, 0, times1.length);
        System.arraycopy(times2, 0, stopTimes, times1.length, times2.length);
        Arrays.sort(stopTimes);
        // NaN is never equal to anything, so the first sorted value is always kept.
        float lastT = Float.NaN;
        for (int i = 0; i < totalLength; i++) {
            float stopTime = stopTimes[i];
            if (stopTime != lastT) {
                stopTimes[stopTimeIndex] = stopTime;
                stopTimeIndex++;
                lastT = stopTimes[i];
            }
        }
        // For {0, 0.5, 1} and {0, 1} the sorted copy is {0, 0, 0.5, 1, 1}; repeats are compacted
        // to the front, and this returns {0, 0.5, 1}. Two empty inputs give an empty array.
        return Arrays.copyOfRange(stopTimes, 0, stopTimeIndex);
    }

    @Override // app.animation.value.KeyframeSource
    public BaseKeyframe createAnimation() {
        return new KeyframeAnimation(this.keyframes);
    }
}
