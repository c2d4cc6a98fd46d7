package app.loan.portfolio

/**
 * ポートフォリオ：初回の入力状態
 */
data class PortfolioFirstInput(
    var monthlyPrincipalBusiness: Double? = null,     // Business：月の元金額
    var monthlyPrincipalProvident: Double? = null,    // Provident：月の元金額
    var monthlyPrincipalTotal: Double? = null,        // 月の元金合計
    var monthlyRepaymentEqualsAmountOfPrincipal: Double? = null, // 元金均等返済の月額
)
