/*
 * Parses the content Uri for category_translation under the unit provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class CategoryTranslationUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.unit/category_translation");
    }
}
