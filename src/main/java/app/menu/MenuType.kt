/*
 * Two constants identifying the interest-rate menu rows; their order fixes their ordinals.
 */
package app.menu

/**
 * The menu rows of the loan forms that the list scrolls to when their popup opens.
 */
enum class MenuType {
    MENU_INTEREST_RATE_STANDARD,
    MENU_LOAN_INTEREST_RATE
}
