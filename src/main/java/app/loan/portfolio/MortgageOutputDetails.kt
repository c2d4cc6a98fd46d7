/*
 * Mutable result holder for mortgage calculations in which every field is nullable and starts at
 * null, so a caller sets only the figures that apply. The first group holds one loan's figures, a
 * yearly schedule list and the latest year's monthly breakdown. The second group holds combined
 * totals and the remaining principal split into business and provident parts.
 */
package app.loan.portfolio

/**
 * As a data class, equals compares the list contents, while copy shares the same list objects.
 */
data class MortgageOutputDetails(
    var monthlyRepayment: Double? = null,
    /** 返還予定額合計（元利均等：＝元金部分＋利息部分、元金均等：＝元金部分＋最終月賦利息部分） */
    var totalRepayment: Double? = null,
    var totalInterest: Double? = null,
    var totalLoanAmount: Double? = null,
    var interestRateStandard: MutableList<AnnualRepaymentDetails>? = null,
    var latestYear: Int? = null,
    var latestAnnualInterest: Double? = null,
    /** 利息部分 + 元金部分（元利均等はすべて同額・元金均等は初回が最大額）*/
    var totalRepaymentInLatestYear: Double? = null,
    var monthlyRepaymentDetailsForLatestYear: MutableList<MonthlyRepaymentDetails>? = null,
    var latestYearDetails: AnnualRepaymentDetails? = null,
    var totalRemainingRepayment: Double? = null,
    var remainingPrincipal: Double? = null,

    var monthlyRepaymentTotal: Double? = null,
    var repaymentAmountTotal: Double? = null,
    var combinedInterestTotal: Double? = null,
    var latestAnnualInterestTotal: Double? = null,
    var repaymentInLatestYearTotal: Double? = null,
    var mRemainingRepaymentTotal: Double? = null,
    var remainingPrincipalBusiness: Double? = null,
    var remainingPrincipalProvident: Double? = null,
    var remainingPrincipalTotal: Double? = null,
    var monthlyRepaymentEqualsAmountOfPrincipal: Double? = null,
)
