package app.mortgage

import app.loan.portfolio.CalculateType

/**
 * Second checklist tab: the schedule with equal principal each month and falling interest.
 */
class SecondChecklistFragment : MortgageChecklistFragment() {
    init {
        // Set before the view is created, as loadSubmitData needs it.
        setCalculateType(CalculateType.EQUAL_AMOUNT_OF_PRINCIPAL)
    }
}
