package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The calculator's keypad button: the UI kit's button plus the sizes the window-specific
 * subclasses (COUIButtonPort, COUIButtonZoom, COUIButtonLandZoom, ...) start from when they
 * resize the key text for the current window.
 */
public class COUIButton extends com.garberex.appcompat.button.COUIButton {
    /**
     * Text size from the layout, in dp, the unit the subclasses pass to applyTextSize.
     */
    public float defaultTextSize;
    /**
     * Largest key text size in px for the compact landscape keypads; it starts at the layout's
     * text size and subclasses lower it for short windows.
     */
    public int liteButtonHeight;

    public COUIButton(Context context) {
        this(context, null);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        defaultTextSize = density > 0.0F ? getTextSize() / density : getTextSize();
        liteButtonHeight = (int) getTextSize();
    }
}
