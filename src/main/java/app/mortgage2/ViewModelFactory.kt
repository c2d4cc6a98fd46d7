/*
 * Builds the three mortgage conversion view models around one shared MortgageRepository. It
 * matches the requested class with isAssignableFrom in the order listed and throws
 * IllegalArgumentException for any other class. The unchecked casts depend on that match.
 */
package app.mortgage2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(
    private val repository: MortgageRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        return when {
            modelClass.isAssignableFrom(ConvertViewModel::class.java) -> {
                ConvertViewModel(repository) as T
            }

            modelClass.isAssignableFrom(FixedRateConvertViewModel::class.java) -> {
                FixedRateConvertViewModel(repository) as T
            }

            modelClass.isAssignableFrom(AdjustableRateConvertViewModel::class.java) -> {
                AdjustableRateConvertViewModel(repository) as T
            }

            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
