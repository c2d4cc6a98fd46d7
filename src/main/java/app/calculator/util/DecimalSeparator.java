/*
 * Each call builds DecimalFormatSymbols for Locale.getDefault() and wraps the single separator
 * char in a String, so callers get text rather than a char. Nothing is cached.
 */
package app.calculator.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Decimal and grouping separators of the current default locale, as strings. They are read on
 * every call, so a locale change is picked up without restarting.
 */
public final class DecimalSeparator {

    private DecimalSeparator() {
    }

    /**
     * "." for English, "," for most of continental Europe.
     */
    public static String getDecimalSeparator() {
        return String.valueOf(DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator());
    }

    /**
     * "," for English; "." or a (narrow) no-break space in many other locales.
     */
    public static String getGroupingSeparator() {
        return String.valueOf(DecimalFormatSymbols.getInstance(Locale.getDefault()).getGroupingSeparator());
    }
}
