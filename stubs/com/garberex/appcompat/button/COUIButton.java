// Stand-in for the UI kit's COUIButton: an AppCompat button whose text size can be set or scaled
// without the system font scale, and whose text keeps its proportions when the button is scaled
// unevenly.
package com.garberex.appcompat.button;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

public class COUIButton extends AppCompatButton {

    /** The text size in pixels the button was created with. */
    private final float createdTextSizePx;
    private float compensationScaleX = 1f;
    private float compensationScaleY = 1f;

    public COUIButton(Context context) {
        this(context, null);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createdTextSizePx = getTextSize();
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

    /**
     * Sets the text to the size the button was created with times scale, expressed in the unit
     * and applied as applyTextSize does.
     */
    public void applyTextScale(int unit, float scale, boolean ignoreFontScale) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float created;
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
                created = createdTextSizePx / metrics.density;
                break;
            case TypedValue.COMPLEX_UNIT_SP:
                created = createdTextSizePx / metrics.scaledDensity;
                break;
            default:
                unit = TypedValue.COMPLEX_UNIT_PX;
                created = createdTextSizePx;
                break;
        }
        applyTextSize(unit, created * scale, ignoreFontScale);
    }

    /**
     * Tells the button the scale it is shown at (its scaleX/scaleY). When the two differ, the text
     * is drawn counter-scaled so it keeps its proportions at the smaller of the two factors, while
     * the background still fills the scaled button.
     */
    public void setScaleCompensation(float scaleX, float scaleY) {
        if (scaleX <= 0f || scaleY <= 0f) {
            scaleX = 1f;
            scaleY = 1f;
        }
        if (compensationScaleX != scaleX || compensationScaleY != scaleY) {
            compensationScaleX = scaleX;
            compensationScaleY = scaleY;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (compensationScaleX == compensationScaleY) {
            super.onDraw(canvas);
            return;
        }
        float uniform = Math.min(compensationScaleX, compensationScaleY);
        int save = canvas.save();
        canvas.scale(uniform / compensationScaleX, uniform / compensationScaleY,
                getScrollX() + getWidth() / 2f, getScrollY() + getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
    /**
     * The kit's hook for an app-drawn press glow: the app hands over its glow drawable wrapper,
     * glow controller, whether the glow shows, and two scale factors. The kit button draws no glow
     * itself, so this stand-in has nothing to do with them.
     */
    public void applyGlow(Object glowDrawable, Object glowController, boolean glowVisible, float scaleX, float scaleY) {
    }
}
