/*
 * Collects the inputs for a loan split into a provident part and a business part, and decides
 * whether they can be calculated. isValid runs its checks in a fixed order: required values
 * non-null, then isPortfolioInvalid, then isLoanAmountConsistent, and, for the total-house-price
 * method only, a positive loanRatio and loanAmount. The two valid...Text getters return the raw
 * amount text only while it still parses to the stored numeric amount.
 */
package app.loan.portfolio

import app.calculator.util.LogUtils
import app.format.roundToDouble

class MortgagePortfolioRequest : MortgageBaseRequest() {
    var providentRepaymentMethod: String? = null

    var providentRateIndex: Int? = null

    var businessRateIndex: Int? = null

    var providentLoanAmountText: String? = null

    var providentRateText: String? = null

    var businessLoanAmountText: String? = null

    var businessRateText: String? = null

    var providentRateOption: IndexedAmount? = null

    var businessRateOption: IndexedAmount? = null

    var providentEnabled = false

    var providentNumberOfLoanYears: Int? = null

    var providentLoanInterestRate: Double? = null

    var businessEnabled = false

    var businessNumberOfLoanYears: Int? = null

    var businessInterestRateStandard: RateType? = null

    var businessLoanInterestRate: Double? = null

    var businessRepaymentPlan: String? = null

    /**
     * Starts at 0.0 rather than null, so an amount never set adds nothing to the sum in
     * isLoanAmountConsistent.
     */
    var providentLoanAmount: Double? = 0.0

    var businessLoanAmount: Double? = 0.0


    val validProvidentLoanAmountText: String?
        // 不整合の場合
        get() {
            if (providentLoanAmountText == null) {
                return null
            }
            // Text that does not parse counts as 0.0, and a null stored amount never matches; e.g.
            // text "1500" with an amount of 1500.0 is returned, but with 1500.5 the getter yields
            // null.
            val providentLoanAmountTextValue = providentLoanAmountText?.toDoubleOrNull() ?: 0.0
            if (providentLoanAmountTextValue != providentLoanAmount) {
                return null
            }
            return providentLoanAmountText
        }


    val validBusinessLoanAmountText: String?
        // 不整合の場合
        get() {
            if (businessLoanAmountText == null) {
                return null
            }
            val businessLoanAmountTextValue = businessLoanAmountText?.toDoubleOrNull() ?: 0.0
            if (businessLoanAmountTextValue != businessLoanAmount) {
                return null
            }
            return businessLoanAmountText
        }

    /**
     * True when the lump sum is not positive, both amounts are not positive, or either part lacks
     * a positive term or rate. Elvis binds tighter than ||, so a null term counts as true and a
     * null rate as 0.0, and both parts need a term and a rate even when one amount is 0.0.
     */
    fun isPortfolioInvalid(): Boolean =
        // 1. 契約借入金額 <= 0
        (lumpSum ?: 0.0) <= 0.0
            // 2. 積立住宅.借入金額 and 事業主体者.借入金額 <= 0
            || ((providentLoanAmount ?: 0.0) <= 0.0
                    && (businessLoanAmount ?: 0.0) <= 0.0)
            // 3. 積立住宅.(借入期間・借入利率) or 事業主体者.(借入期間・借入利率) 未入力
            ||
            providentNumberOfLoanYears?.let {
                it <= 0
            } ?: true || (providentLoanInterestRate   ?: 0.0) <= 0.0
            ||
            businessNumberOfLoanYears?.let {
                it <= 0
            } ?: true || (businessLoanInterestRate  ?: 0.0) <= 0.0

    override fun isValid(): Boolean {
        // Any null among the eight values listed below fails at once, so the later steps always
        // see a non-null method, lump sum and date.
        LogUtils.debug("MortgagePortfolioRequest", toString())
        // 共通metadata検証
        if (listOf(
                calculationMethod,
                lumpSum,
                firstRepaymentDate,
                providentNumberOfLoanYears,
                providentLoanInterestRate,
                businessNumberOfLoanYears,
                businessInterestRateStandard,
                businessLoanInterestRate
            ).any { it == null }
        ) {
            return false
        }

        if (isPortfolioInvalid()) {
            return false
        }
        // 「すべて記入」的金额一致检查
        if (!isLoanAmountConsistent()) {
            return false
        }

        if (calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
            // Inside the lambda, loanRatio ?: -1.0 <= 0 parses as (loanRatio ?: -1.0) <= 0, so a
            // null or non-positive ratio or amount fails.
            if (
                listOf(
                    loanRatio,
                    loanAmount,
                ).any { it == null || loanRatio ?: -1.0 <= 0 || loanAmount ?: -1.0 <= 0 }
            ) return false
        }
        return true
    }

    /**
     * 入力された値は正しいかチェックする
     * @return Boolean true：正しい, false：正しくない
     */
    fun isLoanAmountConsistent(): Boolean {
        var isConsistent = false
        // The provident plus business sum, after roundToDouble, must exactly equal lumpSum for the
        // total-loan-amount method and loanAmount otherwise; e.g. 1200.0 + 800.0 gives 2000.0,
        // which matches a lumpSum of 2000.0.
        if (calculationMethod == CalculationMethod.TOTAL_LOAN_AMOUNT) {
            val roundedTotalLoanAmount =
                roundToDouble((providentLoanAmount ?: 0.0) + (businessLoanAmount ?: 0.0))
            isConsistent = lumpSum == roundedTotalLoanAmount
        } else {
            val roundedTotalLoanAmount =
                roundToDouble((providentLoanAmount ?: 0.0) + (businessLoanAmount ?: 0.0))
            return loanAmount == roundedTotalLoanAmount
        }
        return isConsistent
    }

    /**
     * Both parts' amount, term and rate come first, followed by the base class string; isValid
     * logs this text.
     */
    override fun toString(): String {
        return "providentLoanAmount=${providentLoanAmount}, providentNumberOfLoanYears=${providentNumberOfLoanYears}, providentLoanInterestRate=${providentLoanInterestRate}" +
                ", businessLoanAmount=${businessLoanAmount}, businessNumberOfLoanYears=${businessNumberOfLoanYears}, businessInterestRateStandard=${businessInterestRateStandard}, businessLoanInterestRate=${businessLoanInterestRate}" +
                "," + super.toString()
    }

    companion object
}
