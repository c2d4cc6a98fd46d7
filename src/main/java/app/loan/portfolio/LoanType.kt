/*
 * Enum without fields; the portfolio loan is listed last, after the two single loan kinds, with
 * ordinal 2.
 */
package app.loan.portfolio

/**
 * 贷款类型：商业贷款 / 公积金贷款 / 组合贷款
 */
enum class LoanType {
    BUSINESS_LOAN,
    PROVIDENT_FUND_LOAN,
    PORTFOLIO_LOAN
}
