package app.loan.portfolio

import java.time.LocalDate

/**
 * ポートフォリオ画面で使う入力・条件のスナップショット
 */
data class PortfolioInputDetails(
    var numberOfLoanYearsBusiness: Int? = null,         // Business：返済年数
    var numberOfLoanYearsProvident: Int? = null,        // Provident：返済年数
    var numberOfLoanYearsMost: Int? = null,             // Most：返済年数
    var monthsBusiness: Int? = null,                    // Business：返済月数
    var monthsProvident: Int? = null,                   // Provident：返済月数
    var monthsMost: Int? = null,                        // Most：返済月数
    var firstRepaymentDate: LocalDate? = null,          // 初回返済日
    var totalLoanAmountBusiness: Double? = null,        // Business：ローン総額
    var totalLoanAmountProvident: Double? = null,       // Provident：ローン総額
    var totalLoanAmountMost: Double? = null,            // Most：ローン総額
    var monthlyRateMost: Double? = null,                // 月利
    var monthlyRateBusiness: Double? = null,            // 月利
    var monthlyRateProvident: Double? = null,           // 月利
)
