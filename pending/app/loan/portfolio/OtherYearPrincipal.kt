package app.loan.portfolio

/**
 * Groups index i, interest, loan type and monthly principal with the enter and output details.
 */
data class OtherYearPrincipal(
    val i: Int,
    val interest: Double,
    val loanMethod: LoanType,
    val monthlyPrincipal: Double,
    val enterData: MortgageCalculateEnter,
    val outputData: MortgageOutputDetails,
)
