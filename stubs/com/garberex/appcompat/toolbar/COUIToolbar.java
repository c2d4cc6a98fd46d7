// Stand-in for the UI kit's COUIToolbar: an AppCompat Toolbar that can centre its title and hands
// out its menu view.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {

    private boolean titleCenterStyle;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** true centres the title in the toolbar; false leaves it at the start. */
    public void setIsTitleCenterStyle(boolean center) {
        if (titleCenterStyle != center) {
            titleCenterStyle = center;
            requestLayout();
        }
    }

    /** The view holding the action items; created with the menu when missing. */
    public ActionMenuView getMenuView() {
        getMenu();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ActionMenuView) {
                return (ActionMenuView) child;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!titleCenterStyle) {
            return;
        }
        TextView title = findTitleView();
        if (title == null || title.getVisibility() == GONE) {
            return;
        }
        int width = title.getMeasuredWidth();
        int toolbarWidth = getWidth();
        int left = (toolbarWidth - width) / 2;
        // Keeps the centred title clear of the views at either side.
        int minLeft = getPaddingLeft();
        int maxRight = toolbarWidth - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == title || child.getVisibility() == GONE) {
                continue;
            }
            if (child.getRight() <= title.getLeft() + 1) {
                minLeft = Math.max(minLeft, child.getRight());
            } else if (child.getLeft() >= title.getRight() - 1) {
                maxRight = Math.min(maxRight, child.getLeft());
            }
        }
        left = Math.max(left, minLeft);
        if (left + width > maxRight) {
            left = Math.max(minLeft, maxRight - width);
        }
        title.layout(left, title.getTop(), left + width, title.getBottom());
    }

    private TextView findTitleView() {
        CharSequence text = getTitle();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), text)) {
                return (TextView) child;
            }
        }
        return null;
    }
}
