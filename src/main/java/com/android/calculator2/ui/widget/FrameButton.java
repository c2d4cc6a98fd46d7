/*
 * A FrameLayout subclass that adds no behavior; its constructors pass straight through, so it can
 * be built in code or inflated from XML.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameButton extends FrameLayout {
    public FrameButton(Context context) {
        super(context);
    }

    public FrameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
