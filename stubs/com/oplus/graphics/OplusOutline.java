// Stand-in for the vendor OS framework's smooth-corner outline. Android has no smooth (curved)
// round rect outline, so the outline gets the plain round rect of the same bounds and radius;
// the curve ratio has no effect.
package com.oplus.graphics;

import android.graphics.Outline;

public class OplusOutline {

    private final Outline outline;

    public OplusOutline(Outline outline) {
        this.outline = outline;
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius, float curveRatio) {
        outline.setRoundRect(left, top, right, bottom, radius);
    }
}
