/*
 * Static pass-throughs that run a whole string, or a single character, through CharMapper.
 */
package app.calculator.util;

import app.text.CharMapper;

public abstract class NumeralConverter {
    public static String convertText(String src) {
        return CharMapper.mapString(src);
    }

    public static char convertChar(char ch) {
        return CharMapper.mapChar(ch);
    }
}
