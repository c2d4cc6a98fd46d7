/*
 * Enum without fields; declaration order fixes the ordinals, 0 for the loan total and 1 for the
 * house price.
 */
package app.loan.portfolio

/**
 * 计算方式：按贷款总额 / 按房屋总价（乘以贷款成数）
 */
enum class CalculationMethod {
    TOTAL_LOAN_AMOUNT,
    TOTAL_HOUSE_PRICE
}
