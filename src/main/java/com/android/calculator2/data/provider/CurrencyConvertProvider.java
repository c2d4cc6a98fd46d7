/*
 * Serves currency and unit-conversion data through an Android ContentProvider in two ways: plain
 * table access to a local currency database, and query-only paths that compute a conversion result
 * for other apps and for a card. Each request is matched by the static UriMatcher and checked by
 * checkAccess. Table paths then become SQLiteQueryBuilder or SQLiteDatabase calls. Computed paths
 * pass through validateRequest or validateCardArgs, read local rates or translation tables, and
 * can fall back to a blocking network request whose response is saved before it is used. Every
 * computed answer travels as a Bundle with "code", "action" and "result" keys set as cursor extras
 * by the build*Cursor helpers. onCreate must run first, because it opens both databases and fills
 * the three lookup maps that validation and unit queries read.
 */
package com.android.calculator2.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import app.network.RequestConfig;
import app.network.DataSource;

import app.dataload.DataLoadEngine;
import app.dataload.DataLoadListener;
import app.dataload.DataLoadListenerAdapter;
import app.dataload.DataRequest;
import app.dataload.LoadError;
import app.dataload.RawResponse;
import app.dataload.UpdateDataUtils;

import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.data.bean.CardBean;
import com.android.calculator2.data.bean.CardSaveDataBean;
import com.android.calculator2.network.protocol.CurrencyRate;
import com.android.calculator2.network.protocol.CurrencyRateResponse;
import com.android.calculator2.network.protocol.Result;
import com.android.calculator2.network.protocol.ResultEnum;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.CardUtils;
import app.calculator.util.CurrencyQuery;
import app.calculator.util.DecimalSeparator;
import app.calculator.util.FeatureFlags;
import app.calculator.util.LogUtils;
import app.calculator.util.PreferenceUtils;
import util.ResultCode;
import app.calculator.util.StatisticsUtils;

import app.currency.CurrencyProviderHelper;

/**
 * All requests share the instance state set up in onCreate: two writable databases, a package
 * manager and three string maps. Binder threads may call query concurrently, and after onCreate
 * the maps are only read, never written.
 */
public class CurrencyConvertProvider extends ContentProvider {

    /**
     * Raising CURRENCY_DATABASE_VERSION makes CurrencyDbHelper drop and recreate all three tables
     * on the next open, discarding their rows.
     */
    private static final String CURRENCY_DATABASE_NAME = "currency_convert.db";
    private static final int CURRENCY_DATABASE_VERSION = 1;
    private static final String TABLE_NAME_CURRENCY_INFO = "currency_info";
    private static final String TABLE_NAME_CURRENCY_RATE = "currency_rate";
    private static final String TABLE_NAME_CURRENCY_TRANSLATION = "currency_translation";

    /**
     * Every path below is matched under this authority, so it has to equal the authority the
     * provider is registered with.
     */
    private static final String AUTHORITY = "com.android.calculator2.currency";
    private static final String CURRENCY_INFO_CONTENT_URI_PATH = "currency_info";
    /**
     * The names cross over: this path is matched to CURRENCY_TRANSLATION_INFO, the joined
     * info-plus-translation query, while the "currency_translation" path is matched to
     * CURRENCY_CON_INFO.
     */
    private static final String CURRENCY_INFOMULTI_TABLE_QUERY = "currency_infomulti_table_query";
    private static final String CURRENCY_RATE_CONTENT_URI_PATH = "currency_rate";
    private static final String CURRENCY_TRANSLATION_CONTENT_URI_PATH = "currency_translation";
    private static final String SELECT_COUNTRY_PATH = "select_country";
    /**
     * Path strings are compared literally by the UriMatcher, so callers must send them with
     * exactly this spelling.
     */
    private static final String OTHER_APP_QUERY_CURRENCY = "other_app_query_curency";
    private static final String OTHER_APP_QUERY_UNIT = "other_app_query_unit";
    private static final String CARD_QUERY_CURRENCY_DEFAULT = "card_query_currency_default";
    private static final String CARD_QUERY_CURRENCY_CLICK_EVENT = "card_query_currency_click_event";

    /**
     * These are the match codes returned by uriMatcher.match. The card codes 0x08 and 0x0A equal
     * the literals 8 and 10 that the card queries pass to validateCardArgs to pick which argument
     * rules apply.
     */
    private static final int CURRENCY_INFO = 0x01;
    private static final int CURRENCY_TRANSLATION_INFO = 0x02;
    private static final int CURRENCY_RATE_INFO = 0x03;
    private static final int CURRENCY_CON_INFO = 0x04;
    private static final int TABLE_SELECT_COUNTRY_INFO = 0x05;
    private static final int OTHER_APP_QUERY_CURRENCY_INFO = 0x06;
    private static final int OTHER_APP_QUERY_UNIT_INFO = 0x07;
    private static final int CARD_QUERY_CURRENCY_VALUE = 0x08;
    private static final int CARD_QUERY_CURRENCY_CLICK_EVENT_INFO = 0x0A;

    /**
     * Built once in the static block and shared by every instance. Any URI not registered there
     * matches UriMatcher.NO_MATCH and lands in the default branch of each CRUD method.
     */
    public static UriMatcher uriMatcher;

    /**
     * Static final, so it is computed once when the class loads and is not refreshed afterwards.
     * queryUnitRate keeps using this value even if the device language changes later.
     */
    public static final String defaultLanguageCode = getDefaultLanguageCode();

    /**
     * Opened writable in onCreate. insert, update, delete, the table paths of query, and
     * applyBatch's transaction all use it.
     */
    public SQLiteDatabase currencyDatabase;
    public CurrencyDbHelper currencyDbHelper;

    /**
     * Holds the per-type unit rate and translation tables. It is read only by queryUnitTranslation
     * and queryUnitRateValue.
     */
    public SQLiteDatabase unitDatabase;
    public UnitConvertProvider.UnitConvertDatabaseHelper unitDbHelper;
    /**
     * Cached in onCreate. getCallingPackageName fetches it again if it is still null.
     */
    public PackageManager packageManager;
    /**
     * Maps a rate table name such as "volume_rate" to the action string placed under "action" in
     * result extras.
     */
    public Map tableActions = new HashMap();
    /**
     * Maps the unit type code in selectionArgs[2] ("1" to "8") to its rate table name in
     * unitDatabase.
     */
    public Map unitTypeToTable = new HashMap();
    /**
     * Maps the same type codes to the matching translation table. For example, "3" resolves to
     * "volume_translation".
     */
    public Map unitTypeToTranslationTable = new HashMap();

    /**
     * Returns "zh_CN" when CalculatorUtils yields null or an empty code. Otherwise the device
     * language code is returned unchanged.
     */
    public static String getDefaultLanguageCode() {
        String languageCode = CalculatorUtils.getLanguageCode(CalculatorApplication.getContext());
        if (!TextUtils.isEmpty(languageCode)) {
            return languageCode;
        }
        return "zh_CN";
    }

