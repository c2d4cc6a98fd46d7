/*
 * Enum without fields; LPR comes first with ordinal 0, and the base interest rate follows with
 * ordinal 1.
 */
package app.loan.portfolio

/**
 * 利率标准：LPR / 基准利率
 */
enum class RateType {
    LPR,
    BASE_INTEREST_RATE
}
