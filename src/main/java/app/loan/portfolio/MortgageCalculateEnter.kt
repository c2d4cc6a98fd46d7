/*
 * Immutable input set for one repayment calculation, except totalLoanAmount, which stays
 * reassignable.
 */
package app.loan.portfolio

import java.time.LocalDate

data class MortgageCalculateEnter(
    val firstRepaymentDate: LocalDate?,
    val numberOfLoanYears: Int?,
    val months: Int,
    val monthlyRate: Double,
    var totalLoanAmount: Double
)
