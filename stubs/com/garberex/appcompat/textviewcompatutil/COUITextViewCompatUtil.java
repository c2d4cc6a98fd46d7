// Stand-in for the UI kit's COUITextViewCompatUtil: gives a view the theme's press ripple.
package com.garberex.appcompat.textviewcompatutil;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

public class COUITextViewCompatUtil {

    private COUITextViewCompatUtil() {
    }

    /**
     * Sets the theme's selectable-item ripple as the view's background: the borderless one when
     * borderless is true (the ripple may spread past the view's bounds), the bounded one otherwise.
     * The ripple shows whenever the view is pressed.
     */
    public static void setPressRippleDrawable(View view, boolean borderless) {
        if (view == null) {
            return;
        }
        int attr = borderless ? android.R.attr.selectableItemBackgroundBorderless
                : android.R.attr.selectableItemBackground;
        TypedArray array = view.getContext().obtainStyledAttributes(new int[]{attr});
        Drawable ripple = array.getDrawable(0);
        array.recycle();
        if (ripple != null) {
            view.setBackground(ripple);
        }
    }
}
