/*
 * All three constructors pass their arguments straight to DrawerLayout and nothing is overridden.
 * It therefore measures, lays out, opens, closes and handles touches exactly as DrawerLayout does.
 */
package com.android.calculator2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer that slides the history panel over the keypad. WrapperDrawerLayout and its port and
 * tablet forms size it for each window; listeners, layout params and open/close come from
 * DrawerLayout.
 */
public class CalculatorDrawerLayout extends DrawerLayout {

    public CalculatorDrawerLayout(Context context) {
        super(context);
    }

    public CalculatorDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculatorDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
