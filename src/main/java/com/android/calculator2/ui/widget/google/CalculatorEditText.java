/*
 * An EditText that, after its content has scrolled, asks its parent to stop intercepting a touch
 * drag that moves more horizontally than vertically, so the parent leaves that gesture to the text
 * field.
 */
package com.android.calculator2.ui.widget.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 显示calculatorEdit的界面
 *
 */
@SuppressLint("AppCompatCustomView")
public class CalculatorEditText extends EditText {

    /**
     * Position of the last ACTION_DOWN, used as the drag origin on each ACTION_MOVE.
     */
    public float downX;
    public float downY;
    /**
     * Set on any scroll change and cleared after a disallow request, so each scroll change
     * triggers at most one request.
     */
    public boolean hasScrolled = false;

    public CalculatorEditText(Context context) {
        super(context, null);
    }

    public CalculatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CalculatorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        hasScrolled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX();
                float dy = event.getY();
                // Example: a drag from (10, 10) to (60, 20) moves 10 vertically and 50
                // horizontally, so it counts as horizontal.
                if(Math.abs(dy - downY) < Math.abs(dx - downX) && hasScrolled) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    hasScrolled = false;
                }
                break;
        }
        return result;
    }
}
