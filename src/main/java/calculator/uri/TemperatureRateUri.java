/*
 * Parses the content Uri for temperature_rate under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class TemperatureRateUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/temperature_rate");
    }
}
