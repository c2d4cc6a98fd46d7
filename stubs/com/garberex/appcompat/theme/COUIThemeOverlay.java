// Stand-in for the UI kit's COUIThemeOverlay: applies the overlay style of the user's system theme
// colour to a context.
package com.garberex.appcompat.theme;

import android.content.Context;
import android.content.res.Configuration;

public class COUIThemeOverlay {

    /** Theme colour key meaning "no user-chosen colour": the app theme is used as it is. */
    private static final long THEME_DEFAULT = 0L;

    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    private COUIThemeOverlay() {
    }

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    /**
     * The key of the system theme colour that the configuration carries; callers compare keys to
     * notice a theme colour change. The stock platform this app runs on carries no user-chosen
     * theme colour in its configuration (that is a vendor OS extension), so the key is always the
     * default one.
     */
    public long getCOUITheme(Configuration configuration) {
        return THEME_DEFAULT;
    }

    /**
     * Applies the overlay of the current theme colour to the context's theme. The default colour
     * has no overlay, since the app theme already carries its colours, so on this platform the
     * theme is left as it is.
     */
    public void applyThemeOverlays(Context context) {
        if (context == null) {
            return;
        }
        long themeColour = getCOUITheme(context.getResources().getConfiguration());
        if (themeColour == THEME_DEFAULT) {
            return;
        }
        // Only the default colour occurs on this platform, so no other overlay is known here.
    }
}
