/*
 * Enum without fields, so each scheme carries no formula of its own; declaration order fixes the
 * ordinals 0 and 1.
 */
package app.loan.portfolio

/**
 * 还款方式：等额本金 / 等额本息
 */
enum class CalculateType {
    EQUAL_AMOUNT_OF_PRINCIPAL,
    EQUAL_PRINCIPAL_AND_INTEREST
}
