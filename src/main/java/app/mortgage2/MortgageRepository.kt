/*
 * Derives commercial and housing-fund loan rates and their display strings from the cached
 * house-loan data, with built-in defaults. getLoanRate and getFundRate pick a rate by term index,
 * and return fixed defaults when the cached value is missing or does not parse. getFoldValues
 * scales the commercial rate by sixteen multipliers, and getFoldLabels wraps those values in
 * matching resource strings. The conversion and result methods either apply a user multiplier to a
 * base rate or fall back to a preset entry.
 */
package app.mortgage2

import android.content.Context
import app.calculator.util.LogUtils
import app.format.DataCleaner
import app.format.formatDisplay
import app.format.formatPercent
import app.format.roundToDouble
import app.format.trimFractionZeros
import com.android.calculator2.data.mortgage.model.network.HouseLoanData
import com.coloros.calculator.R

private const val TAG = "FragBaseMortgageConvertRepository"

class MortgageRepository(private val context: Context) {

    companion object {
    }

    /**
     * A positive fAmount is a multiplier on the term's base rate, rounded to 3 decimals: 4.9 × 1.1
     * gives 5.39. Otherwise pos picks one of the 16 preset folds and must be in 0..15. A fold
     * string that does not parse yields 0.0.
     */
    fun getConvertedAmount(fAmount: Double, pos: Int, fIndex: Int?): Double {
        val nLoadRate = getLoanRate(fIndex)
        return if (fAmount > 0) {
            roundToDouble(nLoadRate.times(fAmount), 3)
        } else {
            val fold = getFoldValues(fIndex)
            fold[pos].toDoubleOrNull() ?: 0.0
        }
    }

    /**
     * Text counterpart of getConvertedAmount, with the same branch choice. The non-positive case
     * returns the preset label at pos instead of a number.
     */
    fun formatConversionText(fAmount: Double, pos: Int, fIndex: Int?): String {
        val nLoadRate = getLoanRate(fIndex)
        return if (fAmount > 0) {
            val res =
                roundToDouble(nLoadRate.times(fAmount), 3)
            String.format(
                context.getString(R.string.base_rate_times),
                trimFractionZeros(fAmount),
                formatPercent(res.toString())
            )
        } else {
            val fold = getFoldLabels(fIndex)
            fold[pos]
        }
    }

    /**
     * Builds the 16 labels in the same order as getFoldValues, so a position indexes both arrays
     * alike. Entry 7 is the unscaled base rate, shown with the benchmark-rate wording.
     */
    fun getFoldLabels(fIndex: Int?): Array<String> {
        val labels = ArrayList<String>()
        val values = getFoldValues(fIndex)

        val formatValues = values.map { formatPercent(it) }

        labels.add(context.getString(R.string.seven_fold_several).format(formatValues[0]))
        labels.add(context.getString(R.string.eight_fold_several).format(formatValues[1]))
        labels.add(context.getString(R.string.eight_three_fold_several).format(formatValues[2]))
        labels.add(context.getString(R.string.eight_five_fold_several).format(formatValues[3]))
        labels.add(context.getString(R.string.eight_eight_fold_several).format(formatValues[4]))

        labels.add(context.getString(R.string.nine_several).format(formatValues[5]))
        labels.add(context.getString(R.string.nine_five_old_several).format(formatValues[6]))

        labels.add(
            context.getString(R.string.the_years_month)
                .format(context.getString(R.string.benchmark_interest_rate), formatValues[7])
        )
        labels.add(context.getString(R.string.one_point_zero_five).format(formatValues[8]))
        labels.add(context.getString(R.string.one_point_one).format(formatValues[9]))
        labels.add(context.getString(R.string.one_point_one_five).format(formatValues[10]))
        labels.add(context.getString(R.string.one_point_one_two).format(formatValues[11]))
        labels.add(context.getString(R.string.one_point_one_two_five).format(formatValues[12]))
        labels.add(context.getString(R.string.one_point_one_three).format(formatValues[13]))
        labels.add(context.getString(R.string.one_point_one_three_five).format(formatValues[14]))
        labels.add(context.getString(R.string.one_point_one_four).format(formatValues[15]))


        return labels.toTypedArray()
    }

    /**
     * The multipliers run from 0.7 up to 1.4, and entry 7 is the base rate itself. With fIndex
     * null the base is 4.9, so entry 0 is about 3.43 and entry 15 about 6.86 before formatDisplay.
     * Changing this order or count breaks the label positions in getFoldLabels.
     */
    fun getFoldValues(fIndex: Int?): Array<String> {
        val irate = getLoanRate(fIndex)

        val values = ArrayList<Double>()
        values.add(irate.times(0.7))
        values.add(irate.times(0.8))
        values.add(irate.times(0.83))
        values.add(irate.times(0.85))
        values.add(irate.times(0.88))

        values.add(irate.times(0.9))
        values.add(irate.times(0.95))

        values.add(irate)
        values.add(irate.times(1.05))
        values.add(irate.times(1.1))
        values.add(irate.times(1.15))
        values.add(irate.times(1.2))
        values.add(irate.times(1.25))
        values.add(irate.times(1.3))
        values.add(irate.times(1.35))
        values.add(irate.times(1.4))

        val strings = values.map { (formatDisplay(it)) }.toTypedArray()

        LogUtils.debug(TAG, strings.contentToString())
        return strings
    }

