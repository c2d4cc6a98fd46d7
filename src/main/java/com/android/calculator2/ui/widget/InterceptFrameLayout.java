/*
 * Frame layout that intercepts every touch event, so gestures go to this view rather than to its
 * children. It keeps a moveDown flag that other code sets and reads. The flag is cleared at the
 * start of each gesture, before interception runs.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptFrameLayout extends FrameLayout {
    public boolean moveDown = false;

    public InterceptFrameLayout(Context context) {
        super(context);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getMoveDown() {
        return moveDown;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int actionMasked = ev.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            setMoveDown(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true from ACTION_DOWN onward routes each whole gesture to this view's own
        // onTouchEvent.
        return true;
    }

    public void setMoveDown(boolean moveDown) {
        this.moveDown = moveDown;
    }
}
