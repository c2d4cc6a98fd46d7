// Stand-in for the UI kit's RoundCornerUtil: tells which smooth (continuous-curvature) round
// corner style the platform draws.
package com.garberex.appcompat.roundcorner;

public class RoundCornerUtil {

    /** No smooth corners: plain circular arcs. */
    private static final int SMOOTH_STYLE_NONE = -1;

    private RoundCornerUtil() {
    }

    /**
     * The smooth corner style of the platform: 1 platform smooth corners, 0 smooth corners from a
     * curve ratio, -1 none. Smooth corners come from the vendor OS's outline renderer; the stock
     * platform this app runs on has none, so it reports -1 and callers draw plain round rects.
     */
    public static int getSmoothStyleType() {
        return SMOOTH_STYLE_NONE;
    }
}