    /**
     * A null index returns 4.9 at once. Otherwise the term buckets are below 1, exactly 1, 2..3,
     * 4..5 and anything larger. Each bucket prefers its cached rate and falls back to 4.35, 4.35,
     * 4.75, 4.75 or 4.9 when the field is null or does not parse. The default argument 30 selects
     * the last bucket.
     */
    fun getLoanRate(fIndex: Int? = 30): Double {
        val data = DataCleaner.getHouseLoanData(context)
        if (fIndex == null) {
            return 4.9
        } else if (fIndex < 1) {
            //半年
            if (data != null && data.mBus6mLoanRate != null) {
                return data.mBus6mLoanRate!!.toDoubleOrNull() ?: 4.35
            }
            return 4.35
        } else if (fIndex == 1) {
            //一年
            if (data != null && data.mBus1yLoanRate != null) {
                return data.mBus1yLoanRate!!.toDoubleOrNull() ?: 4.35
            }
            return 4.35
        } else if (fIndex in 2..3) {
            //三年
            if (data != null && data.mBus3yLoanRate != null) {
                val s = data.mBus3yLoanRate!!
                return s.toDoubleOrNull() ?: 4.75
            }
            return 4.75
        } else if (fIndex in 4..5) {
            //五年
            if (data != null && data.mBus5yLoanRate != null) {
                val s = data.mBus5yLoanRate!!
                return s.toDoubleOrNull() ?: 4.75
            }
            return 4.75
        }
        //> 五年
        if (data != null && data.mBusO5yLoanRate != null) {
            return data.mBusO5yLoanRate!!.toDoubleOrNull() ?: 4.9
        }
        return 4.9
    }

    /**
     * Returns exactly two labels: the first-home rate at index 0 and the second-home rate at index
     * 1.
     */
    fun getHomeRateValues(fIndex: Int?): Array<String> {
        val labels = ArrayList<String>()

        val rates = getBaseRateValues(fIndex).map { formatPercent(it) }

        labels.add(formatHomeRate(0, rates[0]))
        // 公积金利率
        labels.add(formatHomeRate(1, rates[1]))

        return labels.toTypedArray()
    }

    /**
     * The rates are plain Double.toString values, and callers add the percent sign when they
     * format them.
     */
    fun getBaseRateValues(fIndex: Int?): Array<String> {
        val ls = ArrayList<Double>()
        ls.add(getFundRate(true, fIndex))
        ls.add(getFundRate(false, fIndex))
        return ls.map { it.toString() }.toTypedArray()
    }

    /**
     * A null index returns 2.85. Terms up to 5 use the short-term fields, and longer terms use the
     * long-term fields. Only isFirstHome == true selects the first-home rate, so false and null
     * both give the second-home rate (defaults 2.775 and 3.325).
     */
    fun getFundRate(isFirstHome: Boolean?, fIndex: Int?): Double {
        val data = DataCleaner.getHouseLoanData(context)
        if (fIndex == null) {
            return 2.85
        } else if (fIndex <= 5) {
            //5年（含）以下
            return if (isFirstHome == true) {
                if (data != null && data.mAccFU5yLoanRate != null) {
                    return data.mAccFU5yLoanRate!!.toDoubleOrNull() ?: 2.35
                }
                2.35
            } else {
                if (data != null && data.mAccSU5yLoanRate != null) {
                    return data.mAccSU5yLoanRate!!.toDoubleOrNull() ?: 2.775
                }
                2.775
            }
        }
        //5年以上
        return if (isFirstHome == true) {
            if (data != null && data.mAccFO5yLoanRate != null) {
                return data.mAccFO5yLoanRate!!.toDoubleOrNull() ?: 2.85
            }
            2.85
        } else {
            if (data != null && data.mAccSO5yLoanRate != null) {
                return data.mAccSO5yLoanRate!!.toDoubleOrNull() ?: 3.325
            }
            3.325
        }
    }

    /**
     * Adds a percent sign only when it is missing, so a value that is already formatted does not
     * end with two. Index 0 uses the first-home wording, and any other index uses the second-home
     * wording.
     */
    fun formatHomeRate(index: Int, value: String): String {
        //提取不然会变2个百分号
        val baseRate = if (!value.contains("%")) formatPercent(value) else value
        return if (index == 0) {
            String.format(
                context.getString(R.string.first_home_base_interest_rate),
                baseRate
            )
        } else {
            String.format(
                context.getString(R.string.second_home_base_interest_rate),
                baseRate
            )
        }
    }

    /**
     * With val1 > 0 the multiplier always applies to the first-home rate, whatever the index.
     * Example: val1 1.1, fIndex 10 and no cached data give 2.85 × 1.1, rounded to 3.135. Otherwise
     * it returns the fund rate that the index selects.
     */
    fun getResultRate(val1: Double, index: Int, fIndex: Int?): Double {
        val nFundRate = getFundRate(index == 0, fIndex)
        return if (val1 > 0) {
            roundToDouble(getFundRate(true, fIndex).times(val1), 3)
        } else {
            nFundRate
        }
    }

    /**
     * Text counterpart of getResultRate: a positive multiplier is shown against the first-home
     * base, and otherwise the index picks the first-home or second-home wording.
     */
    fun formatResultRate(val1: Double, index: Int, fIndex: Int?): String {
        val loadRate = formatPercent(getFundRate(index == 0, fIndex).toString())

        return if (val1 > 0) {
            val res = roundToDouble(getFundRate(true, fIndex).times(val1), 3)
            String.format(
                context.getString(R.string.benchmark_interest_first_home),
                trimFractionZeros(val1),
                formatPercent(res.toString())
            )
        } else if (index == 0) {
            String.format(context.getString(R.string.first_home_base_interest_rate), loadRate)
        } else {
            String.format(context.getString(R.string.second_home_base_interest_rate), loadRate)
        }
    }
}
