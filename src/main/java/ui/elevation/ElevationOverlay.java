/*
 * Tints a background color with an overlay color whose alpha grows with elevation, then optionally
 * layers a faint accent color on top. The enabled flag and colors come from the theme through the
 * Context constructor, or directly through the second constructor, and cannot change afterwards.
 * compositeSurface and compositeIfSurface tint only when the overlay is enabled and the color
 * matches the surface color. compositeOverlay tints any color and keeps the input's alpha.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlay {

    /**
     * Two percent of 255: Math.round(5.1) gives 5, the alpha used when layering the accent color.
     */
    public static final int ACCENT_ALPHA = (int) Math.round(2.0 * 2.55);
    public final boolean enabled;
    public final int accentColor;
    public final int overlayColor;
    public final int surfaceColor;
    public final float displayDensity;
    /**
     * A theme attribute that is absent falls back to false or to color 0, and an accent of 0 later
     * turns off the accent layer.
     */
    public ElevationOverlay(@NonNull Context context) {
        this(
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlay(
            boolean enabled,
            @ColorInt int overlayColor,
            @ColorInt int accentColor,
            @ColorInt int surfaceColor,
            float displayDensity) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.displayDensity = displayDensity;
    }

    // Overlay alpha grows logarithmically with the elevation in dp, capped at 1
    public float calculateOverlayAlpha(float elevation) {
        // A zero or negative density or elevation gives no overlay, and this check also prevents
        // dividing by a zero density.
        if (displayDensity <= 0 || elevation <= 0) {
            return 0f;
        }
        float elevationDp = elevation / displayDensity;
        // Example: 8 px at density 2 is 4 dp; log1p(4) is about 1.609, so 4.5 × 1.609 + 2 is about
        // 9.24, which gives an alpha of 0.0924.
        float alphaValue = 4.5f * (float) Math.log1p(elevationDp) + 2f;
        return Math.min(alphaValue / 100f, 1f);
    }
    public int compositeOverlay(@ColorInt int backgroundColor, float elevation) {
        float overlayAlphaFraction = calculateOverlayAlpha(elevation);
        int backgroundAlpha = Color.alpha(backgroundColor);
        // Layering works on the opaque color, and the background's original alpha is restored at
        // the end, so transparency passes through unchanged.
        int backgroundColorOpaque = ColorUtils.setAlphaComponent(backgroundColor, 255);
        //Make an overlay
        int compositeColor = MaterialColors.layer(backgroundColorOpaque, overlayColor, overlayAlphaFraction);
        // The accent is added only when some overlay was applied and an accent color is set.
        if (overlayAlphaFraction > 0.0f && accentColor != 0) {
            //Overlay accent color
            compositeColor = MaterialColors.layer(compositeColor, ColorUtils.setAlphaComponent(accentColor, ACCENT_ALPHA));
        }
        return ColorUtils.setAlphaComponent(compositeColor, backgroundAlpha);
    }
    public int compositeIfSurface(@ColorInt int backgroundColor, float elevation) {
        if (!enabled || !isSurfaceColor(backgroundColor)) {
            return backgroundColor;
        }
        return compositeOverlay(backgroundColor, elevation);
    }
    public int compositeSurface(float elevation) {
        return compositeIfSurface(surfaceColor, elevation);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final boolean isSurfaceColor(@ColorInt int color) {
        // Only the input's alpha is ignored: the opaque input must equal surfaceColor exactly,
        // including its stored alpha.
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }
}
