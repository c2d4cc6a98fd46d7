package app.loan.portfolio

/**
 * ポートフォリオ：各月の出力スナップショット
 */
data class PortfolioMonthOutput(
    var remainingPrincipalBusiness: Double? = null,
    var remainingPrincipalProvident: Double? = null,
    var interestBusiness: Double? = null,
    var interestProvident: Double? = null,
    var interestTotal: Double? = null,
    var latestMonthlyPrincipalTotal: Double? = null,  // 直近月の元金合計
)
