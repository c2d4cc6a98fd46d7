/*
 * Maps each unit category to its translation URI, rate URI and version preference key, seeds the
 * default rate tables from prebuilt data, and writes downloaded conversion and currency data
 * through content provider batches. Most save methods check their input, build an operation list
 * that starts with a delete of the whole table followed by one insert per item, and hand it to
 * applyBatch under the "com.android.calculator2.unit" or "com.android.calculator2.currency"
 * authority. They return false on null or empty input, or when the batch throws. saveUnitResponse
 * and saveCurrencyInfoTranslation chain these writers and stop at the first failure, so tables
 * written before that point keep their new contents. Unit translation writes also store the data
 * version in the "convert_version_record" preferences.
 */
package app.dataload;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.android.calculator2.data.provider.UnitConvertProvider;
import com.android.calculator2.network.protocol.CategoryTranslation;
import com.android.calculator2.network.protocol.CurrencyInfo;
import com.android.calculator2.network.protocol.CurrencyInfoTranslationResponse;
import com.android.calculator2.network.protocol.CurrencyRate;
import com.android.calculator2.network.protocol.CurrencyRateResponse;
import com.android.calculator2.network.protocol.CurrencyTranslation;
import com.android.calculator2.network.protocol.Translation;
import com.android.calculator2.network.protocol.TranslationDetail;
import com.android.calculator2.network.protocol.Unit;
import com.android.calculator2.network.protocol.UnitRate;
import com.android.calculator2.network.protocol.UnitResponse;
import com.android.calculator2.network.protocol.UnitType;
import com.coloros.calculator.R;

import java.util.ArrayList;
import java.util.List;

import app.calculator.util.LogUtils;
import app.calculator.util.PrebuiltDataLoader;
import app.currency.UnitProviderHelper;

import calculator.uri.AreaRateUri;
import calculator.uri.AreaTranslationUri;
import calculator.uri.CategoryTranslationUri;
import calculator.uri.CurrencyInfoUri;
import calculator.uri.CurrencyRateUri;
import calculator.uri.CurrencyTranslationUri;
import calculator.uri.LengthRateUri;
import calculator.uri.LengthTranslationUri;
import calculator.uri.PowerRateUri;
import calculator.uri.PowerTranslationUri;
import calculator.uri.PressureRateUri;
import calculator.uri.PressureTranslationUri;
import calculator.uri.SpeedRateUri;
import calculator.uri.SpeedTranslationUri;
import calculator.uri.TemperatureRateUri;
import calculator.uri.TemperatureTranslationUri;
import calculator.uri.VolumeRateUri;
import calculator.uri.VolumeTranslationUri;
import calculator.uri.WeightRateUri;
import calculator.uri.WeightTranslationUri;

/**
 * Holds only static helpers; being abstract, it cannot be instantiated directly.
 */
public abstract class UpdateDataUtils {
    private static final String TAG = "UpdateDataUtils";

    /**
     * Returns null for any UnitType outside the eight listed cases, and saveUnitTranslations
     * treats that null as a failure. A null type throws NullPointerException at the switch, so
     * callers check for null first.
     */
    public static Uri getTranslationUri(UnitType type) {
        Uri uri = null;
        switch (type) {
            case LENGTH:
                uri = LengthTranslationUri.getUri();
                break;
            case AREA:
                uri = AreaTranslationUri.getUri();
                break;
            case VOLUME:
                uri = VolumeTranslationUri.getUri();
                break;
            case SPEED:
                uri = SpeedTranslationUri.getUri();
                break;
            case WEIGHT:
                uri = WeightTranslationUri.getUri();
                break;
            case POWER:
                uri = PowerTranslationUri.getUri();
                break;
            case PRESSURE:
                uri = PressureTranslationUri.getUri();
                break;
            case TEMPERATURE:
                uri = TemperatureTranslationUri.getUri();
                break;
            default:
                break;
        }

        return uri;
    }

    /**
     * Same mapping as getTranslationUri but for rate tables. A null result makes saveUnitRates
     * return false before it builds any operation.
     */
    public static Uri getRateUri(UnitType type) {
        Uri uri = null;
        switch (type) {
            case LENGTH:
                uri = LengthRateUri.getUri();
                break;
            case AREA:
                uri = AreaRateUri.getUri();
                break;
            case VOLUME:
                uri = VolumeRateUri.getUri();
                break;
            case SPEED:
                uri = SpeedRateUri.getUri();
                break;
            case WEIGHT:
                uri = WeightRateUri.getUri();
                break;
            case POWER:
                uri = PowerRateUri.getUri();
                break;
            case PRESSURE:
                uri = PressureRateUri.getUri();
                break;
            case TEMPERATURE:
                uri = TemperatureRateUri.getUri();
                break;
            default:
                break;
        }

        return uri;
    }

