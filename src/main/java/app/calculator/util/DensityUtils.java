/*
 * All the overloads end in two methods that multiply or divide by DisplayMetrics.density and round
 * with Math.round, which rounds halves up. Example: 10 dp at density 2.75 is 27.5 px, which rounds
 * to 28; 28 px at 2.75 is 10.18 dp, which rounds to 10.
 */
package app.calculator.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Conversions between dp and px. Results are rounded to the nearest pixel or dp.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPx(dp, context.getResources());
    }

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static int dpToPx(int dp, Resources resources) {
        return dpToPx((float) dp, resources);
    }

    public static int pxToDp(Context context, int px) {
        return pxToDp(context, (float) px);
    }

    public static int pxToDp(Context context, float px) {
        return pxToDp(context, px, context.getResources().getDisplayMetrics().density);
    }

    /**
     * Converts with the given density; a density of 0 or less (not yet known) falls back to the
     * context's.
     */
    public static int pxToDp(Context context, float px, float density) {
        // Without this, px / 0 would be Infinity, and Math.round would turn that into
        // Integer.MAX_VALUE.
        if (density <= 0.0f) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return Math.round(px / density);
    }
}
