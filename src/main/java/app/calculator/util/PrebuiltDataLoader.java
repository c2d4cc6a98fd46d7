/*
 * Fills unit-conversion tables in SQLite from JSON asset files. parseJsonAsset opens an asset and
 * walks its top-level object. For each element of the "data" array it calls the row parser chosen
 * by type and collects ContentValues. UnitProviderHelper.insertAll then writes that list into the
 * named table. Read errors are logged rather than thrown, and the rows parsed so far are returned,
 * so a missing asset yields an empty list.
 */
package app.calculator.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.currency.UnitProviderHelper;

public abstract class PrebuiltDataLoader {
    /**
     * Reads the name/value pairs of one object the caller has already opened, and stops at its
     * end; the caller must call endObject afterwards. It keeps category, language_code and
     * translation and skips any other field. Absent keys are simply missing from the result, and
     * on IOException the partial values are returned.
     */
    public static ContentValues parseTranslationRow(JsonReader jsonReader) {
        ContentValues contentValues = new ContentValues();
        try {
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if ("category".equals(name)) {
                    contentValues.put("category", jsonReader.nextString());
                } else if ("language_code".equals(name)) {
                    contentValues.put("language_code", jsonReader.nextString());
                } else if ("translation".equals(name)) {
                    contentValues.put("translation", jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (IOException e) {
            LogUtils.error("PrebuiltJsonParseUtils", "Exception:" + e.getMessage());
        }
        return contentValues;
    }

    /**
     * Same contract as parseTranslationRow, for unit_name, unit_rate and category. nextString also
     * accepts a JSON number, so a rate written as 0.001 is stored as the string "0.001".
     */
    public static ContentValues parseRateRow(JsonReader jsonReader) {
        ContentValues contentValues = new ContentValues();
        try {
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if ("unit_name".equals(name)) {
                    contentValues.put("unit_name", jsonReader.nextString());
                } else if ("unit_rate".equals(name)) {
                    contentValues.put("unit_rate", jsonReader.nextString());
                } else if ("category".equals(name)) {
                    contentValues.put("category", jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (IOException e) {
            LogUtils.error("PrebuiltJsonParseUtils", "Exception:" + e.getMessage());
        }
        return contentValues;
    }

    /**
     * Same contract as parseTranslationRow, but keyed by unit_name instead of category.
     */
    public static ContentValues parseUnitTranslationRow(JsonReader jsonReader) {
        ContentValues contentValues = new ContentValues();
        try {
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if ("unit_name".equals(name)) {
                    contentValues.put("unit_name", jsonReader.nextString());
                } else if ("language_code".equals(name)) {
                    contentValues.put("language_code", jsonReader.nextString());
                } else if ("translation".equals(name)) {
                    contentValues.put("translation", jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (IOException e) {
            LogUtils.error("PrebuiltJsonParseUtils", "Exception:" + e.getMessage());
        }
        return contentValues;
    }

    // type 1 reads rate rows, 2 unit translation rows, 3 category translation rows.
    public static ArrayList parseJsonAsset(Context context, String fileName, int type) {
        ArrayList arrayList = new ArrayList<>();
        AssetManager assets = context.getAssets();
        JsonReader jsonReader = null;
        try {
            // The reader chain is closed by try-with-resources; jsonReader is declared outside it
            // so the finally block can close it as well.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assets.open(fileName), StandardCharsets.UTF_8))) {
                jsonReader = new JsonReader(bufferedReader);
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    // The version value is read only to be logged.
                    if (name.equals("version")) {
                        LogUtils.info("PrebuiltJsonParseUtils", "parseJson version =" + Integer.parseInt(jsonReader.nextString()));
                    }
                    if (name.equals("data")) {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            // Each array element is an object. beginObject and endObject here
                            // bracket the row parser's loop, which consumes only the fields
                            // inside.
                            jsonReader.beginObject();
                            ContentValues row = null;
                            if (type != 1) {
                                if (type != 2) {
                                    if (type == 3) {
                                        row = parseTranslationRow(jsonReader);
                                    }
                                } else {
                                    row = parseUnitTranslationRow(jsonReader);
                                }
                            } else {
                                row = parseRateRow(jsonReader);
                            }
                            jsonReader.endObject();
                            // Rows stay null only when type matched no parser, so only parsed rows
                            // are collected.
                            if (row != null) {
                                arrayList.add(row);
                            }
                        }
                        jsonReader.endArray();
                    }
                }
                jsonReader.endObject();
            }
        } catch (IOException e) {
            LogUtils.error("PrebuiltJsonParseUtils", "parseJson read json error Exception:" + e.getMessage());
        } finally {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    LogUtils.error("PrebuiltJsonParseUtils", "Exception:" + e.getMessage());
                }
            }
        }
        return arrayList;
    }

    /**
     * Runs 17 inserts in a fixed order: eight rate tables with type 1, eight unit translation
     * tables with type 2, then the category translation table with type 3. Each asset file is
     * named after its table plus ".json".
     */
    public static void populateDatabase(Context context, SQLiteDatabase database) {
        new ArrayList<>();
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "length_rate.json", 1), "length_rate");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "area_rate.json", 1), "area_rate");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "volume_rate.json", 1), "volume_rate");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "speed_rate.json", 1), "speed_rate");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "weight_rate.json", 1), "weight_rate");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "power_rate.json", 1), "power_rate");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "pressure_rate.json", 1), "pressure_rate");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "temperature_rate.json", 1), "temperature_rate");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "length_translation.json", 2), "length_translation");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "area_translation.json", 2), "area_translation");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "volume_translation.json", 2), "volume_translation");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "speed_translation.json", 2), "speed_translation");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "weight_translation.json", 2), "weight_translation");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "power_translation.json", 2), "power_translation");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "pressure_translation.json", 2), "pressure_translation");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "temperature_translation.json", 2), "temperature_translation");
        UnitProviderHelper.insertAll(database, parseJsonAsset(context, "category_translation.json", 3), "category_translation");
    }

    /**
     * Reloads a single table by name. Only the eight rate tables are handled; any other name,
     * including the translation tables, does nothing.
     */
    public static void populateTable(Context context, SQLiteDatabase database, String tableName) {
        switch (tableName) {
            case "power_rate":
                UnitProviderHelper.insertAll(database, parseJsonAsset(context, "power_rate.json", 1), "power_rate");
                break;
            case "area_rate":
                UnitProviderHelper.insertAll(database, parseJsonAsset(context, "area_rate.json", 1), "area_rate");
                break;
            case "speed_rate":
                UnitProviderHelper.insertAll(database, parseJsonAsset(context, "speed_rate.json", 1), "speed_rate");
                break;
            case "volume_rate":
                UnitProviderHelper.insertAll(database, parseJsonAsset(context, "volume_rate.json", 1), "volume_rate");
                break;
            case "temperature_rate":
                UnitProviderHelper.insertAll(database, parseJsonAsset(context, "temperature_rate.json", 1), "temperature_rate");
                break;
            case "pressure_rate":
                UnitProviderHelper.insertAll(database, parseJsonAsset(context, "pressure_rate.json", 1), "pressure_rate");
                break;
            case "length_rate":
                UnitProviderHelper.insertAll(database, parseJsonAsset(context, "length_rate.json", 1), "length_rate");
                break;
            case "weight_rate":
                UnitProviderHelper.insertAll(database, parseJsonAsset(context, "weight_rate.json", 1), "weight_rate");
                break;
        }
    }
}
