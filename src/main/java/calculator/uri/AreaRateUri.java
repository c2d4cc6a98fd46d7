/*
 * Parses the content Uri for area_rate under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class AreaRateUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/area_rate");
    }
}
