/*
 * Immutable bundle of an index, portfolio interest data, input/output details, and the Business
 * and Provident monthly repayments.
 */
package app.loan.portfolio

data class SetDataPortfolio(
    val index: Int,
    val data:InterestPortfolioData,
    val inputData: PortfolioInputDetails,
    val outputData: MortgageOutputDetails,
    val monthlyRepaymentBusiness: Double,
    val monthlyRepaymentProvident: Double,
)
