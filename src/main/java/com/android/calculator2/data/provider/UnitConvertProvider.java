/*
 * Serves unit-conversion data from SQLite through a content provider: one category_translation
 * table plus, for each of eight unit kinds (length, area, volume, speed, weight, power, pressure,
 * temperature), a rate table and a translation table. The static UriMatcher numbers URIs code 1
 * for categories, then three per kind: rate, translation and a rate/multi_table_query join. query
 * maps codes 1 to 10 itself and hands the rest to setQueryTables, while insert, update and delete
 * accept only single-table codes and log anything else. applyBatch runs a list of operations in
 * one transaction on the shared database field, and UnitConvertDatabaseHelper creates the schema
 * and refills it from prebuilt data on creation and on a version change.
 */
package com.android.calculator2.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.dataload.DataLoadEngine;
import app.calculator.util.LogUtils;
import app.calculator.util.PrebuiltDataLoader;

import java.util.ArrayList;

public class UnitConvertProvider extends ContentProvider {

    /**
     * Opened once in onCreate and shared by query, insert, update, delete and applyBatch, so batch
     * operations run on the same connection as their transaction.
     */
    public SQLiteDatabase database;
    public UnitConvertDatabaseHelper dbHelper;
    /**
     * Static, so one matcher serves every instance; it is filled once in the static block below
     * and only read afterwards.
     */
    public static UriMatcher uriMatcher;

