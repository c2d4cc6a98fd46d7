/*
 * Sets the inherited rate state to the fold rates and labels for term index 30, and reloads both
 * from MortgageRepository when the term changes. The refresh lambda and updateIR go to the
 * inherited setArrIndexAndUpdate, and applyRate hands the chosen fold to updateIrFromArray.
 */
package app.mortgage2

import app.loan.portfolio.MortgageBusinessRequest

class ConvertViewModel(
    repository: MortgageRepository
) : BaseMortgageConvertViewModel(repository) {

    init {
        arrIndex.value = 30
        bIrArrIndex.value = 7
        // Index 30 falls into the over-five-year branch of getLoanRate, so the first fold list
        // uses the long-term base rate.
        pfRateArr.value = repository.getFoldValues(arrIndex.value)
        pfRateArrStr.value = repository.getFoldLabels(arrIndex.value)
    }

    /**
     * Writes a fixed 3.6 into the request, whatever rate the repository holds.
     */
    fun setRequestRate(request: MortgageBusinessRequest) { request.loanInterestRate = 3.6 }
    
    fun postRateUpdate(loadDays: Int, updateIR: () -> Unit) {
        setArrIndexAndUpdate(
            loadDays,
            {
                pfRateArr.value = repository.getFoldValues(loadDays)
                pfRateArrStr.value = repository.getFoldLabels(loadDays)
            },
            updateIR
        )
    }

    fun applyRate(fIndex: Int?, fRate: Double) {
        updateIrFromArray(fIndex, pfRateArrData, bInterestRate, fRate)
    }

    companion object {

    }
}
