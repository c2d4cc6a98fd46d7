// Stand-in for the UI kit's COUITintUtil: tints a drawable in place.
package com.garberex.appcompat.tintimageview;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class COUITintUtil {

    private COUITintUtil() {
    }

    /**
     * Tints the drawable with the colour. The drawable is mutated first so drawables sharing its
     * constant state keep their colour; mutate() returns the same instance, so callers' references
     * see the tint.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable mutated = drawable.mutate();
        DrawableCompat.setTint(mutated, color);
        return mutated;
    }
}
