/*
 * Parses the content Uri for currency_info under the currency provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class CurrencyInfoUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.currency/currency_info");
    }
}
