// Stand-in for the UI kit's COUIThemeOverlay: applies the overlay style of the user's system theme
// colour to a context.
package com.garberex.appcompat.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseIntArray;

public class COUIThemeOverlay {

    /** Theme colour key meaning "no user-chosen colour": the app theme is used as it is. */
    public static final long THEME_DEFAULT = 0L;

    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    /** Overlay style per theme colour key; a key without an entry applies nothing. */
    private final SparseIntArray overlays = new SparseIntArray();

    private COUIThemeOverlay() {
    }

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    /**
     * The key of the system theme colour that the configuration carries. The stock platform this
     * app runs on carries no user-chosen theme colour in its configuration, so the key is
     * {@link #THEME_DEFAULT}; callers compare keys to notice a theme colour change.
     */
    public long getCOUITheme(Configuration configuration) {
        return THEME_DEFAULT;
    }

    /** Applies the overlay style of the current theme colour, if any, to the context's theme. */
    public void applyThemeOverlays(Context context) {
        if (context == null) {
            return;
        }
        long key = getCOUITheme(context.getResources().getConfiguration());
        int style = overlays.get((int) key, 0);
        if (style != 0) {
            context.getTheme().applyStyle(style, true);
        }
    }
}
