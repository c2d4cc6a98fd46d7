/*
 * Adds business-loan rate settings to the base request and makes a non-null interestRateStandard a
 * further condition for validity.
 */
package app.loan.portfolio

import app.calculator.util.LogUtils

/*
 * 商业贷款请求
 */
class MortgageBusinessRequest : MortgageBaseRequest() {

    var interestRateStandard: RateType? = null
    var baseRateItem: String? = null
    var baseRateIndex: Int? = null
    var businessOption: IndexedAmount? = null

    /**
     * Each call logs twice, here and in super.isValid(), both times with this class's toString.
     */
    override fun isValid(): Boolean {
        LogUtils.debug(TAG, toString())
        return super.isValid() && interestRateStandard != null
    }

    override fun toString(): String {
        return "interestRateStandard=$interestRateStandard, ${super.toString()}"
    }

    companion object {
        private const val TAG = "MortgageBusinessRequest"
    }
}
