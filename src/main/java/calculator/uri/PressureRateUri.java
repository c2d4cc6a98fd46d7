/*
 * Parses the content Uri for pressure_rate under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class PressureRateUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/pressure_rate");
    }
}
