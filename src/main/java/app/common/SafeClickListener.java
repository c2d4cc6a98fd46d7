/*
 * Template listener: onClick asks CalculatorUtils.isFastClick first and forwards the click to
 * onSafeClick only when that returns false.
 */
package app.common;

import android.view.View;

import app.calculator.util.CalculatorUtils;

/**
 * Click listener that drops repeated taps: a click within CalculatorUtils.isFastClick's window of
 * the last accepted click does not reach onSafeClick, so a double tap opens a screen only once.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        if (CalculatorUtils.isFastClick()) {
            return;
        }
        onSafeClick(v);
    }
}
