/*
 * Shows the mortgage checklist for equal principal-and-interest installments, fixing its
 * calculation type when the fragment is constructed.
 */
package app.mortgage

import app.loan.portfolio.CalculateType

/**
 * First checklist tab: the schedule with equal monthly installments (principal and interest).
 */
class FirstChecklistFragment : MortgageChecklistFragment() {
    init {
        // Set before the view is created, as loadSubmitData needs it.
        setCalculateType(CalculateType.EQUAL_PRINCIPAL_AND_INTEREST)
    }
}
