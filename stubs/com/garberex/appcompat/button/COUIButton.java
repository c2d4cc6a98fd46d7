// Stand-in for the UI kit's COUIButton: an AppCompat button whose text size can be set without the
// system font scale.
package com.garberex.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

public class COUIButton extends AppCompatButton {

    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the text size given in the TypedValue unit. With ignoreFontScale, an sp size is taken
     * as dp, so the system font scale does not enlarge it; other units are not scaled by font
     * settings anyway.
     */
    public void applyTextSize(int unit, float size, boolean ignoreFontScale) {
        if (ignoreFontScale && unit == TypedValue.COMPLEX_UNIT_SP) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
        }
        setTextSize(unit, size);
    }
}
