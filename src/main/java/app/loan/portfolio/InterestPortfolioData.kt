package app.loan.portfolio

/**
 * 借款内容数据
 */
data class InterestPortfolioData(var interestBusiness: Double? = null,
                                 var interestProvident: Double? = null,
                                 var interestTotal: Double? = null,
                                 var principalBusiness: Double? = null,
                                 var principalProvident: Double? = null,
                                 var latestMonthlyRepaymentTotal: Double? = null,
                                 var principalTotal: Double? = null)
