// Stand-in for the UI kit's COUIToolTips: a small bubble with text shown next to an anchor view.
package com.garberex.appcompat.tooltips;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garberex.appcompat.contextutil.COUIContextUtil;

public class COUIToolTips {

    /** Style 1: a dark bubble with light text; any other style is a light bubble. */
    private static final int STYLE_DETAIL = 1;

    private final Context context;
    private final PopupWindow popup;
    private final TextView contentView;

    /** style 1 gives a dark bubble, any other value a light one. */
    public COUIToolTips(Context context, int style) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padH = Math.round(12 * density);
        int padV = Math.round(8 * density);
        contentView.setPadding(padH, padV, padH, padV);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(8 * density);
        if (style == STYLE_DETAIL) {
            bubble.setColor(0xF2333333);
            contentView.setTextColor(0xFFFFFFFF);
        } else {
            bubble.setColor(0xFFFFFFFF);
            bubble.setStroke(Math.max(1, Math.round(density / 2)), 0x1F000000);
            contentView.setTextColor(COUIContextUtil.getAttrColor(context,
                    android.R.attr.textColorPrimary, 0xFF000000));
        }
        contentView.setBackground(bubble);
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setElevation(4 * density);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    /** Whether a touch outside the bubble closes it. */
    public void setDismissOnTouchOutside(boolean dismiss) {
        popup.setOutsideTouchable(dismiss);
        popup.setFocusable(dismiss);
    }

    /**
     * Shows the bubble below the anchor, or above it when the space below is too small, kept
     * within the screen width.
     */
    public void show(View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int margin = Math.round(16 * context.getResources().getDisplayMetrics().density);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * margin, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + anchor.getWidth() / 2 - width / 2;
        x = Math.max(margin, Math.min(x, screenWidth - margin - width));
        int y = location[1] + anchor.getHeight();
        if (y + height > screenHeight) {
            y = location[1] - height;
        }
        popup.setWidth(width);
        popup.setHeight(height);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
