// Stand-in for the vendor OS framework's smooth-corner outline adapter. Android has no smooth
// round rect outline, so every style gives the plain round rect of the same bounds and radius.
package com.oplus.graphics;

import android.graphics.Outline;

public class OplusOutlineAdapter {

    private final Outline outline;

    public OplusOutlineAdapter(Outline outline, int style) {
        this.outline = outline;
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius) {
        outline.setRoundRect(left, top, right, bottom, radius);
    }
}
