/*
 * Constants marking which loan form a list or button state belongs to.
 */
package app.mortgage

/**
 * The three loan forms of the mortgage calculator, in tab order.
 */
enum class CalculatorType {
    BUSINESS,
    FUND,
    PORTFOLIO
}
