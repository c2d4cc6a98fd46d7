/*
 * Holds the shared inputs of a mortgage calculation, both as parsed numbers and as the raw text
 * they came from, and is extended by the business, provident fund and portfolio request types. The
 * as-prefixed helpers narrow a base reference to one of those subtypes, and the valid-text getters
 * return an input string only while it still parses to the stored number. Subclasses override
 * isValid to add their own conditions on top of super.isValid().
 */
package app.loan.portfolio

import app.calculator.util.LogUtils
import app.format.stripSeparators
import java.io.Serializable
import java.time.LocalDate

abstract class MortgageBaseRequest : Serializable {

    var calculationMethod: CalculationMethod? = null
    var lumpSum: Double? = null
    var firstRepaymentDate: LocalDate? = null
    var numberOfLoanYears: Int? = null
    var loanInterestRate: Double? = null
    /**
     * Defaults to 7.0, so validLoanRatioText accepts text such as 7 or 7.0 even before a ratio is
     * set.
     */
    var loanRatio: Double? = 7.0
    var loanAmount: Double? = null
    var lumpSumText: String? = null
    var loanRatioText: String? = null
    var loanAmountText: String? = null
    var note: String? = null

    /**
     * 转换商业贷款请求
     */
    fun asBusinessRequest(): MortgageBusinessRequest? {
        // The is check behind isBusinessRequest guards the cast, so a mismatched subtype yields
        // null instead of throwing.
        return if (isBusinessRequest) this as MortgageBusinessRequest else null
    }

    /**
     * 转换公积金贷款请求
     */
    fun asProvidentFundRequest(): MortgageProvidentFundRequest? {
        return if (isProvidentFundRequest) this as MortgageProvidentFundRequest else null
    }

    /**
     * 转换混合贷款请求
     */
    fun asPortfolioRequest(): MortgagePortfolioRequest? {
        return if (isPortfolioRequest) this as MortgagePortfolioRequest else null
    }

    /**
     * 获取去掉分隔符的贷款数额输入字符串，与贷款数额不一致时返回空
     */
    val validLoanAmountText: String? get() {
        val text = loanAmountText
        return if (text == null) {
            LogUtils.debug(TAG, "loanAmountText 数据为空")
            null
        } else {
            val value = stripSeparators(text)
            // When the stripped text does not parse and loanAmount is null, both sides are null,
            // so the check passes and the stripped text is returned.
            if (value?.toDoubleOrNull() != loanAmount) {
                LogUtils.debug(TAG, "loanAmountText 和 loanAmount 数据不统一：$loanAmountText:$loanAmount")
                null
            } else {
                value
            }
        }
    }

    /**
     * 获取贷款成数输入字符串，与贷款成数不一致时返回空
     */
    val validLoanRatioText: String? get() {
        return if (loanRatioText == null) {
            LogUtils.debug(TAG, "loanRatioText 数据为空")
            null
        } else {
            val value = loanRatioText
            // Unparseable text counts as 0.0, so text such as abc matches only a loanRatio of 0.0;
            // no separators are stripped, so the original text is returned.
            if ((value?.toDoubleOrNull() ?: 0.0) != loanRatio) {
                LogUtils.debug(TAG, "loanRatioText 和 loanRatio 数据不统一：$loanRatioText:$loanRatio")
                null
            } else {
                loanRatioText
            }
        }
    }

    /**
     * 获取首付款输入字符串，与首付款不一致时返回空
     */
    val validLumpSumText: String? get() {
        return if (lumpSumText == null) {
            LogUtils.debug(TAG, "lumpSumText 数据为空")
            null
        } else {
            val value = lumpSumText
            if ((value?.toDoubleOrNull() ?: 0.0) != lumpSum) {
                LogUtils.debug(TAG, "lumpSumText 和 lumpSum 数据不统一：$lumpSumText:$lumpSum")
                null
            } else {
                lumpSumText
            }
        }
    }

    val isBusinessRequest get() = this is MortgageBusinessRequest

    val isProvidentFundRequest get() = this is MortgageProvidentFundRequest

    val isPortfolioRequest get() = this is MortgagePortfolioRequest

    open fun isValid(): Boolean {
        LogUtils.debug(TAG, toString())
        // The null check runs first and && short-circuits, so the ?: fallbacks below never decide
        // the result; lumpSum, numberOfLoanYears and loanInterestRate must each be strictly
        // positive.
        return listOf<Any?>(calculationMethod, lumpSum, firstRepaymentDate, numberOfLoanYears, loanInterestRate).all {
            it != null
        }
                //首付款金额必须大于0元
                && (lumpSum ?: -1.0).run { !(this <= 0) }
                //贷款年限必须大于0
                && (numberOfLoanYears ?: 0).run { this > 0 }
                //贷款利率必须大于0
                && (loanInterestRate ?: -1.0).run { !(this <= 0) }
                //LTV贷成模式下，还需要判断贷成数和贷款金额
                && if (calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
            // loanRatio and loanAmount are checked only in TOTAL_HOUSE_PRICE mode, so under any
            // other calculationMethod they may be null and the request can still be valid.
            listOf<Double?>(loanRatio, loanAmount).all {
                it != null
            }
                    //贷成数必须大于0
                    && (loanRatio ?: -1.0).run { !(this <= 0) }
                    //贷款金额必须大于0
                    && (loanAmount ?: -1.0).run { !(this <= 0) }
        } else {
            true
        }
    }

    /**
     * Leaves out the text fields and note; since isValid logs toString(), a subclass override also
     * changes what the base check logs.
     */
    override fun toString(): String {
        return "calculationMethod=$calculationMethod, lumpSum=$lumpSum, firstRepaymentDate=$firstRepaymentDate, " +
                "numberOfLoanYears=$numberOfLoanYears, loanInterestRate=$loanInterestRate, loanRatio=$loanRatio, " +
                "loanAmount=$loanAmount"
    }

    companion object {
        private const val TAG = "MortgageBaseRequest"
    }
}