    static {
        // For the k-th unit kind the codes are 3k-1 for the rate table, 3k for the translation
        // table and 3k+1 for the join; speed is the fourth kind, giving 11, 12 and 13.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.android.calculator2.unit",
                "category_translation", 1);
        uriMatcher.addURI("com.android.calculator2.unit",
                "length_rate", 2);
        uriMatcher.addURI("com.android.calculator2.unit",
                "length_translation", 3);
        // Join codes are read-only: insert, update and delete have no case for 4, 7, 10, 13, 16,
        // 19, 22 or 25 and fall to their logging default.
        uriMatcher.addURI("com.android.calculator2.unit",
                "length_rate/multi_table_query",
                4);
        uriMatcher.addURI("com.android.calculator2.unit",
                "area_rate", 5);
        uriMatcher.addURI("com.android.calculator2.unit",
                "area_translation", 6);
        uriMatcher.addURI("com.android.calculator2.unit",
                "area_rate/multi_table_query",
                7);
        uriMatcher.addURI("com.android.calculator2.unit",
                "volume_rate", 8);
        uriMatcher.addURI("com.android.calculator2.unit",
                "volume_translation", 9);
        uriMatcher.addURI("com.android.calculator2.unit",
                "volume_rate/multi_table_query",
                10);
        uriMatcher.addURI("com.android.calculator2.unit",
                "speed_rate", 11);
        uriMatcher.addURI("com.android.calculator2.unit",
                "speed_translation", 12);
        uriMatcher.addURI("com.android.calculator2.unit",
                "speed_rate/multi_table_query",
                13);
        uriMatcher.addURI("com.android.calculator2.unit",
                "weight_rate", 14);
        uriMatcher.addURI("com.android.calculator2.unit",
                "weight_translation", 15);
        uriMatcher.addURI("com.android.calculator2.unit",
                "weight_rate/multi_table_query",
                16);
        uriMatcher.addURI("com.android.calculator2.unit",
                "power_rate", 17);
        uriMatcher.addURI("com.android.calculator2.unit",
                "power_translation", 18);
        uriMatcher.addURI("com.android.calculator2.unit",
                "power_rate/multi_table_query",
                19);
        uriMatcher.addURI("com.android.calculator2.unit",
                "pressure_rate", 20);
        uriMatcher.addURI("com.android.calculator2.unit",
                "pressure_translation", 21);
        uriMatcher.addURI("com.android.calculator2.unit",
                "pressure_rate/multi_table_query",
                22);
        uriMatcher.addURI("com.android.calculator2.unit",
                "temperature_rate", 23);
        uriMatcher.addURI("com.android.calculator2.unit",
                "temperature_translation", 24);
        uriMatcher.addURI("com.android.calculator2.unit",
                "temperature_rate/multi_table_query",
                25);
    }

    /**
     * Completes query for codes 11 to 25 by setting the table list on the given builder and
     * returning that same builder. For an unknown code, including NO_MATCH (-1), it logs and
     * returns the builder with no table set.
     */
    public final SQLiteQueryBuilder setQueryTables(SQLiteQueryBuilder queryBuilder, int code, Uri uri) {
        switch (code) {
            case 11:
                queryBuilder.setTables("speed_rate");
                break;
            case 12:
                queryBuilder.setTables("speed_translation");
                break;
            case 13:
                // A comma-separated table list makes SQLite form a cross join of every rate row
                // with every translation row, so the caller's selection must supply the join
                // condition, such as equating the unit_name columns; distinct then collapses
                // identical result rows.
                queryBuilder.setTables("speed_rate, speed_translation");
                queryBuilder.setDistinct(true);
                break;
            case 14:
                queryBuilder.setTables("weight_rate");
                break;
            case 15:
                queryBuilder.setTables("weight_translation");
                break;
            case 16:
                queryBuilder.setTables("weight_rate, weight_translation");
                queryBuilder.setDistinct(true);
                break;
            case 17:
                queryBuilder.setTables("power_rate");
                break;
            case 18:
                queryBuilder.setTables("power_translation");
                break;
            case 19:
                queryBuilder.setTables("power_rate, power_translation");
                queryBuilder.setDistinct(true);
                break;
            case 20:
                queryBuilder.setTables("pressure_rate");
                break;
            case 21:
                queryBuilder.setTables("pressure_translation");
                break;
            case 22:
                queryBuilder.setTables("pressure_rate, pressure_translation");
                queryBuilder.setDistinct(true);
                break;
            case 23:
                queryBuilder.setTables("temperature_rate");
                break;
            case 24:
                queryBuilder.setTables("temperature_translation");
                break;
            case 25:
                // There is no space after the comma here; SQLite accepts the table list either
                // way.
                queryBuilder.setTables("temperature_rate,temperature_translation");
                queryBuilder.setDistinct(true);
                break;
            default:
                LogUtils.info("UnitConvertProvider", "query" + uri + " failed");
                break;
        }
        return queryBuilder;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new UnitConvertDatabaseHelper(getContext());
        // Opening here runs UnitConvertDatabaseHelper.onCreate, which loads the prebuilt data, the
        // first time the database file is created, or onUpgrade or onDowngrade when an existing
        // file is at a version other than 5.
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor retCursor;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // NO_MATCH is -1, which reaches the default branch and is handled inside setQueryTables.
        int code = uriMatcher.match(uri);
        switch (code) {
            case 1:
                queryBuilder.setTables("category_translation");
                break;
            case 2:
                queryBuilder.setTables("length_rate");
                break;
            case 3:
                queryBuilder.setTables("length_translation");
                // Unlike the other translation codes, length_translation also gets DISTINCT, so
                // duplicate translation rows collapse into one.
                queryBuilder.setDistinct(true);
                break;
            case 4:
                queryBuilder.setTables("length_rate, length_translation");
                queryBuilder.setDistinct(true);
                break;
            case 5:
                queryBuilder.setTables("area_rate");
                break;
            case 6:
                queryBuilder.setTables("area_translation");
                break;
            case 7:
                queryBuilder.setTables("area_rate, area_translation");
                queryBuilder.setDistinct(true);
                break;
            case 8:
                queryBuilder.setTables("volume_rate");
                break;
            case 9:
                queryBuilder.setTables("volume_translation");
                break;
            case 10:
                queryBuilder.setTables("volume_rate, volume_translation");
                queryBuilder.setDistinct(true);
                break;
            default:
                // setQueryTables returns the builder it was given, so this reassignment keeps the
                // same object.
                queryBuilder = setQueryTables(queryBuilder, code, uri);
                break;
        }
        // groupBy and having are always null; projection, selection, selectionArgs and sortOrder
        // pass through unchanged, and no notification URI is set on the returned cursor.
        retCursor = queryBuilder.query(database, projection,
                selection, selectionArgs, null, null, sortOrder);
        // A null cursor is only logged and is still returned to the caller.
        if (retCursor == null) {
            LogUtils.error("UnitConvertProvider", "query failed");
        }
        return retCursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts pass null as the null-column hack, so a null or empty ContentValues makes
        // SQLiteDatabase.insert return -1 instead of adding a row.
        switch (uriMatcher.match(uri)) {
            case 1:
                database.insert("category_translation", null, values);
                break;
            case 2:
                database.insert("length_rate", null, values);
                break;
            case 3:
                database.insert("length_translation", null, values);
                break;
            case 5:
                database.insert("area_rate", null, values);
                break;
            case 6:
                database.insert("area_translation", null, values);
                break;
            case 8:
                database.insert("volume_rate", null, values);
                break;
            case 9:
                database.insert("volume_translation", null, values);
                break;
            case 11:
                database.insert("speed_rate", null, values);
                break;
            case 12:
                database.insert("speed_translation", null, values);
                break;
            case 14:
                database.insert("weight_rate", null, values);
                break;
            case 15:
                database.insert("weight_translation", null, values);
                break;
            case 17:
                database.insert("power_rate", null, values);
                break;
            case 18:
                database.insert("power_translation", null, values);
                break;
            case 20:
                database.insert("pressure_rate", null, values);
                break;
            case 21:
                database.insert("pressure_translation", null, values);
                break;
            case 23:
                database.insert("temperature_rate", null, values);
                break;
            case 24:
                database.insert("temperature_translation", null, values);
                break;
            default:
                LogUtils.info("UnitConvertProvider", "insert" + uri + " failed");
                break;
        }
        // The row id from insert is discarded; the request URI comes back unchanged whether or not
        // a row was added or the URI matched.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Starts at 0, so unmatched URIs, including the join codes, report no rows changed.
        int rowsAffected = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                // As with SQLiteDatabase.update generally, a null selection updates every row of
                // the table.
                rowsAffected = database.update("category_translation",
                        values, selection, selectionArgs);
                break;
            case 2:
                rowsAffected = database.update("length_rate",
                        values, selection, selectionArgs);
                break;
            case 3:
                rowsAffected = database.update("length_translation",
                        values, selection, selectionArgs);
                break;
            case 5:
                rowsAffected = database.update("area_rate",
                        values, selection, selectionArgs);
                break;
            case 6:
                rowsAffected = database.update("area_translation",
                        values, selection, selectionArgs);
                break;
            case 8:
                rowsAffected = database.update("volume_rate",
                        values, selection, selectionArgs);
                break;
            case 9:
                rowsAffected = database.update("volume_translation",
                        values, selection, selectionArgs);
                break;
            case 11:
                rowsAffected = database.update("speed_rate",
                        values, selection, selectionArgs);
                break;
            case 12:
                rowsAffected = database.update("speed_translation",
                        values, selection, selectionArgs);
                break;
            case 14:
                rowsAffected = database.update("weight_rate",
                        values, selection, selectionArgs);
                break;
            case 15:
                rowsAffected = database.update("weight_translation",
                        values, selection, selectionArgs);
                break;
            case 17:
                rowsAffected = database.update("power_rate",
                        values, selection, selectionArgs);
                break;
            case 18:
                rowsAffected = database.update("power_translation",
                        values, selection, selectionArgs);
                break;
            case 20:
                rowsAffected = database.update("pressure_rate",
                        values, selection, selectionArgs);
                break;
            case 21:
                rowsAffected = database.update("pressure_translation",
                        values, selection, selectionArgs);
                break;
            case 23:
                rowsAffected = database.update("temperature_rate",
                        values, selection, selectionArgs);
                break;
            case 24:
                rowsAffected = database.update("temperature_translation",
                        values, selection, selectionArgs);
                break;
            default:
                LogUtils.info("UnitConvertProvider", "update" + uri + " failed");
                break;
        }
        return rowsAffected;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Starts at 0, so unmatched URIs, including the join codes, report no rows deleted.
        int rowsDeleted = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection makes SQLiteDatabase.delete remove every row of the table and
                // still return the count.
                rowsDeleted = database.delete("category_translation",
                        selection, selectionArgs);
                break;
            case 2:
                rowsDeleted = database.delete("length_rate",
                        selection, selectionArgs);
                break;
            case 3:
                rowsDeleted = database.delete("length_translation",
                        selection, selectionArgs);
                break;
            case 5:
                rowsDeleted = database.delete("area_rate",
                        selection, selectionArgs);
                break;
            case 6:
                rowsDeleted = database.delete("area_translation",
                        selection, selectionArgs);
                break;
            case 8:
                rowsDeleted = database.delete("volume_rate",
                        selection, selectionArgs);
                break;
            case 9:
                rowsDeleted = database.delete("volume_translation",
                        selection, selectionArgs);
                break;
            case 11:
                rowsDeleted = database.delete("speed_rate",
                        selection, selectionArgs);
                break;
            case 12:
                rowsDeleted = database.delete("speed_translation",
                        selection, selectionArgs);
                break;
            case 14:
                rowsDeleted = database.delete("weight_rate",
                        selection, selectionArgs);
                break;
            case 15:
                rowsDeleted = database.delete("weight_translation",
                        selection, selectionArgs);
                break;
            case 17:
                rowsDeleted = database.delete("power_rate",
                        selection, selectionArgs);
                break;
            case 18:
                rowsDeleted = database.delete("power_translation",
                        selection, selectionArgs);
                break;
            case 20:
                rowsDeleted = database.delete("pressure_rate",
                        selection, selectionArgs);
                break;
            case 21:
                rowsDeleted = database.delete("pressure_translation",
                        selection, selectionArgs);
                break;
            case 23:
                rowsDeleted = database.delete("temperature_rate",
                        selection, selectionArgs);
                break;
            case 24:
                rowsDeleted = database.delete("temperature_translation",
                        selection, selectionArgs);
                break;
            default:
                LogUtils.info("UnitConvertProvider", "insert" + uri + " failed");
                break;
        }
        return rowsDeleted;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Returns null rather than throwing when no database has been opened.
        if (database == null) return null;
        ContentProviderResult[] results;
        try {
            // Each operation applied below joins this one transaction, because insert, update and
            // delete all write through the same database field.
            database.beginTransaction();
            // The size is read once; an empty list commits an empty transaction and returns a
            // zero-length array.
            int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing results and i lets an operation resolve back-references to the results
                // of earlier operations in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only if every apply returned; if one throws, endTransaction in finally rolls
            // back all earlier operations and the exception propagates to the caller.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return results;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public static final class UnitConvertDatabaseHelper extends SQLiteOpenHelper {
        /**
         * Kept for initData, which runs inside SQLiteOpenHelper callbacks that receive only the
         * database.
         */
        public Context context;

        public UnitConvertDatabaseHelper(Context context) {
            // Version 5: an existing database at a lower or higher version triggers onUpgrade or
            // onDowngrade on open, and each of these clears and reloads the data.
            super(context, "unit_convert.db",
                    null, 5);
            this.context = context;
        }

        /**
         * Creates category_translation, then the eight rate tables through createRateTables, then
         * the eight translation tables. All statements share one try, so an SQLException at any
         * step is logged and the remaining tables are not created; the exception does not reach
         * onCreate, which still calls initData.
         */
        public final void createTranslationTables(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE category_translation(category INTEGER , language_code CHAR , translation CHAR  );");
                createRateTables(db);
                db.execSQL("CREATE TABLE length_translation(unit_name CHAR,language_code CHAR, translation CHAR );");
                db.execSQL("CREATE TABLE area_translation(unit_name CHAR,language_code CHAR, translation CHAR );");
                db.execSQL("CREATE TABLE volume_translation(unit_name CHAR,language_code CHAR, translation CHAR );");
                db.execSQL("CREATE TABLE speed_translation(unit_name CHAR,language_code CHAR, translation CHAR );");
                db.execSQL("CREATE TABLE weight_translation(unit_name CHAR,language_code CHAR, translation CHAR );");
                db.execSQL("CREATE TABLE power_translation(unit_name CHAR,language_code CHAR, translation CHAR );");
                db.execSQL("CREATE TABLE pressure_translation(unit_name CHAR,language_code CHAR, translation CHAR );");
                db.execSQL("CREATE TABLE temperature_translation(unit_name CHAR, language_code CHAR, translation CHAR );");
            } catch (SQLException e) {
                LogUtils.info("UnitConvertDatabaseHelper", "create table failed");
            }
        }

        public final void createRateTables(SQLiteDatabase db) {
            // UNIQUE on unit_name makes SQLite reject a second row with the same unit name in one
            // rate table; the translation tables have no such constraint, so a unit name may
            // appear in several rows there, for example once per language_code.
            db.execSQL("CREATE TABLE length_rate(unit_name CHAR UNIQUE, unit_rate DOUBLE, category INTEGER );");
            db.execSQL("CREATE TABLE area_rate(unit_name CHAR UNIQUE, unit_rate DOUBLE, category INTEGER );");
            db.execSQL("CREATE TABLE volume_rate(unit_name CHAR UNIQUE, unit_rate DOUBLE, category INTEGER );");
            db.execSQL("CREATE TABLE speed_rate(unit_name CHAR UNIQUE, unit_rate DOUBLE, category INTEGER );");
            db.execSQL("CREATE TABLE weight_rate(unit_name CHAR UNIQUE, unit_rate DOUBLE, category INTEGER );");
            db.execSQL("CREATE TABLE power_rate(unit_name CHAR UNIQUE, unit_rate DOUBLE, category INTEGER );");
            db.execSQL("CREATE TABLE pressure_rate(unit_name CHAR UNIQUE, unit_rate DOUBLE, category INTEGER );");
            db.execSQL("CREATE TABLE temperature_rate(unit_name CHAR UNIQUE, unit_rate DOUBLE, category INTEGER );");
        }

        /**
         * Empties all seventeen tables (eight rate, eight translation and category_translation)
         * but keeps their definitions, so a version change reloads data into the existing schema
         * without recreating it.
         */
        public final void clearTables(SQLiteDatabase db) {
            db.execSQL("DELETE FROM length_rate");
            db.execSQL("DELETE FROM area_rate");
            db.execSQL("DELETE FROM volume_rate");
            db.execSQL("DELETE FROM speed_rate");
            db.execSQL("DELETE FROM weight_rate");
            db.execSQL("DELETE FROM power_rate");
            db.execSQL("DELETE FROM pressure_rate");
            db.execSQL("DELETE FROM temperature_rate");
            db.execSQL("DELETE FROM length_translation");
            db.execSQL("DELETE FROM area_translation");
            db.execSQL("DELETE FROM volume_translation");
            db.execSQL("DELETE FROM speed_translation");
            db.execSQL("DELETE FROM weight_translation");
            db.execSQL("DELETE FROM power_translation");
            db.execSQL("DELETE FROM pressure_translation");
            db.execSQL("DELETE FROM temperature_translation");
            db.execSQL("DELETE FROM category_translation");
        }

        public final void initData(SQLiteDatabase db, Context context) {
            // Population runs first, so saveUnitUpdateTime is called only after populateDatabase
            // returns without throwing; both receive the helper's stored context.
            PrebuiltDataLoader.populateDatabase(context, db);
            DataLoadEngine.saveUnitUpdateTime(context);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The tables must exist before initData fills them.
            createTranslationTables(db);
            initData(db, context);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this
            // guard holds on that path; clearing and reloading replaces any rows written earlier
            // through insert or update.
            if (newVersion > oldVersion) {
                clearTables(db);
                initData(db, context);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Mirrors onUpgrade for a database stored at a version above 5: the same clear and
            // reload, with no schema change.
            if (newVersion < oldVersion) {
                clearTables(db);
                initData(db, context);
            }
        }
    }
}
