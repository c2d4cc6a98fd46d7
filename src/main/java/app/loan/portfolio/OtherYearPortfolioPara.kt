package app.loan.portfolio

/**
 * ポートフォリオ用年次パラメータ
 */
data class OtherYearPortfolioPara(
    val index: Int,                                 // 年次インデックス
    val total: Double?,                             // 集計合計額（nullable）
    val data: InterestPortfolioData,                // ポートフォリオ利息データ
    val inputData: PortfolioInputDetails,           // ポートフォリオ入力詳細
    val outputData: MortgageOutputDetails,          // ポートフォリオ出力詳細
    val monthlyRepaymentBusiness: Double,           // 月々の返済額（Business）
    val monthlyRepaymentProvident: Double,          // 月々の返済額（Provident）
)
