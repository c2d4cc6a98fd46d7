// Stand-in for the UI kit's COUIChangeTextUtil: caps how far the system font scale may enlarge a
// text size.
package com.garberex.appcompat.textutil;

public class COUIChangeTextUtil {

    /** Largest font scale allowed per level; level 1 keeps the unscaled size. */
    private static final float[] LEVEL_MAX_SCALE = {1.0f, 1.0f, 1.15f, 1.3f, 1.5f, 2.0f};

    private COUIChangeTextUtil() {
    }

    /**
     * textSize is a size that already carries fontScale (e.g. an sp dimension in pixels). Returns
     * that size with the scale limited to what the level allows; it never grows past textSize.
     */
    public static float getSuitableFontSize(float textSize, float fontScale, int level) {
        if (fontScale <= 0f || level <= 0) {
            return textSize;
        }
        int index = Math.min(level, LEVEL_MAX_SCALE.length - 1);
        float base = textSize / fontScale;
        float allowed = Math.min(fontScale, LEVEL_MAX_SCALE[index]);
        return base * allowed;
    }
}
