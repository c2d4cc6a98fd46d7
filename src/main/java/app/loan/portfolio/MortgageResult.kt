/*
 * Read-only summary of a mortgage calculation in which every field defaults to null; only
 * calculateType can be reassigned after construction.
 */
package app.loan.portfolio

data class MortgageResult(
    val monthlyRepayment: Double? = null,
    /** 返還予定額合計（元利均等：＝元金部分＋利息部分、元金均等：＝元金部分＋最終月賦利息部分） */
    val totalRepayment: Double? = null,
    val totalInterest: Double? = null,
    val totalLoanAmount: Double? = null,
    val interestRateStandard: List<AnnualRepaymentDetails>? = null,
    var calculateType:CalculateType? = null,
)
