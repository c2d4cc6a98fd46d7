/*
 * Supplies MortgageConvertViewModel instances built on a shared LoanCalculator. Any requested
 * class that is not MortgageConvertViewModel or one of its supertypes raises
 * IllegalArgumentException, and the unchecked cast relies on that check.
 */
package app.mortgage2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// File: MortgageViewModelFactory.kt
class MortgageViewModelFactory(repository: LoanCalculator) : ViewModelProvider.Factory {
    val repository: LoanCalculator = repository

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MortgageConvertViewModel::class.java)) {
            return MortgageConvertViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
