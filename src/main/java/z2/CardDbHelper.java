/*
 * Opens the currency card database through SQLiteOpenHelper. createTables builds the single table,
 * and onCreate runs it and only logs an SQLException. Any version change in either direction drops
 * the table and recreates it, which loses the stored cards. toContentValues maps a CardInfo to one
 * row and fills in nulls, so every text column gets a value.
 */
package z2;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.calculator2.data.bean.CardInfo;

import app.calculator.util.LogUtils;

/**
 * Database of the currency cards: one row of "currency_card_info" per card instance on the card
 * host, found by card_id and card_index. Names, amounts, focus and times are stored as text, the
 * two rates as numbers.
 */
public class CardDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "CardDbHelper";
    private static final String DATABASE_NAME = "currency_card.db";
    /**
     * Raising this number makes the next open call onUpgrade, which drops every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME_CARD_INFO = "currency_card_info";

    public CardDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public final void createTables(SQLiteDatabase db) {
        LogUtils.info(TAG, "onCreate table");
        // IF NOT EXISTS turns a second call into a no-op. UNIQUE on card_id with card_index means
        // a second row for the same pair is rejected unless the insert uses a replace or ignore
        // conflict rule.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_CARD_INFO + "("
                + "card_id TEXT, "
                + "card_index TEXT, "
                + "service_id TEXT, "
                + "card_info_data TEXT, "
                + "language_code TEXT, "
                + "currency_name_one TEXT, "
                + "currency_name_tow TEXT, "
                + "currency_name_one_number TEXT, "
                + "currency_name_tow_number TEXT, "
                + "focus_content TEXT, "
                + "click_time TEXT, "
                + "refresh_time TEXT, "
                + "clear_number TEXT, "
                + "rate_one_to_two DOUBLE, "
                + "rate_two_to_one DOUBLE, "
                + "UNIQUE(card_id, card_index) );");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // An SQLException here is only logged, so the open still completes, without the table.
            createTables(db);
        } catch (SQLException ex) {
            LogUtils.error(TAG, "create table failed " + ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this only for a higher version, so the guard holds; dropping the
        // table and then running onCreate rebuilds the current schema.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CARD_INFO);
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, SQLiteOpenHelper throws on a lower version; here the table is
        // rebuilt instead, so a lower version can still open the file.
        if (newVersion < oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CARD_INFO);
            onCreate(db);
        }
    }

    /**
     * The row for a card. The focus is taken from the "ONE" / "TOW" string and, when that was
     * never set, from the focus flag. Missing text is stored as "".
     */
    public static ContentValues toContentValues(CardInfo info) {
        ContentValues values = new ContentValues();
        values.put("card_id", nonNull(info.getCardId()));
        values.put("card_index", nonNull(info.getCardIndex()));
        values.put("service_id", nonNull(info.getServiceId()));
        values.put("card_info_data", nonNull(info.getCardInfoData()));
        values.put("language_code", nonNull(info.getLanguageCode()));
        values.put("currency_name_one", nonNull(info.getOneCurrencyName()));
        values.put("currency_name_tow", nonNull(info.getTowCurrencyName()));
        values.put("currency_name_one_number", nonNull(info.getOneCurrencyNumber()));
        values.put("currency_name_tow_number", nonNull(info.getTowCurrencyNumber()));
        String focus = info.getFocusPosition();
        if (focus == null || focus.isEmpty()) {
            // Used only when the string is null or empty: isRateCurrencyOrder true gives "ONE" and
            // false gives "TOW". A stored "TOW" is kept even when the flag says otherwise.
            focus = info.isRateCurrencyOrder() ? "ONE" : "TOW";
        }
        values.put("focus_content", focus);
        // Times are stored as the text of String.valueOf, so a click time of 12345 is stored as
        // "12345".
        values.put("click_time", String.valueOf(info.getOldClick()));
        values.put("refresh_time", String.valueOf(info.getUpdateTime()));
        // The flag is stored as "1" or "0" text, the two values CardRecord documents for
        // clear_number.
        values.put("clear_number", info.isIsClearNumber() ? "1" : "0");
        values.put("rate_one_to_two", info.getRateOneToTow());
        values.put("rate_two_to_one", info.getRateTowToOne());
        return values;
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}
