/*
 * Parses the content Uri for currency_rate under the currency provider authority.
 */
package calculator.uri;

import android.net.Uri;

public abstract class CurrencyRateUri {
    public static Uri getUri() {
        return Uri.parse("content://com.android.calculator2.currency/currency_rate");
    }
}
