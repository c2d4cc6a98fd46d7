/*
 * Shared constants: the ISO-8859-1 charset object and a boxed Double of 7.0.
 */
package app.calculator.util;

import java.nio.charset.Charset;

public abstract class CalcConstants {

    public static final Charset latin1Charset = Charset.forName("ISO_8859_1");
    public static final Double defaultSeven = Double.valueOf(7.0d);
}
