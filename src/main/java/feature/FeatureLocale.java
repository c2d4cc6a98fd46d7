/*
 * Stateless and cannot be instantiated. Callers should call get each time they format rather than
 * keep the returned Locale.
 */
package feature;

import java.util.Locale;

/**
 * Locale that texts shown by the feature modules (plug-in sizes, times) are formatted in: the
 * default locale at the time of the call, so a language change is followed at once.
 */
public final class FeatureLocale {

    private FeatureLocale() {
    }

    public static Locale get() {
        return Locale.getDefault();
    }
}
