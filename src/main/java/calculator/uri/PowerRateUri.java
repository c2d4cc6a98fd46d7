/*
 * Parses the content Uri for power_rate under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class PowerRateUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/power_rate");
    }
}
