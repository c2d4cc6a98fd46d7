/*
 * One in-memory HouseLoanData field and one shared-preferences string carry all state here:
 * saveData writes both, useCachedData rebuilds the field from the string, fetchData resets only
 * the field, and clear removes both. Every JSON path goes through parse. The two input-field
 * methods share applyRestriction, while the menu method only shows the tip icon.
 */
package app.format

import android.content.Context
import app.calculator.util.LogUtils
import app.loan.portfolio.TxtInputRestReq
import com.android.calculator2.data.mortgage.model.network.HouseLoanData
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Holds the mortgage rates the screen computes with, caches the last server answer as JSON in the
 * preferences, and applies input limits to the mortgage input fields.
 *
 * Online, [fetchData] drops the rates in use, so until the server's answer arrives through
 * [saveData] the built-in rate tables apply. Offline, [useCachedData] takes the cached answer.
 */
object DataCleaner {
    private const val TAG = "DataCleaner"
    private const val PREFS_NAME = "mortgage_house_loan"
    private const val KEY_HOUSE_LOAN = "house_loan_data"

    @Volatile
    private var houseLoanData: HouseLoanData? = null

    /**
     * Stores the server's rates (HouseLoanData as JSON) and uses them from now on.
     */
    @JvmStatic
    fun saveData(context: Context, json: String) {
        // apply writes to disk in the background, but the preferences object sees the new string
        // at once. The raw text is kept even when parse rejects it, and the field then becomes
        // null.
        prefs(context).edit().putString(KEY_HOUSE_LOAN, json).apply()
        houseLoanData = parse(json)
    }

    /**
     * The cached JSON, or null when nothing was saved since the last [clear].
     */
    @JvmStatic
    fun getCachedData(context: Context): String? {
        return prefs(context).getString(KEY_HOUSE_LOAN, null)
    }

    @JvmStatic
    fun useCachedData(context: Context) {
        // A missing cache, an unreadable cache and data whose isEmpty is true all end in null,
        // which means the built-in tables.
        houseLoanData = getCachedData(context)?.let { parse(it) }
    }

    @JvmStatic
    fun fetchData(context: Context) {
        houseLoanData = null
    }

    /**
     * The rates in use, or null for the built-in tables. Data missing any rate is never used,
     * because HouseLoanData's getters fail on a missing rate.
     */
    @JvmStatic
    fun getHouseLoanData(context: Context): HouseLoanData? {
        return houseLoanData
    }

    @JvmStatic
    fun clear(context: Context) {
        // Removing the key and resetting the field together keeps getCachedData and
        // getHouseLoanData in step.
        prefs(context).edit().remove(KEY_HOUSE_LOAN).apply()
        houseLoanData = null
    }

    /**
     * Loan amount field: input length, upper bound (and its decimal places), unit text and display
     * mode from the request.
     */
    @JvmStatic
    fun restrictAmountInput(context: Context?, preference: MortgageInputPreference?, restriction: TxtInputRestReq) {
        applyRestriction(preference, restriction)
    }

    /**
     * Loan ratio field: as [restrictAmountInput], and the default ratio becomes the shown value
     * while nothing is typed.
     */
    @JvmStatic
    fun restrictRatioInput(context: Context?, preference: MortgageInputPreference?, restriction: TxtInputRestReq) {
        applyRestriction(preference, restriction)
        restriction.assignment?.let { preference?.assignment = it }
    }

    /**
     * Business rate menu of the portfolio loan: its rate is picked from a menu, not typed, so no
     * input limit applies; it starts on the LPR standard, whose tip icon shows.
     */
    @JvmStatic
    fun applyRateRestriction(context: Context?, preference: MortgageMenuPreference?) {
        preference?.setIconVisible(true)
    }

    private fun applyRestriction(preference: MortgageInputPreference?, restriction: TxtInputRestReq) {
        // A null preference makes the whole restriction a no-op.
        val input = preference ?: return
        input.setMaxLength(restriction.maxFilter)
        input.setMaxValue(restriction.maxValue, countDecimalPlaces(restriction.maxValue))
        // Without unit text the field keeps whatever unit it already shows.
        restriction.symbolStr?.let { input.setUnit(it) }
        input.setMode(restriction.type)
    }

    /**
     * Every call opens the same private file by name, so all methods share one store.
     */
    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun parse(json: String): HouseLoanData? {
        return try {
            // Gson returns null for a JSON null, and takeIf drops data whose isEmpty is true;
            // callers see both as the built-in tables.
            Gson().fromJson(json, HouseLoanData::class.java)?.takeIf { it.isEmpty() == false }
        } catch (e: JsonSyntaxException) {
            LogUtils.error(TAG, "cached house loan data unreadable: " + e.message)
            null
        }
    }
}
