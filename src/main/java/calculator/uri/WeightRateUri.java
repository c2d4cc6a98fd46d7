/*
 * Parses the content Uri for weight_rate under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class WeightRateUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/weight_rate");
    }
}
