/*
 * Parses the content Uri for power_translation under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class PowerTranslationUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/power_translation");
    }
}
