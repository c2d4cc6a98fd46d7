/*
 * This is the fixed-rate variant. Rate array slot 0 holds the business rate and slot 1 the
 * provident fund rate, each written as a value and as a formatted string. pfInterestRate is the
 * selected slot's rate times the loan amount.
 */
package app.mortgage2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.loan.portfolio.MortgageProvidentFundRequest

// File: FixedRateConvertViewModel.kt
class FixedRateConvertViewModel(repository: MortgageRepository) : BaseMortgageConvertViewModel(repository) {
    val bRate = MutableLiveData<Double>()
    val bRateData: LiveData<Double> = bRate

    val pfRate = MutableLiveData<Double>()
    val pfRateData: LiveData<Double> = pfRate

    init {
        // Starts at index 30 with provident slot 0 selected, then loads the arrays for index 30.
        arrIndex.setValue(30)
        setPfIRArrIndex(0)
        arrIr.setValue(repository.getBaseRateValues(arrIndexData.value))
        arrIrStr.setValue(repository.getHomeRateValues(arrIndexData.value))
    }

    fun configureRequest(request: MortgageProvidentFundRequest) {
        request.loanInterestRate = 2.85
    }

    fun setBRate(rate: Double) {
        bRate.setValue(rate)
        updateRateArray(0, rate)
    }

    fun updateRate(value: Int, amount: Double) {
        this.setArrIndexAndUpdate(
            value,
            {
                // Fetches the business (true) and fund (false) rates for the new index. These
                // overwrite slots 0 and 1 before the recalculation below reads them.
                repository.getFundRate(true, value).let { setBRate(it) }
                repository.getFundRate(false, value).let { setPfRate(it) }
            },
            {
                updateLoanAmount(pfIrArrIndexData.value, amount)
            }
        )
    }

    fun setPfRate(rate: Double) {
        pfRate.setValue(rate)
        updateRateArray(1, rate)
    }

    fun updateRateArray(index: Int, rate: Double) {
        updateArrValue(index, rate, repository.formatHomeRate(index, rate.toString()), arrIr, arrIrStr)
    }

    fun updateLoanAmount(arrIndex: Int?, amount: Double) {
        updateIrFromArray(arrIndex, arrIrData, pfInterestRate, amount)
    }
}
