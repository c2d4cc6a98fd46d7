package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Helpers for applying a theme overlay to a context.
 */
public abstract class ThemeOverlayUtils {

    /**
     * The order is fixed: resolveThemeId reads android:theme at index 0 and the app theme
     * attribute at index 1.
     */
    public static final int[] themeAttrs = new int[] {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = new int[] {R.attr.materialThemeOverlay};

    /**
     * theme resource id
     */
    public static int resolveThemeId(
            @NonNull Context context,
            @Nullable AttributeSet attrs
    ) {
        TypedArray t = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeResId = t.getResourceId(0, 0);
        int appThemeResId = t.getResourceId(1, 0);
        // Both ids are read before recycling, because the TypedArray must not be used after
        // recycle().
        t.recycle();
        // If both are set, android:theme wins. The result is 0 when neither is set.
        return themeResId != 0 ? themeResId : appThemeResId;
    }

    /**
     * overlay resource id
     */
    public static int resolveOverlayId(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            @StyleRes int defStyleRes
    ) {
        TypedArray t = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int overlayResId = t.getResourceId(0, 0);
        t.recycle();
        return overlayResId;
    }

    /**
     * Wraps the context in the overlay theme when one is set and not already applied.
     */
    public static Context createThemedContext(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            @StyleRes int defStyleRes
    ) {
        int themeId = resolveOverlayId(context, attrs, defStyleAttr, defStyleRes);
        // An overlay id of 0 means no overlay, so the context is returned unchanged. The context
        // is also not rewrapped when it is already a ContextThemeWrapper with this theme id, so repeated
        // calls don't stack wrappers.
        boolean needsLocalizedContext =
                themeId != 0 && (!(context instanceof ContextThemeWrapper) || ((ContextThemeWrapper) context).getThemeResId() != themeId);
        Context themedContext = context;
        if (needsLocalizedContext) {
            themedContext = new ContextThemeWrapper(context, themeId);
            int localizedThemeResId = resolveThemeId(context, attrs);
            if (localizedThemeResId != 0) {
                // apply the theme set on the view over the overlay
                themedContext.getTheme().applyStyle(localizedThemeResId, true);
            }
        }
        return themedContext;
    }
}
