/*
 * Loads and caches Typefaces described by u1.c_2 values, reading font files from the hosting
 * View's assets. Method a resolves a plain family face: its cache c is keyed by the descriptor's
 * a() value, a non-null d() is returned directly, and otherwise "fonts/" + family + e is loaded
 * and cached. Method b adds style on top, caching results in map b under the reused key object a,
 * and on a miss calls a and then e.
 */
package t1;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import b2.d_2;

import java.util.HashMap;
import java.util.Map;

import p1.b_2;
import u1.c_2;
import u1.i_2;

public class a_2 {
    public final i_2 a = new i_2();
    public final Map<i_2, Typeface> b = new HashMap();
    public final Map<String, Typeface> c = new HashMap();
    /**
     * Extension appended to the family name when building the asset path; replaced by c(String).
     */
    public String e = ".ttf";
    public final AssetManager d;

    /**
     * Asset access comes only from a View callback's context; any other callback leaves d null and
     * logs a warning.
     */
    public a_2(Drawable.Callback callback, b_2 delegate) {
        if (callback instanceof View) {
            this.d = ((View) callback).getContext().getAssets();
        } else {
            d_2.c("LottieDrawable must be inside of a view for images to work.");
            this.d = null;
        }
    }

    public final Typeface a(c_2 fontDescriptor) {
        String family = fontDescriptor.a();
        Typeface typeface = this.c.get(family);
        if (typeface != null) {
            return typeface;
        }
        fontDescriptor.c();
        fontDescriptor.b();
        if (fontDescriptor.d() != null) {
            return fontDescriptor.d();
        }
        Typeface typeface2 = Typeface.createFromAsset(this.d, "fonts/" + family + this.e);
        this.c.put(family, typeface2);
        return typeface2;
    }

    public Typeface b(c_2 fontDescriptor) {
        // The single key object a is refilled with family and style before each lookup.
        this.a.b(fontDescriptor.a(), fontDescriptor.c());
        Typeface typeface = this.b.get(this.a);
        if (typeface != null) {
            return typeface;
        }
        Typeface applyStyle = e(a(fontDescriptor), fontDescriptor.c());
        this.b.put(this.a, applyStyle);
        return applyStyle;
    }

    public void c(String extension) {
        e = extension;
    }

    public void d(b_2 delegate) {
    }

    // Derives the Typeface style flags from the style name.
    public final Typeface e(Typeface typeface, String style) {
        // Flags follow the Typeface constants: both words give 3 (BOLD_ITALIC), "Italic" alone
        // gives 2, "Bold" alone gives 1, neither gives 0; e.g. "Bold Italic" yields 3.
        boolean contains = style.contains("Italic");
        boolean contains2 = style.contains("Bold");
        int i = 0;
        if (contains && contains2) {
            i = 3;
        } else if (contains) {
            i = 2;
        } else if (contains2) {
            i = 1;
        }
        // The face is returned unchanged when it already has that style, so no new derived
        // Typeface is created.
        return typeface.getStyle() == i ? typeface : Typeface.create(typeface, i);
    }
}
