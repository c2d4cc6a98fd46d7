/*
 * Parses the content Uri for speed_rate under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class SpeedRateUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/speed_rate");
    }
}
