/*
 * Parses the content Uri for volume_rate under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class VolumeRateUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/volume_rate");
    }
}
