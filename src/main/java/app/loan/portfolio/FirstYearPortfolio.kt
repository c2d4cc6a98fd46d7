package app.loan.portfolio

/**
 * 首年的借款方案数据
 */
data class FirstYearPortfolio(var outputData: MortgageOutputDetails,
                              var inputData: PortfolioInputDetails,
                              var data: InterestPortfolioData,//计算结果数据
                              var total: Double?,
                              var businessLoanRepayment: Double?,
                              var providentLoanRepayment: Double?)
