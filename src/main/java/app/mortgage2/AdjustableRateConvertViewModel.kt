/*
 * This is the adjustable-rate variant of the shared mortgage conversion state. It keeps a selected
 * rate and reloads the base and home rate arrays for it. It then derives each interest amount by
 * indexing an array and multiplying by the loan amount.
 */
package app.mortgage2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.loan.portfolio.MortgagePortfolioRequest

// File: AdjustableRateConvertViewModel.kt
class AdjustableRateConvertViewModel(repository: MortgageRepository) :
    BaseMortgageConvertViewModel(repository) {
    val rate = MutableLiveData<Int>()
    val rateData: LiveData<Int> = rate

    init {
        // arrIndex has not been set yet at this point, so both lookups receive a null index.
        arrIr.setValue(repository.getBaseRateValues(arrIndexData.value))
        arrIrStr.setValue(repository.getHomeRateValues(arrIndexData.value))
    }

    fun updateRate(value: Int, updateIR: () -> Unit) {
        this.setArrIndexAndUpdate(
            value,
            {
                // The fold arrays are keyed by the new value. They are filled before updateIR
                // runs, so the recalculation sees them.
                pfRateArr.setValue(repository.getFoldValues(value))
                pfRateArrStr.setValue(repository.getFoldLabels(value))
            },
            updateIR
        )
    }

    fun configureRequest(request: MortgagePortfolioRequest) {
        request.businessLoanInterestRate = 3.6
        request.providentLoanInterestRate = 2.85
    }

    fun setRate(rate: Int, amount: Double) {
        this.rate.setValue(rate)
        this.arrIr.setValue(repository.getBaseRateValues(rate))
        this.arrIrStr.setValue(repository.getHomeRateValues(rate))
        // Recomputes pfInterestRate from the arrays just reloaded, using the current provident
        // index.
        updateRateFromIndex(pfIrArrIndexData.value, amount)
    }

    fun updateLoanAmount(arrIndex: Int, amount: Double) {
        // Reads the fold value array rather than arrIr, and writes the result into bInterestRate.
        updateIrFromArray(arrIndex, pfRateArrData, bInterestRate, amount)
    }

    fun updateRateFromIndex(arrIndex: Int?, amount: Double) {
        updateIrFromArray(arrIndex, arrIrData, pfInterestRate, amount)
    }

    companion object
}
