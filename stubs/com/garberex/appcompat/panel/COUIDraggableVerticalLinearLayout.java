// Stand-in for the UI kit's COUIDraggableVerticalLinearLayout: the vertical frame of a panel, with
// a drag handle at its top.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class COUIDraggableVerticalLinearLayout extends LinearLayout {

    private final View dragView;

    public COUIDraggableVerticalLinearLayout(Context context) {
        this(context, null);
    }

    public COUIDraggableVerticalLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIDraggableVerticalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        dragView = new View(context);
        GradientDrawable handle = new GradientDrawable();
        handle.setCornerRadius(2 * density);
        handle.setColor(0x33000000);
        dragView.setBackground(handle);
        LayoutParams params = new LayoutParams(Math.round(32 * density), Math.round(4 * density));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = Math.round(8 * density);
        params.bottomMargin = Math.round(4 * density);
        addView(dragView, params);
    }

    /** The handle drawn at the top. */
    public View getDragView() {
        return dragView;
    }
}
