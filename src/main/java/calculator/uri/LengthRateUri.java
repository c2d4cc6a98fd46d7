/*
 * Parses the content Uri for length_rate under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class LengthRateUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/length_rate");
    }
}
