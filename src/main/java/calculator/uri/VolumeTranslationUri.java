/*
 * Parses the content Uri for volume_translation under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class VolumeTranslationUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/volume_translation");
    }
}
