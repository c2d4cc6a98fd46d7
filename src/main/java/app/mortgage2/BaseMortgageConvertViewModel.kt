/*
 * Shared LiveData state for the mortgage conversion screens: selected array indices, rate arrays
 * with parallel display strings, derived interest amounts and the loan amount. Subclasses fill the
 * arrays from the repository. They then read a rate string by index and multiply it by an amount
 * into a derived interest field. The repository helpers only delegate. Every setter uses setValue,
 * so calls belong on the main thread.
 */
package app.mortgage2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.calculator.util.LogUtils

// File: BaseMortgageConvertViewModel.kt
abstract class BaseMortgageConvertViewModel(
    val repository: MortgageRepository
) : ViewModel() {
    val arrIndex = MutableLiveData<Int>()
    val arrIndexData: LiveData<Int> = arrIndex
    val bIrArrIndex = MutableLiveData<Int>()
    val bIrArrIndexData: LiveData<Int> = bIrArrIndex
    val pfIrArrIndex = MutableLiveData<Int>()
    val pfIrArrIndexData: LiveData<Int> = pfIrArrIndex

    val bInterestRate = MutableLiveData<Double>()
    val bInterestRateData: LiveData<Double> = bInterestRate
    val pfInterestRate = MutableLiveData<Double>()
    val pfInterestRateData: LiveData<Double> = pfInterestRate

    val pfRateArr = MutableLiveData<Array<String>?>()
    val pfRateArrData: LiveData<Array<String>?> = pfRateArr
    val pfRateArrStr = MutableLiveData<Array<String>?>()
    val pfRateArrStrData: LiveData<Array<String>?> = pfRateArrStr

    val arrIr = MutableLiveData<Array<String>?>()
    val arrIrData: LiveData<Array<String>?> = arrIr
    val arrIrStr = MutableLiveData<Array<String>?>()
    val arrIrStrData: LiveData<Array<String>?> = arrIrStr

    val loanAmount = MutableLiveData<Double>()
    val loanAmountData: LiveData<Double> = loanAmount

    /**
     * This passes straight through to the repository, as do the other calculate and format
     * helpers.
     */
    fun calculateBInterest(amount: Double, i: Int, currency: Int?): Double =
        repository.getResultRate(amount, i, currency)

    fun formatBInterest(amount: Double, i: Int, currency: Int?): String =
        repository.formatResultRate(amount, i, currency)

    fun setBInterestRate(rate: Double) {
        bInterestRate.setValue(rate)
        LogUtils.debug("FragBaseMortgageConvertViewModel", "bInterestRate=${bInterestRateData.value}")
    }

    fun setBIRArrIndex(index: Int) {
        bIrArrIndex.setValue(index)
        LogUtils.debug("FragBaseMortgageConvertViewModel", "curBIRArrIndex=${bIrArrIndexData.value}")
    }

    fun setPfIRArrIndex(index: Int) {
        pfIrArrIndex.setValue(index)
        LogUtils.debug("FragBaseMortgageConvertViewModel", "curPFIRArrayIndex=${pfIrArrIndexData.value}")
    }

    // Only applies a changed, non-null amount when force is false
    fun setLoanAmount(amount: Double?, force: Boolean? = false) {
        val currentAmount = loanAmount.value
        // force defaults to false. A null or true force leaves the amount untouched, and so does
        // an amount equal to the current one.
        if (currentAmount != amount && force == false) {
            amount?.let { loanAmount.setValue(it) }
        }
    }

    fun setPfInterestRate(rate: Double) {
        pfInterestRate.setValue(rate)
        LogUtils.debug("FragBaseMortgageConvertViewModel", "pfInterestRate=${pfInterestRateData.value}")
    }

    /**
     * Order matters here. The index is stored first, then setArrIR refreshes the arrays, and only
     * then does updateIR recompute rates from them.
     */
    fun setArrIndexAndUpdate(index: Int, setArrIR: () -> Unit, updateIR: () -> Unit) {
        arrIndex.setValue(index)
        setArrIR.invoke()
        updateIR.invoke()
    }

    fun updateArrValue(
        index: Int,
        value: Double,
        formatted: String,
        liveDataArrIR: MutableLiveData<Array<String>?>,
        liveDataArrIRStr: MutableLiveData<Array<String>?>
    ) {
        // The stored array is edited in place and then set again so observers are notified. An
        // out-of-range index still triggers a notification. A missing array is replaced by an
        // empty one.
        val arr = liveDataArrIR.value ?: emptyArray()
        if (index in arr.indices) arr[index] = value.toString()
        liveDataArrIR.setValue(arr)

        val arrStr = liveDataArrIRStr.value ?: emptyArray()
        if (index in arrStr.indices) arrStr[index] = formatted
        liveDataArrIRStr.setValue(arrStr)
    }

    fun updateIrFromArray(
        index: Int?,
        liveDataArrIR: LiveData<Array<String>?>,
        liveDataIR: MutableLiveData<Double>,
        amount: Double
    ) {
        val arr = liveDataArrIR.value
        // A null index changes nothing. For example, with the array ["2.0", "x"] and an amount of
        // 50, index 0 stores 100.0. Index 1 stores null because "x" does not parse, and index 5
        // stores null because it is out of range.
        index?.let {
            if (it in (arr?.indices ?: emptyList())) {
                val rate = arr?.get(it)?.let { it.toDoubleOrNull() }
                liveDataIR.setValue(rate?.times(amount))
            } else {
                liveDataIR.setValue(null)
            }
        }
    }

    fun calculatePfInterest(rate: Double, index: Int, value: Int?): Double =
        repository.getConvertedAmount(rate, index, value)

    fun formatPfInterest(rate: Double, index: Int, value: Int?): String =
        repository.formatConversionText(rate, index, value)

    companion object
}
