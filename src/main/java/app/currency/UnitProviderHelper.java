/*
 * Static helpers for the unit-conversion content provider, plus a bulk insert straight into a
 * SQLiteDatabase. Query methods build the provider URI from the table name passed in and return
 * the Cursor for the caller to close, or null when there is no resolver; they do not catch
 * exceptions. hasUnitRate and queryRate manage their own cursor and fall back to false or 0.0 on
 * any error.
 */
package app.currency;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

import app.calculator.util.LogUtils;

public abstract class UnitProviderHelper {
    /**
     * Each row is inserted separately and each return value is ignored, so a failed row does not
     * stop the rest; no transaction is opened here.
     */
    public static void insertAll(SQLiteDatabase database, List<ContentValues> list, String tableName) {
        for (ContentValues contentValues : list) {
            database.insert(tableName, null, contentValues);
        }
    }

    /**
     * The wildcard is placed only in front, so the pattern matches any language_code that ends
     * with the given code; for "zh" the pattern is "%zh".
     */
    public static Cursor queryLengthTranslationsLike(Context context, String languageCode) {
        Uri uri = Uri.parse("content://com.android.calculator2.unit/length_translation");
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            return contentResolver.query(uri, new String[]{"language_code"}, "language_code like ? ", new String[]{"%" + languageCode}, null);
        }
        return null;
    }

    public static Cursor queryLengthTranslations(Context context, String languageCode) {
        Uri uri = Uri.parse("content://com.android.calculator2.unit/length_translation");
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            return contentResolver.query(uri, new String[]{"language_code"}, "language_code= ?", new String[]{languageCode}, null);
        }
        return null;
    }

    /**
     * The URI appends /multi_table_query to the table name, and the selection joins on unit_name
     * with the language code written directly into it inside double quotes, so no arguments are
     * bound.
     */
    public static Cursor queryUnitsWithTranslation(Context context, String table, String translationTable, String languageCode) {
        Uri uri = Uri.parse("content://com.android.calculator2.unit/" + table + "/multi_table_query");
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            return contentResolver.query(uri, new String[]{table+".unit_name", "unit_rate", "translation", "category"}, table+".unit_name=" + translationTable + ".unit_name AND " + translationTable + ".language_code=\"" + languageCode + "\"", null, null);
        }
        return null;
    }

    /**
     * category is bound as its decimal string; for example, 3 becomes "3".
     */
    public static Cursor queryUnitTranslationsByCategory(Context context, String table, int category, String languageCode) {
        Uri uri = Uri.parse("content://com.android.calculator2.unit/" + table);
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            return contentResolver.query(uri, new String[]{"translation"}, "language_code= ?  AND category= ?", new String[]{languageCode, String.valueOf(category)}, null);
        }
        return null;
    }

    /**
     * Returns true once a first matching row exists and the cursor has a unit_rate column; the
     * rate itself is not read, so a row with a null rate still counts.
     */
    public static boolean hasUnitRate(Context context, String table, String unitName) {
        Uri uri = Uri.parse("content://com.android.calculator2.unit/" + table);
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            String[] projection = {"unit_rate"};
            String selection = "unit_name= ?";
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, projection, selection, new String[]{unitName}, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("unit_rate") >= 0) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.info("UnitConvertProviderHelper", "queryUnitRate error");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Returns 0.0 when no row matches, the column is missing or the query fails; failures are
     * logged at info level, not as errors.
     */
    public static double queryRate(Context context, String table, String unitName) {
        Uri uri = Uri.parse("content://com.android.calculator2.unit/" + table);
        ContentResolver contentResolver = context.getContentResolver();
        double unitRate = 0.0d;
        if (contentResolver != null) {
            String[] projection = {"unit_rate"};
            String selection = "unit_name= ?";
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, projection, selection, new String[]{unitName}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int idCol = cursor.getColumnIndex("unit_rate");
                    if (idCol >= 0) {
                        unitRate = cursor.getDouble(idCol);
                    }
                }
            } catch (Exception e) {
                LogUtils.info("UnitConvertProviderHelper", "queryUnitRate error");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return unitRate;
    }

    /**
     * Binds the language code, then the unit name; the caller must close the cursor.
     */
    public static Cursor queryTranslation(Context context, String table, String languageCode, String unitName) {
        Uri uri = Uri.parse("content://com.android.calculator2.unit/" + table);
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            return contentResolver.query(uri, new String[]{"translation"}, "language_code= ? AND unit_name= ?", new String[]{languageCode, unitName}, null);
        }
        return null;
    }
}
