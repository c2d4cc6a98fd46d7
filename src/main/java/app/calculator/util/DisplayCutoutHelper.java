/*
 * Lets windows lay out into the display cutout area and attaches window-insets listeners to root
 * views. Each bind method replaces any listener already on the view with one of three callback
 * types, and unbindInsets removes it. The bind and unbind methods act only when isCutoutSupported
 * is true and the view is non-null; enableShortEdges has no API check.
 */
package app.calculator.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class DisplayCutoutHelper {
    public static final DisplayCutoutHelper INSTANCE = new DisplayCutoutHelper();

    public static final boolean isCutoutSupported() {
        // True only on API level 35 and above.
        return Build.VERSION.SDK_INT > 34;
    }

    /**
     * A null window is ignored; the cutout mode is written to the window's current attributes
     * object.
     */
    public static final void enableShortEdges(Window window) {
        if (window != null) {
            window.getAttributes().layoutInDisplayCutoutMode = 3;
        }
    }

    public static final void bindPrimaryInsets(View rootView) {
        if (!isCutoutSupported()) {
            return;
        }
        if (rootView != null) {
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView, new PaddingInsetsCallback());
        }
    }

    public static final void bindSecondaryInsets(View rootView) {
        if (!isCutoutSupported()) {
            return;
        }
        if (rootView != null) {
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView, new DeDuplicateInsetsCallback());
        }
    }

    public static final void bindTertiaryInsets(View rootView) {
        if (!isCutoutSupported()) {
            return;
        }
        if (rootView != null) {
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView, new NavBarPaddingInsetsCallback());
        }
    }

    /**
     * Passing null clears whichever callback a bind method installed.
     */
    public static final void unbindInsets(View rootView) {
        if (!isCutoutSupported()) {
            return;
        }
        if (rootView != null) {
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView, null);
        }
    }
}
