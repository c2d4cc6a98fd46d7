package app.loan.portfolio

import java.time.Month

/**
 * 月度还款信息页面明细数据
 */
data class MonthlyRepaymentDetails(val month: Month? = null,
                                   //月度还款总计（每月还款额）
                                   var totalLoanRepayment: Double? = null,
                                   //该期还款额中的本金部分
                                   var principalOfPeriod: Double? = null,
                                   //该期还款额中的利息部分
                                   var interestForPeriod: Double? = null,
                                   //该期结束还款后剩余贷款金额
                                   var remainderOfPeriod: Double? = null,
                                   //商贷偿还月供
                                   var businessLoanRepayment: Double? = null,
                                   //公积金偿还月供
                                   var providentLoanRepayment: Double? = null,
                                   //本期还款对应的方式
                                   var loanMethod: LoanType? = null,
                                   //年内阶段数（从第几期开始算）到几期
                                   var periodNumber: Int = 1,
                                   //年内阶段数（从第几年开始算）到几年，例如2-3，就是2,3二年
                                   var yearNumber: Int = 1,
                                   //显示各个金额栏所占的宽度
                                   var otherColumnWidths: List<Int> = mutableListOf(),
                                   var monthSpan: Int = 1) {

    //只输出金额相关字段，不含显示参数
    override fun toString(): String {
        // Two instances that print the same can still be unequal, because equals and hashCode also
        // compare periodNumber, yearNumber, otherColumnWidths and monthSpan. copy() shares the same
        // otherColumnWidths list.
        return "MonthlyRepaymentDetails(month=$month, totalLoanRepayment=$totalLoanRepayment, " +
                "principalOfPeriod=$principalOfPeriod, interestForPeriod=$interestForPeriod, " +
                "remainderOfPeriod=$remainderOfPeriod, businessLoanRepayment=$businessLoanRepayment, " +
                "providentLoanRepayment=$providentLoanRepayment, loanMethod=$loanMethod)"
    }
}
