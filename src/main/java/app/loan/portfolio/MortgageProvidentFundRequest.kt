/*
 * Provident fund loan request that adds two fields to the base request: the typed multiplier text
 * and the indexed rate it applies to. Both stay null until set, and toString puts the typed text
 * before the base request's text.
 */
package app.loan.portfolio

/*
 * 公积金贷款请求
 */
class MortgageProvidentFundRequest : MortgageBaseRequest() {

    /**
     * Text of the rate multiplier typed in the rate menu's input dialog; null when a listed rate
     * is chosen.
     */
    var repaymentMethod: String? = null

    /**
     * The listed rate the multiplier applies to (index) and the multiplier itself (amount).
     */
    var repaymentOption: IndexedAmount? = null

    override fun toString(): String {
        return "repaymentMethod=$repaymentMethod, ${super.toString()}"
    }
}
