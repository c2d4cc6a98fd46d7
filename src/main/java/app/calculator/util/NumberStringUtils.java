/*
 * Splits and inspects number strings around a decimal separator. The first three methods split on
 * a fixed list of characters. containsDecimalSeparator and hasOnlyDecimalSeparator use whatever
 * DecimalSeparator.getDecimalSeparator() returns, and stripZeroPrefix relies on both.
 */
package app.calculator.util;

import java.util.regex.Pattern;

public abstract class NumberStringUtils {
    // Splits on '.', ',' or a narrow no-break space, whichever occurs first in that order
    public static String getIntegerPart(String str) {
        // Without any separator the array stays {""}, so "42" yields "" rather than "42"; "0"
        // comes only from input like ".", whose split is empty.
        String[] strArr = {""};
        if (str.contains(".")) {
            strArr = str.split("\\.");
        } else if (str.contains(",")) {
            strArr = str.split(",");
        } else if (str.contains("\u202f")) {
            strArr = str.split("\u202f");
        }
        return strArr.length > 0 ? strArr[0] : "0";
    }

    public static String getFractionPart(String str) {
        String[] strArr = {""};
        if (str.contains(".")) {
            strArr = str.split("\\.");
        } else if (str.contains(",")) {
            strArr = str.split(",");
        } else if (str.contains("\u202f")) {
            strArr = str.split("\u202f");
        }
        return strArr.length > 1 ? strArr[1] : "";
    }

    public static boolean hasValidDecimalFormat(String str) {
        String[] strArr = {""};
        if (str.contains(".")) {
            strArr = str.split("\\.");
        } else if (str.contains(",")) {
            strArr = str.split(",");
        } else if (str.contains("\u202f")) {
            strArr = str.split("\u202f");
        }
        // String.split drops trailing empty parts, so "1.2.3" fails but "1.2." passes.
        return strArr.length <= 2;
    }

    public static boolean containsDecimalSeparator(String str) {
        return str.contains(DecimalSeparator.getDecimalSeparator());
    }

    public static boolean hasOnlyDecimalSeparator(String str) {
        if (str.isEmpty()) {
            return false;
        }
        // Pattern.quote keeps a "." separator literal. "5." splits to ["5"] and gives true, while
        // ".5" gives two parts and "." gives none, and both give false.
        return str.contains(DecimalSeparator.getDecimalSeparator()) && str.split(Pattern.quote(DecimalSeparator.getDecimalSeparator())).length == 1;
    }

    public static String stripZeroPrefix(String str) {
        // With the separator present, exactly two leading characters are removed, so "0.25"
        // becomes "25".
        return (str.isEmpty() || !containsDecimalSeparator(str)) ? getFractionPart(str) : str.substring(2);
    }
}
