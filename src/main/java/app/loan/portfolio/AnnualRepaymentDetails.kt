package app.loan.portfolio

/**
 * 年度还款信息
 */
data class AnnualRepaymentDetails(
        var currentYear: Int? = null,

        //本年的还款总额
        var totalRepayments: Double? = null,

        //本年的还款总利息
        var totalInterest: Double? = null,

        //月度还款明细信息
        var monthlyRepaymentDetails: MutableList<MonthlyRepaymentDetails>? = null,

        //本年总还款信息对应的方式
        var loanMethod: LoanType? = null
) {
    //只还利息
    var isInterestOnly: Boolean = false

    //该年度已经还清
    var isFinished: Boolean = false

    //本年度该计算到第几个月
    var monthCount: Int = 0

    //月度还款明细需要拆分为几个items进行显示
    var periodCount: Int = 1

}
