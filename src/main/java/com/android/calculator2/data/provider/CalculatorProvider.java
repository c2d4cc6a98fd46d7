/*
 * Stores calculation history in one SQLite table, calcinfotable, with an integer _id key and a
 * text calcinfo column, and exposes it through a content provider. Content URIs match code 1 for
 * the whole table or code 2 for one row addressed by a numeric id. query builds its table and id
 * filter with SQLiteQueryBuilder, insert adds rows only through the table URI, and delete removes
 * filtered rows or a single row and then notifies observers. The nested DatabaseHelper creates the
 * table and rebuilds it empty whenever an existing database is at a version other than 1.
 */
package com.android.calculator2.data.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.calculator.util.LogUtils;

public class CalculatorProvider extends ContentProvider {

    public static final UriMatcher uriMatcher;

    public SQLiteOpenHelper dbHelper;
    public SQLiteDatabase database;

    static {
        // The "/#" pattern matches only a numeric segment, so "calcinfotable/5" yields code 2
        // while "calcinfotable/abc" yields NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.android.calculator2.calculator",
                "calcinfotable", 1);
        uriMatcher.addURI("com.android.calculator2.calculator",
                "calcinfotable" + "/#",
                2);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        // Opening the writable database here runs DatabaseHelper.onCreate or onUpgrade at provider
        // start; delete writes through this field rather than asking the helper again.
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (dbHelper == null || uriMatcher == null) return null;
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case 1:
                sqLiteQueryBuilder.setTables("calcinfotable");
                break;
            case 2:
                sqLiteQueryBuilder.setTables("calcinfotable");
                // The path segments of "calcinfotable/5" are ["calcinfotable", "5"], so get(1) is
                // the id and the query gets "_id=5" ANDed with any caller selection.
                sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        cursor = sqLiteQueryBuilder.query(dbHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI so that the notifyChange in delete can prompt
        // holders of this cursor to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (dbHelper == null || uriMatcher == null) return null;
        ContentValues contentValues = (values != null) ? values : new ContentValues();
        SQLiteDatabase localDatabase = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // Passing calcinfo as the null-column hack lets an empty ContentValues insert a
                // row with calcinfo set to NULL instead of failing.
                localDatabase.insert("calcinfotable",
                        "calcinfo", contentValues);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The new row id from insert is not returned; callers get back the URI they passed in.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns -1 rather than 0 when the helper is missing, which lets callers tell that case
        // apart from no matching rows.
        if (dbHelper == null || uriMatcher == null) return -1;
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = database.delete("calcinfotable",
                        selection, selectionArgs);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);
                // For id 5 and selection "calcinfo LIKE ?" the clause becomes "_id=5 AND (calcinfo
                // LIKE ?)"; the parentheses keep an OR inside the caller's selection from escaping
                // the id filter.
                String where = TextUtils.isEmpty(selection) ? BaseColumns._ID + "=" + id :
                        BaseColumns._ID + "=" + id + " AND (" + selection + ")";
                count = database.delete("calcinfotable", where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from uri: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, "calculator_history.db",
                    null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE " + "calcinfotable" + "("
                        + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                        + "calcinfo" + " TEXT"
                        + ");"
                );
            } catch (SQLException e) {
                LogUtils.error("CalculatorProvider", "SQLException: " + e.getMessage());
                // Rethrowing makes opening the database fail instead of carrying on without the
                // table.
                throw e;
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping and recreating discards every stored history row whenever the version
            // changes, in either direction.
            db.execSQL("DROP TABLE IF EXISTS " + "calcinfotable");
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + "calcinfotable");
            onCreate(db);
        }
    }
}
