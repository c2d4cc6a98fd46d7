/*
 * Parses the content Uri for temperature_translation under the unit provider authority, on every
 * call.
 */
package calculator.uri;

import android.net.Uri;

public abstract class TemperatureTranslationUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/temperature_translation");
    }
}
