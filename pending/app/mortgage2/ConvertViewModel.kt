package app.mortgage2

import app.loan.portfolio.MortgageBusinessRequest

class ConvertViewModel(
    repository: MortgageRepository
) : BaseMortgageConvertViewModel(repository) {

    init {
        // Set before the arrays below, which read it; 30 lands in the over-five-year band of
        // getLoanRate.
        mArrIndex.value = 30
        mBIRArrIndex = 7
        pfRateArr.value = repository.getFoldValues(mArrIndex.value)
        pfRateArrStr.value = repository.getFoldLabels(mArrIndex.value)
    }

    fun setRequestRate(request: MortgageBusinessRequest) = request.setLoanInterestRate(3.6)
    
    fun postRateUpdate(loadDays: Int, updateIR: () -> Unit) {
        setArrIndexAndUpdate(
            loadDays,
            {
                // Values and labels are rebuilt together so they stay aligned by position.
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
