/*
 * Static helpers that read currency data through content-provider queries on the info table, the
 * translation table, a joined info-and-translation query and the rate table. Methods returning a
 * Cursor hand it to the caller to close, and give null when there is no resolver or the query
 * throws. Methods returning boolean or double open, read and close their own cursor and fall back
 * to false or 0.0 on any exception. The two emptiness checks build on queryCurrencyInfo and
 * queryCurrencyTranslationTable, and isCurrencyEnabled looks only at network availability.
 */
package app.currency;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.calculator2.CalculatorApplication;

import app.calculator.util.LogUtils;
import app.calculator.util.NetworkUtils;

import calculator.uri.CurrencyInfoUri;
import calculator.uri.CurrencyRateUri;
import calculator.uri.CurrencyTranslationUri;

public abstract class CurrencyProviderHelper {
    private static final String TAG = "CurrencyConvertProvider";

    /**
     * A null cursor or a query error yields false, so false means either that rows exist or that
     * the table could not be read.
     */
    public static boolean isCurrencyInfoEmpty(Context context) {
        Cursor cursor = null;
        boolean isEmpty = false;
        try {
            cursor = queryCurrencyInfo(context);
            if (cursor != null && cursor.getCount() == 0) {
                isEmpty = true;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "cursor Exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isEmpty;
    }

    /**
     * As in isCurrencyInfoEmpty, a missing cursor or an exception reports the table as not empty.
     */
    public static boolean isCurrencyTranslationEmpty(Context context) {
        Cursor cursor = null;
        boolean isEmpty = false;
        try {
            cursor = queryCurrencyTranslationTable(context);
            if (cursor != null && cursor.getCount() == 0) {
                isEmpty = true;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "cursor Exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isEmpty;
    }

    /**
     * Only the first matching row is read. The result is true only when that row's mcc_code column
     * exists and is non-empty; a null or failing cursor gives false.
     */
    public static boolean hasCurrencyForMcc(Context context, String mccCode) {
        String queriedMccCode = null;
        Uri uri = Uri.parse("content://com.android.calculator2.currency/currency_info");
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            String[] projection = new String[]{"mcc_code"};
            String selection = "mcc_code=" + mccCode;
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, projection, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int idCol = cursor.getColumnIndex("mcc_code");
                    if (idCol >= 0) {
                        queriedMccCode = cursor.getString(idCol);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "cursor Exception:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return !TextUtils.isEmpty(queriedMccCode);
    }

    /**
     * Depends only on connectivity through the application context, not on whether any currency
     * rows are stored.
     */
    public static boolean isCurrencyEnabled() {
        return NetworkUtils.isNetworkAvailable(CalculatorApplication.getContext());
    }

    /**
     * The join condition is carried in the selection, and the language code is the only bound
     * argument; the caller must close the returned cursor.
     */
    public static Cursor queryCurrencyTranslations(Context context, String languageCode) {
        Uri uri = Uri.parse("content://com.android.calculator2.currency/currency_infomulti_table_query");
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{"currency_info.currency_name", "currency_icon_name", "translation"}, "currency_info.currency_name=currency_translation.currency_name AND currency_translation.language_code= ?", new String[]{languageCode}, null);
            return cursor;
        } catch (Exception e) {
            LogUtils.error(TAG, "cursor Exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Same join narrowed to one currency name, with mcc_code added to the projection. Arguments
     * bind as language code, then currency name, and an exception leaves the result null.
     */
    public static Cursor queryCurrencyTranslationsForCode(Context context, String languageCode, String currencyCode) {
        Cursor cursor = null;
        Uri uri = Uri.parse("content://com.android.calculator2.currency/currency_infomulti_table_query");
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        try {
            cursor = contentResolver.query(uri, new String[]{"currency_info.currency_name", "currency_icon_name", "translation", "mcc_code"}, "currency_info.currency_name=currency_translation.currency_name AND currency_translation.language_code= ? AND currency_info.currency_name= ?", new String[]{languageCode, currencyCode}, null);
        } catch (Exception e) {
            LogUtils.error(TAG, "cursor Exception:" + e.getMessage());
        }
        return cursor;
    }

    /**
     * Same join narrowed by MCC instead of currency name; arguments bind as language code, then
     * MCC.
     */
    public static Cursor queryCurrencyTranslationsForMccLanguage(Context context, String languageCode, String mccCode) {
        Cursor cursor = null;
        Uri uri = Uri.parse("content://com.android.calculator2.currency/currency_infomulti_table_query");
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        try {
            cursor = contentResolver.query(uri, new String[]{"currency_info.currency_name", "currency_icon_name", "translation"}, "currency_info.currency_name=currency_translation.currency_name AND currency_translation.language_code= ? AND currency_info.mcc_code= ?", new String[]{languageCode, mccCode}, null);
        } catch (Exception e) {
            LogUtils.error(TAG, "cursor Exception:" + e.getMessage());
        }
        return cursor;
    }

    /**
     * Reads every row with no selection or sort order, so rows come in whatever order the provider
     * returns them.
     */
    public static Cursor queryCurrencyInfo(Context context) {
        Uri currencyInfoUri = CurrencyInfoUri.getUri();
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(currencyInfoUri, new String[]{"mcc_code", "currency_name", "currency_icon_name"}, null, null, null);
        } catch (Exception e) {
            LogUtils.error(TAG, "cursor Exception:" + e.getMessage());
        }
        return cursor;
    }

    public static Cursor queryCurrencyTranslationTable(Context context) {
        Uri currencyTranslationUri = CurrencyTranslationUri.getUri();
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Reads the whole translation table; the caller owns and must close the cursor.
            cursor = contentResolver.query(currencyTranslationUri, new String[]{"currency_name", "language_code", "translation"}, null, null, null);
        } catch (Exception e) {
            LogUtils.error(TAG, "cursor Exception:" + e.getMessage());
        }
        return cursor;
    }

    /**
     * Looks up the rate only in the direction from the first currency to the second; the reverse
     * pair is not tried.
     */
    public static double queryCurrencyRate(Context context, String currencyNameFirst, String currencyNameSecond) {
        // Stays 0.0 when no row matches, the column is absent or an error occurs, so callers
        // cannot tell a missing rate from a zero one.
        double rate = 0.0d;
        Uri uri = CurrencyRateUri.getUri();
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            String where = "currency_name_src= ? AND currency_name_dst= ?";
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, new String[]{"rate"}, where, new String[]{currencyNameFirst, currencyNameSecond}, null);
                // A null cursor makes moveToFirst throw NullPointerException, which the catch
                // logs, and 0.0 is returned.
                if (cursor.moveToFirst()) {
                    int idCol = cursor.getColumnIndex("rate");
                    if (idCol >= 0) {
                        rate = cursor.getDouble(idCol);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "cursor Exception:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return rate;
    }
}