    static {
        // With NO_MATCH as the root code, an unknown path makes match return -1.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(AUTHORITY, CURRENCY_INFO_CONTENT_URI_PATH, CURRENCY_INFO);

        // The multi-table path is registered here under CURRENCY_TRANSLATION_INFO, and the
        // translation path follows under CURRENCY_CON_INFO.
        uriMatcher.addURI(AUTHORITY, CURRENCY_INFOMULTI_TABLE_QUERY, CURRENCY_TRANSLATION_INFO);

        uriMatcher.addURI(AUTHORITY, CURRENCY_RATE_CONTENT_URI_PATH, CURRENCY_RATE_INFO);

        uriMatcher.addURI(AUTHORITY, CURRENCY_TRANSLATION_CONTENT_URI_PATH, CURRENCY_CON_INFO);

        uriMatcher.addURI(AUTHORITY, SELECT_COUNTRY_PATH, TABLE_SELECT_COUNTRY_INFO);

        uriMatcher.addURI(AUTHORITY, OTHER_APP_QUERY_CURRENCY, OTHER_APP_QUERY_CURRENCY_INFO);

        uriMatcher.addURI(AUTHORITY, OTHER_APP_QUERY_UNIT, OTHER_APP_QUERY_UNIT_INFO);

        uriMatcher.addURI(AUTHORITY, OTHER_APP_QUERY_CURRENCY, OTHER_APP_QUERY_CURRENCY_INFO);

        // The two card paths are served only by query. insert, update and delete have no case for
        // them and just log.
        uriMatcher.addURI(AUTHORITY, CARD_QUERY_CURRENCY_DEFAULT, CARD_QUERY_CURRENCY_VALUE);

        uriMatcher.addURI(AUTHORITY, CARD_QUERY_CURRENCY_CLICK_EVENT, CARD_QUERY_CURRENCY_CLICK_EVENT_INFO);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Writes use checkAccess(false): only a caller holding one of the two component
        // permissions, or this app's own package, gets through. Everyone else receives null.
        if (!checkAccess(false)) {
            return null;
        }
        switch (uriMatcher.match(uri)) {
            case CURRENCY_INFO: {

                // SQLiteDatabase.insert returns -1 instead of throwing when a constraint fails.
                // For example, a second row with an existing mcc_code is rejected by the UNIQUE
                // column, and the result is not checked here.
                currencyDatabase.insert(TABLE_NAME_CURRENCY_INFO, null, contentValues);
                break;
            }
            case CURRENCY_RATE_INFO: {

                currencyDatabase.insert(TABLE_NAME_CURRENCY_RATE, null, contentValues);
                break;
            }
            case CURRENCY_CON_INFO: {

                currencyDatabase.insert(TABLE_NAME_CURRENCY_TRANSLATION, null, contentValues);
                break;
            }
            default:
                LogUtils.info("CurrencyConvertProvider", "insert" + uri + " failed");
                break;
        }
        // The request Uri is returned as it came in, with no row id appended, whichever branch
        // ran.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                    String[] selectionArgs) {
        // Access is checked as in insert. A rejected caller sees 0 rows changed.
        if (!checkAccess(false)) {
            return 0;
        }
        int updateResult = 0;

        switch (uriMatcher.match(uri)) {
            case CURRENCY_INFO: {

                updateResult = currencyDatabase.update(TABLE_NAME_CURRENCY_INFO, contentValues, selection, selectionArgs);
                break;
            }
            case CURRENCY_RATE_INFO: {

                updateResult = currencyDatabase.update(TABLE_NAME_CURRENCY_RATE, contentValues, selection, selectionArgs);
                // For the rate table, update behaves as an upsert: when no row matches the
                // selection, the values are inserted as a new row.
                if (updateResult == 0) {

                    // The rate table declares no unique or primary-key column, so CONFLICT_REPLACE
                    // never finds a conflict here, and the call simply adds the row.
                    long status = currencyDatabase.insertWithOnConflict(
                            TABLE_NAME_CURRENCY_RATE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    LogUtils.debug("CurrencyConvertProvider", "update: insert the rate data is : "
                            + contentValues.getAsDouble("rate") + "  data: " + status);
                }
                break;
            }
            case CURRENCY_CON_INFO: {

                updateResult = currencyDatabase.update(TABLE_NAME_CURRENCY_TRANSLATION, contentValues, selection, selectionArgs);
                break;
            }
            default:
                LogUtils.info("CurrencyConvertProvider", "update" + uri + " failed");
                break;
        }

        return updateResult;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Access is checked as in insert. A null selection deletes every row of the matched table,
        // as SQLiteDatabase.delete does.
        if (!checkAccess(false)) {
            return 0;
        }
        int updateResult = 0;

        switch (uriMatcher.match(uri)) {
            case CURRENCY_INFO: {

                updateResult = currencyDatabase.delete(TABLE_NAME_CURRENCY_INFO, selection, selectionArgs);
                break;
            }
            case CURRENCY_RATE_INFO: {

                updateResult = currencyDatabase.delete(TABLE_NAME_CURRENCY_RATE, selection, selectionArgs);
                break;
            }
            case CURRENCY_CON_INFO: {

                updateResult = currencyDatabase.delete(TABLE_NAME_CURRENCY_TRANSLATION, selection, selectionArgs);
                break;
            }
            default:
                LogUtils.info("CurrencyConvertProvider", "delete" + uri + " failed");
                break;
        }

        return updateResult;
    }

    @Override
    public boolean onCreate() {
        // Both helpers are created before either database is opened. The unit helper belongs to
        // UnitConvertProvider, so this provider reads the same unit database file.
        currencyDbHelper = new CurrencyDbHelper(getContext());
        unitDbHelper = new UnitConvertProvider.UnitConvertDatabaseHelper(getContext());

        // The first getWritableDatabase call creates or migrates the file, which runs
        // CurrencyDbHelper.onCreate or onUpgrade at this point.
        currencyDatabase = currencyDbHelper.getWritableDatabase();
        unitDatabase = unitDbHelper.getWritableDatabase();
        packageManager = getContext().getPackageManager();
        // The lookup maps must be filled before any query runs, because validateRequest and
        // queryUnitRate read them.
        initTableMappings();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                    String sortOrder) {
        // Reads use checkAccess(true). Besides callers with permission and this app itself,
        // signature-approved third-party apps may also query.
        if (!checkAccess(true)) {
            return null;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case CURRENCY_INFO: {

                builder.setTables(TABLE_NAME_CURRENCY_INFO);

                // Distinct removes duplicate rows, which matters when selection matches several
                // identical rows.
                builder.setDistinct(true);
                break;
            }
            case CURRENCY_TRANSLATION_INFO: {

                // The comma-joined tables form a cross join. The caller's selection must supply
                // the join condition, for example matching currency_name across both tables, or
                // every info row pairs with every translation row.
                builder.setTables(TABLE_NAME_CURRENCY_INFO + ", " + TABLE_NAME_CURRENCY_TRANSLATION);

                builder.setDistinct(true);
                break;
            }
            case CURRENCY_RATE_INFO: {

                // Not distinct: several rows for the same currency pair can be stored, and all of
                // them are returned.
                builder.setTables(TABLE_NAME_CURRENCY_RATE);
                break;
            }
            case CURRENCY_CON_INFO: {

                builder.setTables(TABLE_NAME_CURRENCY_TRANSLATION);
                break;
            }
            // The cases from here on build their own cursors and return directly. projection,
            // selection and sortOrder are ignored, and only selectionArgs is used.
            case TABLE_SELECT_COUNTRY_INFO: {
                return this.querySavedCurrencySelection();
            }
            // selectionArgs is expected as [source currency, target currency, amount].
            case OTHER_APP_QUERY_CURRENCY_INFO: {
                return this.queryCurrencyRate(selectionArgs);
            }
            // selectionArgs is expected as [source unit, target unit, unit type code, amount].
            case OTHER_APP_QUERY_UNIT_INFO: {
                return this.queryUnitRate(selectionArgs);
            }
            case CARD_QUERY_CURRENCY_VALUE: {
                // The card queries put their answer in cursor extras. convertExtrasToRow then
                // copies those extras into a visible single row.
                Cursor cursor = queryCardDefaultCurrency(selectionArgs);
                return convertExtrasToRow(cursor);
            }
            case CARD_QUERY_CURRENCY_CLICK_EVENT_INFO: {
                Cursor cursor = queryCardClickEvent(selectionArgs);
                return convertExtrasToRow(cursor);
            }
            default:
                LogUtils.info("CurrencyConvertProvider", "query" + uri + " failed");
                break;
        }

        // No groupBy or having clause is applied; the caller's selection and sortOrder pass
        // straight through.
        Cursor cursor = builder.query(
                currencyDatabase,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
        if (cursor == null) {
            LogUtils.error("CurrencyConvertProvider", "query failed");
        }

        return cursor;
    }

    /**
     * Holds the currency schema. A version change in either direction drops and recreates the
     * tables, so any stored rows are lost.
     */
    public static class CurrencyDbHelper extends SQLiteOpenHelper {

        public CurrencyDbHelper(Context context) {
            super(context, CURRENCY_DATABASE_NAME, null, CURRENCY_DATABASE_VERSION);
        }

        /**
         * A SQLException is logged and swallowed. If creation fails partway, the tables created
         * before the failure stay in place and the later ones are missing.
         */
        public final void createTables(SQLiteDatabase db) {
            LogUtils.info("CurrencyConvertProvider", "onCreate table");
            try {

                // mcc_code is the only UNIQUE column in this schema, so at most one currency row
                // exists per mcc code.
                db.execSQL("CREATE TABLE "
                        + TABLE_NAME_CURRENCY_INFO + "("
                        + "mcc_code CHAR UNIQUE, "
                        + "currency_name CHAR, "
                        + "currency_icon_name CHAR  );");

                // A rate row is a directed pair: the rate from currency_name_src to
                // currency_name_dst. The reverse direction is stored as a separate row.
                db.execSQL("CREATE TABLE "
                        + TABLE_NAME_CURRENCY_RATE + "("
                        + "currency_name_src CHAR, "
                        + "currency_name_dst CHAR, "
                        + "rate DOUBLE  );");

                // There is one translation row per currency_name and language_code. Nothing
                // enforces that uniqueness.
                db.execSQL("CREATE TABLE "
                        + TABLE_NAME_CURRENCY_TRANSLATION + "("
                        + "currency_name CHAR,"
                        + "language_code CHAR, "
                        + "translation CHAR );");
            } catch (SQLException ex) {
                LogUtils.info("CurrencyConvertProvider", "createDatabase create table failed");
            }
        }

        /**
         * IF EXISTS lets this run even when an earlier createTables failed to make some of the
         * tables.
         */
        public final void dropTables(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CURRENCY_INFO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CURRENCY_RATE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CURRENCY_TRANSLATION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The guard matches when SQLiteOpenHelper calls this method, since it only does so for
            // a higher version.
            if (newVersion > oldVersion) {
                dropTables(db);
                createTables(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion < oldVersion) {
                dropTables(db);
                createTables(db);
            }
        }
    }

    /**
     * Runs every operation in one transaction on currencyDatabase, so either all the writes land
     * or none do.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // A batch is a write, so it uses the stricter checkAccess(false).
        if (!checkAccess(false)) {
            return null;
        }
        if (currencyDatabase == null) {
            return null;
        }
        ContentProviderResult[] results;
        try {
            currencyDatabase.beginTransaction();
            int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Each ContentProviderOperation calls back into this provider's insert, update or
                // delete, and each of those runs checkAccess again. Passing the results array lets
                // a later operation refer back to an earlier result.
                results[i] = operations.get(i).apply(this, results, i);
            }
            currencyDatabase.setTransactionSuccessful();
        } finally {
            // If any apply throws, setTransactionSuccessful is never reached, and endTransaction
            // rolls back every operation before the exception propagates.
            currencyDatabase.endTransaction();
        }

        return results;
    }

    /**
     * Binder.getCallingUid gives the remote caller's uid during an IPC call and this process's own
     * uid otherwise. PackageManager.getNameForUid returns null for an unknown uid.
     */
    public final String getCallingPackageName() {
        if (packageManager == null) {
            packageManager = getContext().getPackageManager();
        }
        int uid = Binder.getCallingUid();
        return packageManager.getNameForUid(uid);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only the first minLength entries are checked, so the caller must have confirmed the length
     * already. A null entry counts as empty.
     */
    public final boolean allNonEmpty(String[] array, int minLength) {
        for (int index = 0; index < minLength; index++) {
            if (TextUtils.isEmpty(array[index])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the last four characters when the string is longer than four. For example, "abcdefgh"
     * becomes "abcd", while "abcd" and null are returned unchanged.
     */
    public final String trimTranslationSuffix(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        int indexTrim = value.length();
        if (indexTrim > 4) {
            return value.substring(0, indexTrim - 4);
        }
        return value;
    }

    /**
     * Either cursor may be null; queryUnitTranslation returns null on a SQLException.
     */
    public final void closeCursors(Cursor source, Cursor translation) {
        if (source != null) {
            source.close();
        }
        if (translation != null) {
            translation.close();
        }
    }

    /**
     * Card results live only in extras. When the extras carry a non-empty code, they are replaced
     * by a one-row MatrixCursor with columns code, action and result. For example, extras {code
     * "0", action a, result r} become the row ("0", a, r). Without a code, the original cursor is
     * returned unchanged.
     */
    public final Cursor convertExtrasToRow(Cursor cursor) {
        BaseBundle bundle = cursor.getExtras();
        if (bundle != null) {
            String code = bundle.getString("code");
            String action = bundle.getString("action");
            String result = bundle.getString("result");
            LogUtils.debug("CurrencyConvertProvider", "code =" + code + "  action = " + action + "  result = "
                    + result);
            if (!TextUtils.isEmpty(code)) {
                MatrixCursor row = new MatrixCursor(new String[]{"code", "action", "result"});
                row.addRow(new Object[]{code, action, result});
                cursor = (Cursor) row;
            }
        }
        return cursor;
    }

    /**
     * The error cursor stays empty and carries only extras: the given code, an empty result, and
     * an action looked up from tableActions. A table name that is null, empty or unknown gives an
     * empty or null action.
     */
    public final Cursor buildErrorCursor(Cursor cursor, String tableName, String errorCode) {
        LogUtils.debug("CurrencyConvertProvider", " callbackError errorCode = " + errorCode + " tableName = "
                + tableName);
        Bundle bundle = new Bundle();
        bundle.putString("code", errorCode);
        if (!TextUtils.isEmpty(tableName)) {
            bundle.putString("action", (String) tableActions.get(tableName));
        } else {
            bundle.putString("action", "");
        }
        bundle.putString("result", "");
        cursor.setExtras(bundle);
        return cursor;
    }

    /**
     * Amount, source unit and target unit are read from indexes 3, 0 and 1. The result is always
     * code "0", and the action is the same string tableActions holds for "temperature_rate".
     */
    public final Cursor buildTemperatureCursor(MatrixCursor cursor, String[] selectionArgs) {
        String rate = CalculatorUtils.convertTemperatureText(selectionArgs[3], selectionArgs[0], selectionArgs[1]);
        Bundle bundle = new Bundle();
        bundle.putString("code", "0");
        bundle.putString("action", "coloros.intent.action.TEMPERATURE_UNIT");
        bundle.putString("result", rate);
        cursor.setExtras(bundle);
        return cursor;
    }

    /**
     * Returns the given result as is with code "0". It is used when no conversion is needed, such
     * as identical source and target currencies.
     */
    public final Cursor buildQuickResultCursor(Cursor cursor, String result, String action) {
        LogUtils.debug("CurrencyConvertProvider", "quickResultCursor");
        Bundle bundle = new Bundle();
        bundle.putString("code", "0");
        bundle.putString("action", action);
        bundle.putString("result", result);
        cursor.setExtras(bundle);
        return cursor;
    }

    /**
     * The whole CardBean is serialized with Gson into the "result" string, so readers must parse
     * the JSON to get the amounts and rates.
     */
    public final Cursor buildExchangeRateCursor(MatrixCursor cursor, CardBean cardBean) {
        Bundle bundle = new Bundle();
        bundle.putString("code", "0");
        bundle.putString("action", "oplus.intent.action.EXCHANGE_RATE");

        String jsonStr = new Gson().toJson(cardBean);
        bundle.putString("result", jsonStr);
        cursor.setExtras(bundle);
        return cursor;
    }

    /**
     * 查询三方APP单位
     */
    public final Cursor queryUnitRate(String[] selectionArgs) {

        LogUtils.debug("CurrencyConvertProvider", " unit  start ");
        // Columns are declared but no rows are ever added; every outcome of this method is carried
        // in the extras.
        MatrixCursor cursor = new MatrixCursor(new String[]{"unit_name", "unit_rate", "translation", "category", "language_code"});
        // Path 1 selects the four-argument unit rules in validateRequest. A non-null return is the
        // ready error cursor.
        Cursor validationCursor = validateRequest(cursor, selectionArgs, 1);
        if (validationCursor != null) {
            return validationCursor;
        }

        // An unknown type code gives a null table name here and below.
        String translationTable = (String) unitTypeToTranslationTable.get(selectionArgs[2]);
        // Temperature, type "5", cannot be converted by a ratio, so it goes to CalculatorUtils
        // instead of the rate tables.
        if ("5".equals(selectionArgs[2])) {
            return buildTemperatureCursor(cursor, selectionArgs);
        }
        String tableName = (String) unitTypeToTable.get(selectionArgs[2]);
        // The class-load language is used, not the language at request time.
        String languageCode = defaultLanguageCode;

        // A translation row in the default language acts as the existence check: a unit's rate is
        // read only if its translation query returned at least one row.
        Cursor queryTranslationSrcCursor = queryUnitTranslation(translationTable, languageCode, selectionArgs[0]);
        Cursor queryTranslationDstCursor = queryUnitTranslation(translationTable, languageCode, selectionArgs[1]);
        double rateSrc = 0.0;
        if (queryTranslationSrcCursor != null) {
            if (queryTranslationSrcCursor.moveToFirst()) {
                rateSrc = queryUnitRateValue(tableName, selectionArgs[0]);
            }
        }
        double rateDst = 0.0;
        if (queryTranslationDstCursor != null) {
            if (queryTranslationDstCursor.moveToFirst()) {
                rateDst = queryUnitRateValue(tableName, selectionArgs[1]);
            }
        }
        // The target rate is passed before the source rate, and the last argument is false, unlike
        // the currency paths, which pass true.
        String resultStr = StatisticsUtils.convertRate(selectionArgs[3], rateDst, rateSrc, false);
        LogUtils.debug("CurrencyConvertProvider", " rateSrc = " + rateSrc + " rateDst " + rateDst + " result = "
                + resultStr + " tableTranslationName = " + translationTable + " tableName " + tableName + " [ " + selectionArgs[0] + " " + selectionArgs[1]
                + " " + selectionArgs[2] + " " + selectionArgs[3] + " ]");
        // Both translation cursors are needed only for the moveToFirst checks, so they are closed
        // before any return.
        closeCursors(queryTranslationSrcCursor, queryTranslationDstCursor);
        // A missing rate on either side leaves 0.0, so an unknown unit gives code "6" rather than
        // a result.
        if ("ERROR!".equals(resultStr) || rateSrc == 0.0 || rateDst == 0.0) {
            return buildErrorCursor(cursor, "", "6");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("code", "0");
            // The action comes from the rate table of the requested type, for example the volume
            // action for type "3".
            bundle.putString("action", (String) tableActions.get(tableName));
            bundle.putString("result", resultStr);
            cursor.setExtras(bundle);
            return cursor;
        }

    }

    /**
     * 查询三方APP货币
     */
    public final Cursor queryCurrencyRate(String[] selectionArgs) {

        LogUtils.debug("CurrencyConvertProvider", " currency  start ");
        // As with unit queries, the columns exist but the answer is carried only in the extras.
        MatrixCursor cursor = new MatrixCursor(new String[]{"assistant_screen_src_currency_key", "assistant_screen_dst_currency_key", "currencyMatchKey"});
        // Path 0 selects the three-argument currency rules in validateRequest.
        Cursor validationCursor = validateRequest(cursor, selectionArgs, 0);
        if (validationCursor != null) {
            return validationCursor;
        }
        // Identical currencies need no rate, and the amount is returned unchanged with the
        // currency_rate action.
        if (Objects.equals(selectionArgs[0], selectionArgs[1])) {
            return buildQuickResultCursor(cursor, selectionArgs[2], (String) tableActions.get(TABLE_NAME_CURRENCY_RATE));
        }

        // A local rate of 0.0 is treated as "no stored rate", which triggers the network path
        // below.
        double rate = CurrencyProviderHelper.queryCurrencyRate(CalculatorApplication.getContext(), selectionArgs[0], selectionArgs[1]);
        Bundle bundle = new Bundle();
        if (rate != 0.0) {
            // The rate is passed with 1.0 as the second rate and true as the flag, the same call
            // used for network results.
            String resultStr = StatisticsUtils.convertRate(selectionArgs[2], rate, 1.0, true);
            bundle.putString("code", "0");
            bundle.putString("action", "oplus.intent.action.EXCHANGE_RATE");
            bundle.putString("result", resultStr);
            cursor.setExtras(bundle);
            LogUtils.debug("CurrencyConvertProvider", "query" + " selectionArgs " + selectionArgs[0] + " " +
                    selectionArgs[1] + " " + selectionArgs[2] + " resultStr = " + resultStr + " rate = " + rate);
            return cursor;
        }

        //本地无汇率数据 - 走线上服务
        if (!CurrencyProviderHelper.isCurrencyEnabled()) {
            // When the currency feature is off, no request is made, and code "3" is returned.
            return buildErrorCursor(cursor, "", "3");
        }
        // This call blocks the provider thread until the network response arrives or fails.
        return requestRemoteRate(cursor, selectionArgs);
    }

    /**
     * Returns an open cursor that the caller must close, or null if the query throws a
     * SQLException.
     */
    public final Cursor queryUnitTranslation(String translationTable, String languageCode, String unitName) {
        LogUtils.debug("CurrencyConvertProvider", "  queryUnitTranslation  translationTable " + translationTable + " languageCode = " + languageCode + " unitName = " + unitName);
        Cursor queryTranslationTmpCursor = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(translationTable);
            String[] columns = {"translation"};
            queryTranslationTmpCursor = builder.query(unitDatabase, columns,
                    "language_code= ? AND unit_name= ?", new String[]{languageCode, unitName},
                    null,
                    null,
                    null);
        } catch (SQLException e) {
            LogUtils.debug("CurrencyConvertProvider", " SQLException queryUnitTranslation");
        }
        return queryTranslationTmpCursor;
    }

    /**
     * Only the first matching row is read. The method returns 0.0 when the table has no row for
     * the unit, the column is absent, or the query fails, and callers treat 0.0 as missing. The
     * cursor is always closed in finally.
     */
    public final double queryUnitRateValue(String tableName, String unitName) {
        LogUtils.debug("CurrencyConvertProvider", "  queryUnitRate  tableName " + tableName + " unitName = " + unitName);
        double rate = 0.0;
        Cursor cursor = null;

        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(tableName);
            String[] columns = {"unit_rate"};
            String whereCaluse = "unit_name= ?";
            cursor = builder.query(unitDatabase, columns, whereCaluse, new String[]{unitName}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("unit_rate");
                if (index >= 0) {
                    rate = cursor.getDouble(index);
                }
            }
        } catch (SQLException e) {
            LogUtils.info("CurrencyConvertProvider", "queryUnitRate SQLException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rate;
    }

    /**
     * Reads the last source and target currencies from private preferences (mode 0 is
     * MODE_PRIVATE). It falls back to "USD", "CNY" and "" and returns a single row in the same
     * column order. Returns null only when there is no context.
     */
    public final Cursor querySavedCurrencySelection() {
        Context context = this.getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("exchange_rate_sp", 0);
            if (prefs != null) {
                String src = prefs.getString("assistant_screen_src_currency_key", "USD");
                String dst = prefs.getString("assistant_screen_dst_currency_key", "CNY");
                String key = prefs.getString("currencyMatchKey", "");
                String[] values = new String[]{src, dst, key};
                MatrixCursor cursor = new MatrixCursor(new String[]{"assistant_screen_src_currency_key", "assistant_screen_dst_currency_key", "currencyMatchKey"});
                cursor.addRow(values);
                return cursor;
            }
        }

        return null;
    }

    public final Cursor queryCardDefaultCurrency(String[] selectionArgs) {
        // selectionArgs is [first currency, second currency, amount, order], where order "0" means
        // the amount is in the first currency and "1" means it is in the second.
        MatrixCursor cursor = new MatrixCursor(new String[]{"assistant_screen_src_currency_key", "assistant_screen_dst_currency_key", "currencyMatchKey"});
        // 8 selects the CARD_QUERY_CURRENCY_VALUE rules: four non-empty arguments, an amount
        // length limit, and an order of "0" or "1".
        Cursor validationCursor = validateCardArgs(cursor, selectionArgs, 8);
        if (validationCursor == null) {
            LogUtils.debug("CurrencyConvertProvider", "selectionArgs= " + selectionArgs[0] + "  " + selectionArgs[1] + "  " + selectionArgs[2] + " 顺序= " + selectionArgs[3]);
            Context context = this.getContext();
            // getContext can be null before the provider is attached, so the application context
            // is used as a fallback.
            if (context == null) {
                context = CalculatorApplication.getContext();
            }

            CardBean cardBean = new CardBean();
            cardBean.setOneCurrencyName(selectionArgs[0]);
            cardBean.setTowCurrencyName(selectionArgs[1]);
            cardBean.setRateCurrencyOrder(selectionArgs[3]);

            String languageCode = CalculatorUtils.getLanguageCode(context);
            cardBean.setLanguageCode(languageCode);

            String translation = CurrencyQuery.queryCurrencyByName(selectionArgs[0], context, languageCode).getCurrencyTranslation();
            SharedPreferences versionPreferences = context.getSharedPreferences("convert_version_record", 0);
            // Both a recorded translation version (at least 0) and a non-zero rate update time are
            // required before local data is used.
            long duration = versionPreferences.getLong("rate_update_time2", 0);
            if ((long) versionPreferences.getInt("currency_info_translation_version", -1) > -1 && duration != 0) {
                if (TextUtils.isEmpty(translation)) {
                    // fetchRatesAsync returns the code "3" cursor when currency is disabled and
                    // null after submitting a download, so this yields code "3" or code "6".
                    Cursor responseCursor = this.fetchRatesAsync(context, cursor);
                    return responseCursor != null ? responseCursor : this.buildErrorCursor(cursor, "", "6");
                }

                String tranTowCurrency = CurrencyQuery.queryCurrencyByName(selectionArgs[1], context, languageCode).getCurrencyTranslation();
                if (TextUtils.isEmpty(tranTowCurrency)) {
                    Cursor responseCursor = this.fetchRatesAsync(context, cursor);
                    return responseCursor != null ? responseCursor : this.buildErrorCursor(cursor, "", "6");
                }

                // The first currency's trimmed translation is saved before the translation
                // variable is reused for the second currency.
                String oneTranslation = trimTranslationSuffix(translation);
                translation = this.trimTranslationSuffix(tranTowCurrency);
                cardBean.setOneCurrencyNameTranslation(oneTranslation);
                cardBean.setTowCurrencyNameTranslation(translation);

                if (!Objects.equals(selectionArgs[0], selectionArgs[1])) {
                    // Different currencies need a rate, which convertWithCachedRate obtains from
                    // the network first and then from local storage.
                    return convertWithCachedRate(selectionArgs, cursor, cardBean, context, languageCode);
                } else {
                    String mcc;

                    // For the same currency, both amounts equal the input, and both directional
                    // rates are 1.0.
                    cardBean.setOneCurrencyNumber(selectionArgs[2]);
                    cardBean.setTowCurrencyNumber(selectionArgs[2]);
                    cardBean.setRateOneToTow(1.0);
                    cardBean.setRateTowToOne(1.0);
                    // An empty MCC code leaves the MCC currency name empty instead of querying by
                    // MCC.
                    mcc = CardUtils.getMccCode(context);
                    if (mcc.isEmpty()) {
                        cardBean.setMCCCurrencyName("");
                    } else {
                        cardBean.setMCCCurrencyName(CurrencyQuery.queryCurrencyByMcc(mcc, context, languageCode).getCurrencyName());
                    }

                    return buildExchangeRateCursor(cursor, cardBean);
                }
            } else {
                // Local data is not ready yet, so a download is started and code "4" is returned
                // at once without waiting for it.
                this.fetchRatesAsync(context, cursor);
                return buildErrorCursor(cursor, "", "4");
            }
        } else {
            return validationCursor;
        }
    }

    /**
     * The request is submitted to DataLoadEngine with a listener whose callbacks all do nothing,
     * so the outcome is never reported back here. The method returns null once the request is
     * queued.
     */
    public final Cursor fetchRatesAsync(Context context, MatrixCursor cursor) {
        if (!CurrencyProviderHelper.isCurrencyEnabled()) {
            return buildErrorCursor(cursor, "", "3");
        }

        DataRequest request = new DataRequest(
                context, 1, RequestConfig.getInstance().getExchangeRateUrl(), new DataLoadListener() {
            @Override
            public void onStart2(int requestType) {

            }

            @Override
            public void onSuccess(int requestType) {

            }

            @Override
            public void onError(int requestType, LoadError error) {

            }

            @Override
            public void onServerOffline() {

            }
        }
        );
        DataLoadEngine.getInstance().submit(request);
        return null;
    }

    /**
     * The result comes from fetchRemoteRate. Only when that does not report code "0" are locally
     * stored rates for both directions tried. If either local rate is 0.0, the network error
     * cursor is returned.
     */
    public final Cursor convertWithCachedRate(String[] selectionArgs, MatrixCursor cursor,
                    CardBean cardBean, Context context, String languageCode) {
        Cursor responseCursor = fetchRemoteRate(cursor, selectionArgs, cardBean);
        Bundle bundle = responseCursor.getExtras();
        // A missing code defaults to "6", so extras without a code count as a failure and lead to
        // the local lookup.
        if (bundle != null && !Objects.equals(bundle.getString("code", "6"), "0")) {

            double rateSrcDst = CurrencyProviderHelper.queryCurrencyRate(
                    CalculatorApplication.getContext(), selectionArgs[0], selectionArgs[1]
            );
            // The reverse rate is looked up separately rather than derived from the forward rate,
            // because each direction is its own stored row.
            double rateDstSrc = CurrencyProviderHelper.queryCurrencyRate(
                    CalculatorApplication.getContext(), selectionArgs[1], selectionArgs[0]
            );

            // Both directions must be known, since the card shows both rates whichever order was
            // requested.
            if (rateSrcDst != 0.0 && rateDstSrc != 0.0) {

                cardBean.setRateOneToTow(rateSrcDst);
                cardBean.setRateTowToOne(rateDstSrc);

                // Order "0": the amount is in the first currency, and the second currency's amount
                // is computed with the forward rate.
                if (selectionArgs[3].equals("0")) {

                    cardBean.setOneCurrencyNumber(selectionArgs[2]);
                    String resUlts = StatisticsUtils.convertRate(
                        selectionArgs[2], rateSrcDst, 1.0, true
                    );
                    cardBean.setTowCurrencyNumber(resUlts);

                } else {
                    // Order "1": the amount is in the second currency, so the first currency's
                    // amount is computed with the reverse rate.
                    String result = StatisticsUtils.convertRate(
                        selectionArgs[2], rateDstSrc, 1.0, true
                    );
                    cardBean.setOneCurrencyNumber(result);
                    cardBean.setTowCurrencyNumber(selectionArgs[2]);
                }

                String mcc = CardUtils.getMccCode(context);

                if (mcc.isEmpty()) {
                    cardBean.setMCCCurrencyName("");
                } else {
                    cardBean.setMCCCurrencyName(CurrencyQuery.queryCurrencyByMcc(mcc, context, languageCode).getCurrencyName());
                }
                return buildExchangeRateCursor(cursor, cardBean);
            } else {
                return responseCursor;
            }
        }
        return responseCursor;
    }

    /**
     * Same blocking request as requestRemoteRate, but it fills both directional rates and the two
     * amounts into cardBean and returns the bean as JSON in "result". Returns error "3" without any request
     * when currency is disabled.
     */
    public final Cursor fetchRemoteRate(MatrixCursor cursor, String[] selectionArgs, CardBean cardBean) {
        if (!CurrencyProviderHelper.isCurrencyEnabled()) {
            return buildErrorCursor(cursor, "", "3");
        }
        //<p>发起线上请求</p>
        Context context = CalculatorApplication.getContext();
        // Request type 4 targets the real-time rate endpoint. The listener adapter is attached,
        // but the request is executed synchronously below rather than submitted.
        DataRequest dataRequest = new DataRequest(
            context, 4,
            RequestConfig.getInstance().getRealTimeRateEndpoint(), new DataLoadListenerAdapter()
        );
        // The currency pair is sent as the "src" and "dst" request headers.
        dataRequest.getHeaders().put("src", selectionArgs[0]);
        dataRequest.getHeaders().put("dst", selectionArgs[1]);
        //直接走同步请求
        RawResponse rawResponse = DataSource.getInstance().get(
                dataRequest.getHeaders(), dataRequest.getEndpoint()
        );
        if (rawResponse == null) {
            return buildErrorCursor(cursor, "", "6");
        }
        // A response object without a body is treated like no response at all: code "6".
        byte[] bodyByte = rawResponse.getBytes();
        if (bodyByte == null) {
            return buildErrorCursor(cursor, "", "6");
        }
        CurrencyRateResponse currencyRateResponse = null;
        try {
            // A decode failure is logged and leaves the response null, which the next check turns
            // into code "6".
            currencyRateResponse =
                    CurrencyRateResponse.ADAPTER.decode(bodyByte);
        } catch (IOException e) {
            LogUtils.error("CurrencyConvertProvider", " server no rate result IOException");
        }
        if (currencyRateResponse == null) {
            LogUtils.error("CurrencyConvertProvider", " server no rate currencyRateResponse null");
            return buildErrorCursor(cursor, "", "6");
        }
        final Result currencyRateResult = currencyRateResponse.resultStatus;
        if (currencyRateResult == null) {
            LogUtils.error("CurrencyConvertProvider", " server no rate currencyRateResult null");
            return buildErrorCursor(cursor, "", "6");
        }
        // The rates are used only if the server result code is OK and the response was saved
        // through UpdateDataUtils. If saving fails, code "6" is returned even when the rates
        // arrived.
        if (currencyRateResult.code == ResultEnum.OK.getCode()
                && UpdateDataUtils.saveCurrencyRateResponse(
                CalculatorApplication.getContext(), currencyRateResponse, true)) {

            // Two entries are read, one per direction. If the first entry's source is not
            // selectionArgs[0], it is the reverse rate. For example, for USD to CNY with entries
            // [CNY→USD, USD→CNY], the second entry's rate becomes RateOneToTow.
            CurrencyRate currencyRate = currencyRateResponse.currencyRate.get(0);
            CurrencyRate currencyRateTow = currencyRateResponse.currencyRate.get(1);

            if (!currencyRate.currencyNameSrc.equals(selectionArgs[0])) {
                cardBean.setRateOneToTow(currencyRateTow.rate);
                cardBean.setRateTowToOne(currencyRate.rate);
            } else {
                cardBean.setRateOneToTow(currencyRate.rate);
                cardBean.setRateTowToOne(currencyRateTow.rate);
            }
            // The amount is placed by the order, as in convertWithCachedRate.
            if (selectionArgs[3].equals("0")) {
                cardBean.setOneCurrencyNumber(selectionArgs[2]);
                cardBean.setTowCurrencyNumber(StatisticsUtils.convertRate(selectionArgs[2], cardBean.getRateOneToTow(), 1.0, true));
            } else {
                cardBean.setOneCurrencyNumber(StatisticsUtils.convertRate(selectionArgs[2], cardBean.getRateTowToOne(), 1.0, true));
                cardBean.setTowCurrencyNumber(selectionArgs[2]);
            }

            // The MCC lookup uses the provider's own context and the language code stored in the
            // bean by queryCardDefaultCurrency.
            String mcc = CardUtils.getMccCode(getContext());
            if (mcc.isEmpty()) {
                cardBean.setMCCCurrencyName("");
            } else {
                String languageCode = cardBean.getLanguageCode();
                cardBean.setMCCCurrencyName(CurrencyQuery.queryCurrencyByMcc(mcc, getContext(), languageCode).getCurrencyName());
            }

            return buildExchangeRateCursor(cursor, cardBean);

        } else {
            LogUtils.error("CurrencyConvertProvider", " server no rate code is not OK or saveCurrencyRateInfoToDb is false");
            return buildErrorCursor(cursor, "", "6");
        }
    }

    /**
     * Uses the same blocking fetch, decode, check and save steps as fetchRemoteRate, but returns a
     * single converted amount instead of a card.
     */
    public final Cursor requestRemoteRate(MatrixCursor cursor, String[] selectionArgs) {
        //<p>发起线上请求</p>
        Context context = CalculatorApplication.getContext();
        DataRequest dataRequest = new DataRequest(
            context, 4,
            RequestConfig.getInstance().getRealTimeRateEndpoint(), new DataLoadListenerAdapter()
        );
        // The currency pair is sent as the "src" and "dst" request headers, the same as in
        // fetchRemoteRate.
        dataRequest.getHeaders().put("src", selectionArgs[0]);
        dataRequest.getHeaders().put("dst", selectionArgs[1]);
        //直接走同步请求
        RawResponse rawResponse = DataSource.getInstance().get(
                dataRequest.getHeaders(), dataRequest.getEndpoint()
        );
        if (rawResponse == null) {
            return buildErrorCursor(cursor, "", "6");
        }
        byte[] bodyByte = rawResponse.getBytes();

        if (bodyByte == null) {
            return buildErrorCursor(cursor, "", "6");
        }
        CurrencyRateResponse currencyRateResponse = null;
        try {
            currencyRateResponse =
                    CurrencyRateResponse.ADAPTER.decode(bodyByte);
        } catch (IOException e) {
            LogUtils.error("CurrencyConvertProvider", " server no rate result IOException");
        }
        if (currencyRateResponse == null) {
            LogUtils.error("CurrencyConvertProvider", " server no rate currencyRateResponse null");
            return buildErrorCursor(cursor, "", "6");
        }
        final Result currencyRateResult = currencyRateResponse.resultStatus;
        if (currencyRateResult == null) {
            LogUtils.error("CurrencyConvertProvider", " server no rate currencyRateResult null");
            return buildErrorCursor(cursor, "", "6");
        }
        // As in fetchRemoteRate, a response counts only if the code is OK and the save through
        // UpdateDataUtils succeeded.
        if (currencyRateResult.code == ResultEnum.OK.getCode()
                && UpdateDataUtils.saveCurrencyRateResponse(
                CalculatorApplication.getContext(), currencyRateResponse, true)) {

            Bundle bundlea = new Bundle();
            // The entry whose source equals the requested source currency is chosen; otherwise the
            // second entry is used.
            CurrencyRate currencyRate = currencyRateResponse.currencyRate.get(0);
            if (!currencyRate.currencyNameSrc.equals(selectionArgs[0])) {
                currencyRate = currencyRateResponse.currencyRate.get(1);
            }
            double rateaa = currencyRate.rate;
            // The amount is converted with the chosen rate and 1.0, matching the local-rate path
            // in queryCurrencyRate.
            String resultStr = StatisticsUtils.convertRate(selectionArgs[2], rateaa, 1.0, true);
            LogUtils.debug("CurrencyConvertProvider", " sendRequest " + " selectionArgs " + selectionArgs[0] + " " + selectionArgs[1] +
                    " " + selectionArgs[2] + " resultStr = " + resultStr + " rate = " + rateaa);

            bundlea.putString("code", "0");
            bundlea.putString("action", "oplus.intent.action.EXCHANGE_RATE");
            bundlea.putString("result", resultStr);
            cursor.setExtras(bundlea);
            return cursor;
        } else {
            LogUtils.error("CurrencyConvertProvider", " server no rate code is not OK or saveCurrencyRateInfoToDb is false");
            return buildErrorCursor(cursor, "", "6");
        }
    }

    public final Cursor queryCardClickEvent(String[] selectionArgs) {
        // selectionArgs is [card id, amount, order]. The saved currency pair for the card is
        // looked up and the work is handed to queryCardDefaultCurrency.
        MatrixCursor cursor = new MatrixCursor(new String[]{"currencyMatchKey"});
        // 10 selects the CARD_QUERY_CURRENCY_CLICK_EVENT_INFO rule: exactly three non-empty
        // arguments.
        Cursor validationCursor = validateCardArgs(cursor, selectionArgs, 10);
        if (validationCursor != null) {
            return validationCursor;
        }
        Context context = this.getContext();
        if (context == null) {
            context = CalculatorApplication.getContext();
        }

        LogUtils.debug("CurrencyConvertProvider", " selectionArgs[0] = " + selectionArgs[0] + "  selectionArgs[1] = "
                + selectionArgs[1] + "  selectionArgs[2] = " + selectionArgs[2]);

        CardSaveDataBean cardSaveDataBean = new CardSaveDataBean();
        // The card's currencies are stored under keys built from its id. For example, card "c1"
        // uses "c1_src" and "c1_dst".
        SharedPreferences versionPreferences = context.getSharedPreferences("default_mcc_name", 0);
        cardSaveDataBean.setCardId(selectionArgs[0]);

        String cardCurrencySRC = versionPreferences.getString(selectionArgs[0] + "_src", "");

        cardSaveDataBean.setCardCurrencySRC(cardCurrencySRC);

        String cardCurrencyDST = versionPreferences.getString(selectionArgs[0] + "_dst", "");
        cardSaveDataBean.setCardCurrencyDST(cardCurrencyDST);

        // All three values are required; a card with no saved pair gets code "4".
        if (!TextUtils.isEmpty(cardSaveDataBean.getCardId()) && !TextUtils.isEmpty(cardSaveDataBean.getCardCurrencySRC())
                && !TextUtils.isEmpty(cardSaveDataBean.getCardCurrencyDST())) {

            // The arguments are rebuilt in the four-argument form [src, dst, amount, order] that
            // queryCardDefaultCurrency expects.
            String[] selectionArgsFinal = new String[]{cardSaveDataBean.getCardCurrencySRC(), cardSaveDataBean.getCardCurrencyDST(),
                    selectionArgs[1], selectionArgs[2]};

            // This cursor is closed here because queryCardDefaultCurrency builds and returns its
            // own.
            cursor.close();

            // The call validates again with path 8, so the amount length and order rules are
            // applied to the forwarded values.
            return queryCardDefaultCurrency(selectionArgsFinal);
        } else {
            return buildErrorCursor(cursor, "", "4");
        }
    }

    /**
     * <p>检查当前的调用方能否访问目标内容</p>
     * <ul>
     *     <li>系统APP和计算器自身可以访问全部 {@link Uri}</li>
     *     <li>三方APP必须先鉴权才能访问</li>
     * </ul>
     *
     * @param needLogin true:三方APP将会校验合法性, 通过返回true, 否则返回false;
     *                  系统APP和计算器自身始终返回true.
     *                  false:调用方合法, 返回true; 否则返回false.
     * @return 是否允许访问.
     */
    public final boolean checkAccess(boolean needLogin) {
        //<P>调用方的包名</p>
        String callingPackageName = getCallingPackageName();
        // If the caller's uid has no package name, every path is denied.
        if (callingPackageName == null) {
            return false;
        }
        //<p>调用方是否是"可信"的计算器实例</p>
        boolean isTrusted = callingPackageName.equals(
            getContext().getOpPackageName()
        );

        //<p>调用方的权限</p>
        int permission = getContext().checkCallingPermission("oplus.permission.OPLUS_COMPONENT_SAFE");
        // Holding either of the two component permissions grants system-level access.
        int permission1 = getContext().checkCallingPermission("oppo.permission.OPPO_COMPONENT_SAFE");
        //<p>调用方是否有系统权限</p>
        boolean hasSystemPermission = permission == PackageManager.PERMISSION_GRANTED ||
                permission1 == PackageManager.PERMISSION_GRANTED;//是否有oplus权限
        //<p>不需要登录的情况下</p>
        if (!needLogin) {
            // Write paths stop here: only the permission holders or this app's own package pass.
            return hasSystemPermission || isTrusted;
        }
        //<p>三方APP需要登录才可以使用</p>
        if (hasSystemPermission || isTrusted) {
            // Read paths let permission holders and this app through without the signature check.
            return true;
        }
        //<p>不能访问</p>
        if (!isAuthorizedThirdParty()) {
            // Any other reader must pass isAuthorizedThirdParty, or the query returns null.
            LogUtils.debug("CurrencyConvertProvider", "other app Unauthorized access");
            return false;
        }
        return true;
    }

    /**
     * <p>是否授权的三方APP</p>
     *
     * @return true 三方APP通过授权可以继续, 否则false
     * @see #checkAccess(boolean)
     */
    public final boolean isAuthorizedThirdParty() {
        try {
            String callingPackageName = getCallingPackageName();
            if (callingPackageName == null) {
                return false;
            }
            boolean isHaveSHA1 = false;
            // These are the fingerprints of the calling package's signing certificates, compared
            // as colon-separated hex strings.
            String[] shaValues = ResultCode.getSignatureFingerprints(getContext(), callingPackageName);
            List<String> callerPkgNameList = new ArrayList<>();
            List<String> callerSHA1List = new ArrayList<>();

            // The package list and the fingerprint list are not paired by position: a listed
            // package passes if any one of its fingerprints appears anywhere in the fingerprint
            // list.
            callerPkgNameList.add("com.split.myapplication");
            callerPkgNameList.add("com.sohu.inputmethod.sogouoem");
            callerPkgNameList.add("com.baidu.input_oppo");
            //sha1list
            callerSHA1List.add("01:CB:5A:64:FE:B3:F6:16:9E:9D:BE:9C:43:04:B1:A7:FA:B1:2C:92:AF:68:14:DD:5F:98:92:AA:BC:01:F0:F3");
            callerSHA1List.add("3E:6B:D5:F0:9C:E6:F7:28:F0:84:1E:7E:DC:F0:D3:0F:F5:64:8C:D9");
            callerSHA1List.add("EA:26:37:25:15:DC:A3:0A:14:2E:3F:4D:36:DB:19:33:7A:BC:74:54");
            if (callerPkgNameList.contains(callingPackageName)) {
                for (String shaValue : shaValues) {
                    if (callerSHA1List.contains(shaValue)) {
                        isHaveSHA1 = true;
                        break;
                    }
                }
                if (isHaveSHA1) {
                    LogUtils.debug("CurrencyConvertProvider", "other app Allow access");
                    return true;
                } else {
                    LogUtils.debug("CurrencyConvertProvider", "other app Unauthorized access  isHaveSHA1=" + isHaveSHA1);
                    return false;
                }
            } else {
                LogUtils.debug("CurrencyConvertProvider", "other app packageName Unauthorized access");
                return false;
            }

        } catch (Exception e) {
            // Any exception during lookup or comparison is logged and treated as not authorized.
            LogUtils.error("CurrencyConvertProvider", " server no rate result IOException");
        }
        return false;
    }

    public final Cursor validateCardArgs(MatrixCursor cursor, String[] selectionArgs, int path) {
        // Code "1" is returned before any argument check when the domestic flag is set and the
        // first-enter tips preference is still true.
        if (FeatureFlags.getDomesticState() && PreferenceUtils.getBooleanPreference("SP_NAME_FIRST_ENTER_TIPS",
                "SP_KEY_FIRST_ENTER_TIPS", true)) {
            return buildErrorCursor(cursor, "", "1");
        }
        if (path == CARD_QUERY_CURRENCY_VALUE) {
            // Length is checked before allNonEmpty, so allNonEmpty never indexes past the array.
            if (selectionArgs == null || selectionArgs.length != 4 || !allNonEmpty(selectionArgs, 4)) {
                return buildErrorCursor(cursor, "", "2");
            }
            // An amount containing the locale decimal separator may be 16 characters; without it
            // the limit is 15. For example, "1234567890.12345" (16 characters) passes, while a
            // 16-digit whole number fails with code "5".
            if (selectionArgs[2].contains(DecimalSeparator.getDecimalSeparator())) {
                if (selectionArgs[2].length() > 16) {
                    return buildErrorCursor(cursor, "", "5");
                }
            } else {
                if (selectionArgs[2].length() > 15) {
                    return buildErrorCursor(cursor, "", "5");
                }
            }
            // Order must be exactly "0" or "1"; convertWithCachedRate and fetchRemoteRate rely on
            // this.
            if (!selectionArgs[3].equals("0") && !selectionArgs[3].equals("1")) {
                return buildErrorCursor(cursor, "", "2");
            }
        } else if (path == CARD_QUERY_CURRENCY_CLICK_EVENT_INFO) {
            // Any other path value skips the argument checks and returns null after the
            // first-enter check.
            if (selectionArgs == null || selectionArgs.length != 3 || !allNonEmpty(selectionArgs, 3)) {
                return buildErrorCursor(cursor, "", "2");
            }
        }
        return null;
    }

    /**
     * path 0: currency query, 1: unit query
     */
    public final Cursor validateRequest(MatrixCursor cursor, String[] selectionArgs, int path) {
        // The preference is read before any check but is applied only after the arguments pass.
        boolean isFirst = PreferenceUtils.getBooleanPreference("SP_NAME_FIRST_ENTER_TIPS",
                "SP_KEY_FIRST_ENTER_TIPS", true);
        // When the empty-region flag is set, code "4" is returned before anything else is
        // validated.
        if (FeatureFlags.getEmptyRegionState()) {
            return buildErrorCursor(cursor, "", "4");
        }
        String tableName;
        // For currency queries, the amount in slot 2 is limited to 15 characters with no
        // decimal-separator allowance.
        if (path == 0) {
            if (selectionArgs == null || selectionArgs.length != 3 || !allNonEmpty(selectionArgs, 3)) {
                return buildErrorCursor(cursor, "", "2");
            }
            if (selectionArgs[2].length() > 15) {
                return buildErrorCursor(cursor, "", "5");
            }
            tableName = TABLE_NAME_CURRENCY_RATE;
            // The first-enter error carries the currency_rate action, so the caller learns which
            // feature was blocked.
            if (isFirst) {

                return buildErrorCursor(cursor, tableName, "1");
            }
        } else if (path == 1) {
            // For unit queries, the amount is in slot 3, and slot 2 holds the type code.
            if (selectionArgs == null || selectionArgs.length != 4 || !allNonEmpty(selectionArgs, 4)) {
                return buildErrorCursor(cursor, "", "2");
            }
            if (selectionArgs[3].length() > 15) {
                return buildErrorCursor(cursor, "", "5");
            }
            // An unknown type code gives a null table name, and the first-enter error then carries
            // an empty action.
            tableName = (String) unitTypeToTable.get(selectionArgs[2]);
            if (isFirst) {
                return buildErrorCursor(cursor, tableName, "1");
            }
        }
        return null;
    }

    /**
     * The keys are rate table names: the eight unit tables plus "currency_rate", which equals
     * TABLE_NAME_CURRENCY_RATE.
     */
    public final void putCurrencyActions() {
        tableActions.put("length_rate", "coloros.intent.action.LENGTH_UNIT");
        tableActions.put("area_rate", "coloros.intent.action.AREA_UNIT");
        tableActions.put("volume_rate", "coloros.intent.action.VOLUME_UNIT");
        tableActions.put("weight_rate", "coloros.intent.action.WEIGHT_UNIT");
        tableActions.put("temperature_rate", "coloros.intent.action.TEMPERATURE_UNIT");
        tableActions.put("speed_rate", "coloros.intent.action.SPEED_UNIT");
        tableActions.put("pressure_rate", "coloros.intent.action.PRESSURE_UNIT");
        tableActions.put("power_rate", "coloros.intent.action.POWER_UNIT");
        tableActions.put("currency_rate", "oplus.intent.action.EXCHANGE_RATE");
    }

    /**
     * The type codes "1" to "8" index the rate tables. Code "5" is listed, but queryUnitRate
     * converts temperature without reading its table.
     */
    public final void initUnitTypeTables() {
        unitTypeToTable.put("1", "length_rate");
        unitTypeToTable.put("2", "area_rate");
        unitTypeToTable.put("3", "volume_rate");
        unitTypeToTable.put("4", "weight_rate");
        unitTypeToTable.put("5", "temperature_rate");
        unitTypeToTable.put("6", "speed_rate");
        unitTypeToTable.put("7", "pressure_rate");
        unitTypeToTable.put("8", "power_rate");
    }

    /**
     * These use the same type codes as initUnitTypeTables, so a code resolves to a rate table and
     * a translation table of the same kind.
     */
    public final void initUnitTranslationTables() {
        unitTypeToTranslationTable.put("1", "length_translation");
        unitTypeToTranslationTable.put("2", "area_translation");
        unitTypeToTranslationTable.put("3", "volume_translation");
        unitTypeToTranslationTable.put("4", "weight_translation");
        unitTypeToTranslationTable.put("5", "temperature_translation");
        unitTypeToTranslationTable.put("6", "speed_translation");
        unitTypeToTranslationTable.put("7", "pressure_translation");
        unitTypeToTranslationTable.put("8", "power_translation");
    }

    /**
     * Called only from onCreate. All three maps must be filled before the first query.
     */
    public final void initTableMappings() {
        putCurrencyActions();
        initUnitTypeTables();
        initUnitTranslationTables();
    }
}
