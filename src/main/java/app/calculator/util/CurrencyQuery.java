/*
 * Reads currency details from the currency provider, keyed either by MCC code or by currency name,
 * and copies the first returned row into a new Currency bean. Both lookups return a bean even when
 * nothing matches or the query throws, so callers always get an object, but its fields may stay as
 * the constructor left them. queryCurrency only forwards to the MCC lookup.
 */
package app.calculator.util;

import android.content.Context;
import android.database.Cursor;

import app.currency.CurrencyProviderHelper;
import com.android.calculator2.data.bean.Currency;

public   abstract class CurrencyQuery {

    /**
     * 根据MCC代码查询货币信息
     */
    public static Currency queryCurrency(String mccCode, Context context, String language) {
        return queryCurrencyByMcc(mccCode, context, language);
    }

    /**
     * 根据MCC代码查询完整货币信息
     */
    public static Currency queryCurrencyByMcc(String mccCode, Context context, String language) {
        Currency currency = new Currency();
        Cursor cursor = null;
        try {
            cursor = CurrencyProviderHelper.queryCurrencyTranslationsForMccLanguage(context, language, mccCode);
            // Only the first row is read. If the cursor is null or empty, the bean is returned
            // untouched, and that includes its MCC code.
            if (cursor != null && cursor.moveToFirst()) {
                int actualNameColumn = cursor.getColumnIndex("currency_name");
                // getColumnIndex yields -1 for a missing column, so that field is skipped instead
                // of being read.
                if (actualNameColumn >= 0) {
                    currency.setCurrencyName(cursor.getString(actualNameColumn));
                }
                int translationColumn = cursor.getColumnIndex("translation");
                if (translationColumn >= 0) {
                    currency.setCurrencyTranslation(cursor.getString(translationColumn));
                }
                int iconColumn = cursor.getColumnIndex("currency_icon_name");
                if (iconColumn >= 0) {
                    currency.setFlagIconName(cursor.getString(iconColumn));
                }
                currency.setMccCode(mccCode); // 设置MCC代码
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, and the bean, possibly only partly filled, is
            // still returned.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on success, on an empty result and on an
            // exception alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return currency;

    }

    /**
     * 根据货币名称查询完整货币信息
     */
    public static Currency queryCurrencyByName(String currencyName, Context context, String language) {
        Currency currency = new Currency();
        Cursor cursor = null;
        try {
            // The currency name is passed as the code argument of the translation query.
            cursor = CurrencyProviderHelper.queryCurrencyTranslationsForCode(context, language, currencyName);

            if (cursor != null && cursor.moveToFirst()) {
                int translationColumn = cursor.getColumnIndex("translation");
                if (translationColumn >= 0) {
                    currency.setCurrencyTranslation(cursor.getString(translationColumn));
                }

                int iconColumn = cursor.getColumnIndex("currency_icon_name");
                if (iconColumn >= 0) {
                    currency.setFlagIconName(cursor.getString(iconColumn));
                }

                int mccColumn = cursor.getColumnIndex("mcc_code");
                if (mccColumn >= 0) {
                    currency.setMccCode(cursor.getString(mccColumn));
                }

                // The name comes from the argument, not from the cursor, and is set only when a
                // row was found.
                currency.setCurrencyName(currencyName);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return currency;
    }
}
