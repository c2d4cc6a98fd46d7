// Stand-in for the UI kit's IgnoreWindowInsetsFrameLayout: a FrameLayout that can hide the left
// and/or right system window insets from its children.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class IgnoreWindowInsetsFrameLayout extends FrameLayout {

    private boolean ignoreLeft;
    private boolean ignoreRight;

    public IgnoreWindowInsetsFrameLayout(Context context) {
        super(context);
    }

    public IgnoreWindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreWindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIgnoreWindowInsetsLeft(boolean ignore) {
        if (ignoreLeft != ignore) {
            ignoreLeft = ignore;
            requestApplyInsets();
        }
    }

    public void setIgnoreWindowInsetsRight(boolean ignore) {
        if (ignoreRight != ignore) {
            ignoreRight = ignore;
            requestApplyInsets();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        if (ignoreLeft || ignoreRight) {
            insets = insets.replaceSystemWindowInsets(
                    ignoreLeft ? 0 : insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    ignoreRight ? 0 : insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
        }
        return super.dispatchApplyWindowInsets(insets);
    }
}
