/*
 * Parses the content Uri for area_translation under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class AreaTranslationUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/area_translation");
    }
}
