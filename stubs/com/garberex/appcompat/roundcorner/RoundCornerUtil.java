// Stand-in for the UI kit's RoundCornerUtil: tells which smooth (continuous-curvature) round
// corner style the platform draws.
package com.garberex.appcompat.roundcorner;

public class RoundCornerUtil {

    /** Platform smooth corners drawn with a fixed curvature. */
    public static final int SMOOTH_STYLE_PLATFORM = 1;
    /** Smooth corners drawn from a caller-given curve ratio. */
    public static final int SMOOTH_STYLE_RATIO = 0;
    /** No smooth corners: plain circular arcs. */
    public static final int SMOOTH_STYLE_NONE = -1;

    private RoundCornerUtil() {
    }

    /**
     * The smooth corner style of the platform. Smooth corners come from the vendor OS's outline
     * renderer; the stock platform this app runs on has none, so it reports
     * {@link #SMOOTH_STYLE_NONE} and callers draw plain round rects.
     */
    public static int getSmoothStyleType() {
        return SMOOTH_STYLE_NONE;
    }
}
