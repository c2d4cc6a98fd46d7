/*
 * Parses the content Uri for speed_translation under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class SpeedTranslationUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/speed_translation");
    }
}
