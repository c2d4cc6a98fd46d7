/*
 * Adds keypad state to the UI kit button, which the keypad and the window-specific subclasses read
 * and change after construction. The subclasses adjust the two size fields, and the keypad sets
 * moveDown while it follows a sliding touch. setPressed copies the pressed state to
 * associationView. Every new touch clears moveDown before the event reaches the superclass, so the
 * flag describes only the gesture in progress. Lifting the finger gives release haptics unless
 * keyUpFeedback is off or the button is disabled.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * The calculator's keypad button: the UI kit's button plus what the keypads need around it. It
 * keeps the sizes the window-specific subclasses (COUIButtonPort, COUIButtonZoom,
 * COUIButtonLandZoom, ...) start from, can show an associated view (the icon drawn over an
 * operator key) pressed together with itself, and knows whether the current touch slid onto it
 * from another key.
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
    /**
     * Shown pressed whenever this button is.
     */
    public View associationView;
    /**
     * Whether lifting the finger from the button gives haptic feedback; off for the icon
     * overlays, whose key below already gives it.
     */
    public boolean keyUpFeedback = true;
    /**
     * Set by the keypad when the touch did not start here but slid onto this key; cleared when a
     * new touch starts.
     */
    public boolean moveDown = false;

    public COUIButton(Context context) {
        this(context, null);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // getTextSize is in px, and dividing by density gives dp: 42 px at density 3 is 14 dp. A
        // density of zero or less would make the division meaningless, so in that case the px
        // value is kept.
        defaultTextSize = density > 0.0F ? getTextSize() / density : getTextSize();
        liteButtonHeight = (int) getTextSize();
    }

    public void setAssociationView(View view) {
        associationView = view;
    }

    public void setKeyUpFeedback(boolean enabled) {
        keyUpFeedback = enabled;
    }

    public void setMoveDown(boolean moveDown) {
        this.moveDown = moveDown;
    }

    public boolean getMoveDown() {
        return moveDown;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The check against this stops a button that is set as its own association view from
        // calling setPressed on itself without end.
        if (associationView != null && associationView != this) {
            associationView.setPressed(pressed);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The flag is cleared before super dispatches the down event, so a flag set during the
        // previous gesture never carries into the new one.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            moveDown = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Feedback comes after super has handled the up event, and only for enabled buttons. The
        // value from super is returned unchanged, so haptics never change whether the event counts
        // as handled.
        if (keyUpFeedback && isEnabled() && event.getActionMasked() == MotionEvent.ACTION_UP) {
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_RELEASE);
        }
        return handled;
    }
}
