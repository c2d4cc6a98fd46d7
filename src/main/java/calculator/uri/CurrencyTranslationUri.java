/*
 * Parses the content Uri for currency_translation under the currency provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class CurrencyTranslationUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.currency/currency_translation");
    }
}