    /**
     * Gives the preference name under which saveUnitTranslations records a category's data
     * version, for example "length_version" for LENGTH. The switch covers the same cases as
     * getTranslationUri, so whenever that URI is non-null this key is non-null as well.
     */
    public static String getVersionKey(UnitType type) {
        String key = null;
        switch (type) {
            case LENGTH:
                key = "length_version";
                break;
            case AREA:
                key = "area_version";
                break;
            case VOLUME:
                key = "volume_version";
                break;
            case SPEED:
                key = "speed_version";
                break;
            case WEIGHT:
                key = "weight_version";
                break;
            case POWER:
                key = "power_version";
                break;
            case PRESSURE:
                key = "pressure_version";
                break;
            case TEMPERATURE:
                key = "temperature_version";
                break;
            default:
                break;
        }

        return key;
    }

    /**
     * The helper is opened in try-with-resources, so it is closed once all eight tables are
     * checked. The writable database it hands out is shared by every initDefaultRate call in the
     * loop.
     */
    public static void initDefaultRates(Context context) {
        try(SQLiteOpenHelper helper = new UnitConvertProvider.UnitConvertDatabaseHelper(context)) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Rate tables, each paired by index with its default source unit
            List<String> nameList = new ArrayList<>();
            // Default source unit names are read from string resources, so their values can differ
            // with the resource configuration.
            List<String> resList = new ArrayList<>();
            nameList.add("length_rate");
            nameList.add("area_rate");
            nameList.add("volume_rate");
            nameList.add("speed_rate");
            nameList.add("weight_rate");
            nameList.add("power_rate");
            nameList.add("pressure_rate");
            nameList.add("temperature_rate");
            resList.add(context.getResources().getString(R.string.length_src_default));
            resList.add(context.getResources().getString(R.string.area_src_default));
            resList.add(context.getResources().getString(R.string.volume_src_default));
            resList.add(context.getResources().getString(R.string.speed_src_default));
            resList.add(context.getResources().getString(R.string.weight_src_default));
            resList.add(context.getResources().getString(R.string.power_src_default));
            resList.add(context.getResources().getString(R.string.pressure_src_default));
            resList.add(context.getResources().getString(R.string.temperature_src_default));
            // Relies on both lists having the same length and order. For example, index 3 pairs
            // "speed_rate" with speed_src_default, and index 7 pairs "temperature_rate" with
            // temperature_src_default.
            for (int i = 0; i < nameList.size(); i++) {
                initDefaultRate(db, context, nameList.get(i), resList.get(i));
            }
        }
    }

    /**
     * Fills the table from prebuilt data only when UnitProviderHelper.hasUnitRate returns false
     * for the given unit in that table. The database belongs to the caller and is not closed here.
     */
    public static void initDefaultRate(SQLiteDatabase db,
                                       Context context, String tableName, String res) {
        if (!UnitProviderHelper.hasUnitRate(context, tableName, res)) {
            PrebuiltDataLoader.populateTable(context, db, tableName);
        }
    }

    /**
     * Replaces the category translation table with the given list. The delete is added first and
     * the operations run in list order, so the table ends up holding only the new rows. Returns
     * false for a null context or a null or empty list without touching the table.
     */
    public static boolean saveCategoryTranslations(Context context,
                                                   List<CategoryTranslation> list) {
        if ((context == null) || (list == null) || (list.size() < 1)) {
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        Uri uri = CategoryTranslationUri.getUri();
        ops.add(ContentProviderOperation.newDelete(uri).build());

        // Each item becomes one row of category id, language code and translation text.
        for (CategoryTranslation item : list) {
            int category = item.category;
            String languageCode = item.languageCode;
            String translation = item.translation;
            ContentValues values = new ContentValues();
            values.put("category", category);
            values.put("language_code", languageCode);
            values.put("translation", translation);
            ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }

        if (ops.size() <= 0) {
            return false;
        }

        boolean result = false;
        try {
            // A non-null result array counts as success. Any exception from the provider is logged
            // with its message and turned into false instead of reaching the caller.
            ContentProviderResult[] results = cr.applyBatch("com.android.calculator2.unit", ops);
            if (results != null) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "Exception:" + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Replaces the currency info table with one row per item, holding its MCC code, currency name
     * and icon name. It follows the same delete-then-insert batch as the other writers, under the
     * currency authority.
     */
    public static boolean saveCurrencyInfos(Context context,
                                            List<CurrencyInfo> list) {
        if ((context == null) || (list == null) || (list.size() < 1)) {
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        Uri uri = CurrencyInfoUri.getUri();
        ops.add(ContentProviderOperation.newDelete(uri).build());

        for (CurrencyInfo item : list) {
            String mccCode = item.mccCode;
            String currencyName = item.currencyName;
            String currencyIconName = item.currencyIconName;
            ContentValues values = new ContentValues();
            values.put("mcc_code", mccCode);
            values.put("currency_name", currencyName);
            values.put("currency_icon_name", currencyIconName);
            ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }

        if (ops.size() <= 0) {
            return false;
        }
        boolean result = false;
        try {
            ContentProviderResult[] results = cr.applyBatch("com.android.calculator2.currency", ops);
            if (results != null) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "Exception:" + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Writes currency infos first and currency translations second. If the second step fails, the
     * info table has already been replaced. A null context or an empty list inside the response
     * also yields false through the delegated checks.
     */
    public static boolean saveCurrencyInfoTranslation(Context context,
                                                      CurrencyInfoTranslationResponse response) {
        if (response == null) {
            return false;
        }
        if (!saveCurrencyInfos(context, response.currencyInfo)) {
            return false;
        }
        if (!saveCurrencyTranslations(context, response.currencyTranslation)) {
            return false;
        }
        // Logged only after both tables were written.
        LogUtils.debug(TAG, "saveCurrencyInfoTranslationToDb");
        return true;
    }

    /**
     * Unwraps the response and passes isUpdate through unchanged to saveCurrencyRates.
     */
    public static boolean saveCurrencyRateResponse(Context context,
                                                   CurrencyRateResponse response, boolean isUpdate) {
        if (response == null) {
            return false;
        }
        if (!saveCurrencyRates(context, response.currencyRate, isUpdate)) {
            return false;
        }
        return true;
    }

    /**
     * With isUpdate false, two rates give three operations: one delete and two inserts. With
     * isUpdate true, the same input gives two updates and no delete. An update whose pair has no
     * existing row matches nothing, so update mode never adds a new currency pair.
     */
    public static boolean saveCurrencyRates(Context context,
                                            List<CurrencyRate> list, boolean isUpdate) {
        if ((context == null) || (list == null) || (list.size() < 1)) {
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        Uri uri = CurrencyRateUri.getUri();
        // A full refresh replaces the table; an update edits matching rows in place
        if (!isUpdate) {
            ops.add(ContentProviderOperation.newDelete(uri).build());
        }

        // The values carry all three columns in both modes, so an update also rewrites the source
        // and destination names with the same values it matched on.
        for (CurrencyRate item : list) {
            String currencyNameSrc = item.currencyNameSrc;
            String currencyNameDst = item.currencyNameDst;
            double rate = item.rate;
            ContentValues values = new ContentValues();
            values.put("currency_name_src", currencyNameSrc);
            values.put("currency_name_dst", currencyNameDst);
            values.put("rate", rate);
            if (isUpdate) {
                // The two placeholders are bound in order, source first and then destination, so
                // each update touches only rows for that exact direction of conversion.
                String selection = "currency_name_src = ? AND currency_name_dst = ?";
                String[] selectionArgs = {currencyNameSrc, currencyNameDst};
                ops.add(ContentProviderOperation.newUpdate(uri)
                        .withSelection(selection, selectionArgs)
                        .withValues(values).build());
            } else {
                ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
            }
        }

        if (ops.size() <= 0) {
            return false;
        }
        boolean result = false;
        try {
            ContentProviderResult[] results = cr.applyBatch("com.android.calculator2.currency", ops);
            if (results != null) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "Exception:" + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Replaces the currency translation table with one row per currency name and language code
     * pair. Empty or null input returns false and leaves the existing rows in place.
     */
    public static boolean saveCurrencyTranslations(Context context,
                                                   List<CurrencyTranslation> list) {
        if ((context == null) || (list == null) || (list.size() < 1)) {
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        Uri uri = CurrencyTranslationUri.getUri();
        ops.add(ContentProviderOperation.newDelete(uri).build());

        for (CurrencyTranslation item : list) {
            String currencyName = item.currencyName;
            String languageCode = item.languageCode;
            String translation = item.translation;
            ContentValues values = new ContentValues();
            values.put("currency_name", currencyName);
            values.put("language_code", languageCode);
            values.put("translation", translation);
            ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }

        if (ops.size() <= 0) {
            return false;
        }
        boolean result = false;
        try {
            ContentProviderResult[] results = cr.applyBatch("com.android.calculator2.currency", ops);
            if (results != null) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "Exception:" + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * The null type check must come before getRateUri, because switching on a null enum throws. An
     * unmapped type returns false before any operation is built.
     */
    public static boolean saveUnitRates(Context context,
                                        UnitType unitType, List<UnitRate> list) {
        if ((context == null) || (list == null) || (list.size() < 1)
                || (unitType == null)) {
            return false;
        }

        Uri uri = getRateUri(unitType);
        if (uri == null) {
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Clears the whole rate table for this category, so units missing from the list disappear
        // after the batch.
        ops.add(ContentProviderOperation.newDelete(uri).build());

        // Each rate row stores the unit name, its conversion rate and its category id.
        for (UnitRate item : list) {
            String unitName = item.unitName;
            double rate = item.unitRate;
            int category = item.category;
            ContentValues values = new ContentValues();
            values.put("unit_name", unitName);
            values.put("unit_rate", rate);
            values.put("category", category);
            ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }

        if (ops.size() <= 0) {
            return false;
        }
        boolean result = false;
        try {
            ContentProviderResult[] results = cr.applyBatch("com.android.calculator2.unit", ops);
            if (results != null) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "Exception:" + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * For each Unit, rates are written before translations, and the loop stops at the first
     * failure. Category translations are saved only after every unit succeeded. The update time is
     * recorded last, so it is never set after a partial save.
     */
    public static boolean saveUnitResponse(Context context, UnitResponse response) {
        if (response == null) {
            return false;
        }
        for (Unit item : response.unit) {
            UnitType type = item.unitType;
            if (!saveUnitRates(context, type, item.unitRate)) {
                return false;
            }
            if (!saveUnitTranslations(context, type, item.translation,
                    item.unitVersion)) {
                return false;
            }
        }
        // Runs once for the whole response rather than once per unit.
        if (!saveCategoryTranslations(context, response.category.categoryTranslation)) {
            return false;
        }
        // Reached only when every unit table and the category table were written.
        DataLoadEngine.saveUnitUpdateTime(context);
        return true;
    }

    /**
     * Flattens each unit's translations into one row per unit name and language. For example, two
     * units with three languages each give one delete and six inserts. The version is saved only
     * if that batch succeeds.
     */
    public static boolean saveUnitTranslations(Context context,
                                               UnitType unitType,
                                               List<Translation> list,
                                               int version) {
        if ((context == null) || (list == null) || (list.size() < 1)
                || (unitType == null)) {
            return false;
        }

        // Starts as true and is cleared only by a null result or an exception, so it reflects the
        // batch outcome alone.
        boolean result = true;
        Uri uri = getTranslationUri(unitType);
        // Read before the URI check. For every type that passes that check the key is non-null,
        // because both switches cover the same cases.
        String key = getVersionKey(unitType);
        if (uri == null) {
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ops.add(ContentProviderOperation.newDelete(uri).build());

        for (Translation item : list) {
            List<TranslationDetail> detail = item.translationDetail;
            String unitName = item.unitName;
            // Inner loop over languages; unitName stays the same for all rows built from one
            // Translation.
            for (TranslationDetail sub : detail) {
                String languageCode = sub.languageCode;
                String translation = sub.translation;
                ContentValues values = new ContentValues();
                values.put("unit_name", unitName);
                values.put("language_code", languageCode);
                values.put("translation", translation);
                ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
            }
        }

        if (ops.size() <= 0) {
            return false;
        }
        try {
            ContentProviderResult[] results = cr.applyBatch("com.android.calculator2.unit", ops);
            if (results == null) {
                result = false;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "Exception:" + e.getMessage());
            result = false;
        }
        // Record the data version only once the translations were stored
        if (result) {
            // apply() updates the in-memory preferences right away and writes them to disk in the
            // background, so the stored version is visible to later reads at once.
            SharedPreferences preferences = context.getSharedPreferences("convert_version_record",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, version);
            editor.apply();
        }
        return result;
    }
}
