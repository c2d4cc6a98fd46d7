/*
 * Paint subclass that passes alpha through MathUtils.clamp with bounds 0 and 255 before storing
 * it, ignores locale-list changes, and offers constructors that also install a PorterDuff transfer
 * mode.
 */
package ui.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

import math.MathUtils;

public class ClampedPaint extends Paint {
    public ClampedPaint() {
    }

    @Override // android.graphics.Paint
    public void setAlpha(int i) {
        super.setAlpha(MathUtils.clamp(i, 0, 255));
    }

    /**
     * Empty body, so calls leave the text locales the superclass already holds.
     */
    @Override // android.graphics.Paint
    public void setTextLocales(LocaleList localeList) {
    }

    public ClampedPaint(int i) {
        super(i);
    }

    public ClampedPaint(PorterDuff.Mode mode) {
        setXfermode(new PorterDuffXfermode(mode));
    }

    public ClampedPaint(int i, PorterDuff.Mode mode) {
        super(i);
        setXfermode(new PorterDuffXfermode(mode));
    }
}
