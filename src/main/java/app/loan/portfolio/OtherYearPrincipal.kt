package app.loan.portfolio

/**
 * Groups index, interest, loan type and monthly principal with the enter and output details.
 */
data class OtherYearPrincipal(
    val index: Int,
    val interest: Double,
    val loanMethod: LoanType,
    val monthlyPrincipal: Double,
    val enterData: MortgageCalculateEnter,
    val outputData: MortgageOutputDetails,
)
