/*
 * Computes mortgage repayment schedules for commercial, provident-fund and combined loans and
 * publishes each result through its own LiveData. Each public calculate method returns early on an
 * invalid request. Otherwise it builds a MortgageCalculateEnter on the IO dispatcher: the percent
 * rate becomes a monthly fraction and the amount, given in units of ten thousand, is multiplied by
 * KB. It then runs the equal-principal or equal-installment loop, passes the result through
 * repository.addLeadingRow on the Default dispatcher, and sets the LiveData back on Main. A single
 * MortgageOutputDetails per run carries the running balance, the open year's month list and
 * totals, and interestRateStandard, the list of closed yearly summaries; the helpers mutate it in
 * place, so the order in which they are called matters. Combined loans are delegated to
 * repository.calculate, and the rate table is fetched through repository.submitRequest and parsed
 * with Gson.
 */
package app.mortgage2

import android.content.Context
import android.util.DisplayMetrics
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.calculator.util.LogUtils
import app.dataload.DataLoadListener
import app.dataload.LoadError
import app.format.roundToDouble
import app.loan.portfolio.AnnualRepaymentDetails
import app.loan.portfolio.CalculateType
import app.loan.portfolio.CalculationMethod
import app.loan.portfolio.LoanType
import app.loan.portfolio.MonthlyRepaymentDetails
import app.loan.portfolio.MortgageBusinessRequest
import app.loan.portfolio.MortgageCalculateEnter
import app.loan.portfolio.MortgageOutputDetails
import app.loan.portfolio.MortgagePortfolioRequest
import app.loan.portfolio.MortgageProvidentFundRequest
import app.loan.portfolio.MortgageResult
import app.loan.portfolio.OtherYearPrincipal
import com.android.calculator2.data.mortgage.model.network.HouseLoanData
import com.android.calculator2.data.mortgage.model.network.HouseLoanResp
import com.google.gson.Gson
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 贷款计算核心：封装业务/公积金/组合贷计算和数据加载
class MortgageConvertViewModel(private val repository: LoanCalculator) : ViewModel() {

    /**
     * Set only from calculateBusinessLoan, on the main thread, after addLeadingRow has run on the
     * result.
     */
    private val _businessResult = MutableLiveData<MortgageResult>()
    val businessResult: LiveData<MortgageResult>
        get() = _businessResult

    private val _providentResult = MutableLiveData<MortgageResult>()
    val providentResult: LiveData<MortgageResult>
        get() = _providentResult

    private val _combinedResult = MutableLiveData<MortgageResult>()
    val combinedResult: LiveData<MortgageResult>
        get() = _combinedResult

    companion object {
        /**
         * Request amounts are given in units of ten thousand, so an input of 100 becomes 100 *
         * 10000 = 1,000,000 before any calculation.
         */
        const val KB: Double = 10000.0         // 以万元计量的倍数常量
    }
    // 利率表数据
    private val _houseLoanData = MutableLiveData<HouseLoanData>()
    /**
     * Updated only when a response parses to a non-null house-loan section; errors and empty
     * responses leave the last value in place.
     */
    val houseLoanData: LiveData<HouseLoanData>
        get() = _houseLoanData
    // 计算协程作用域，ViewModel 清除时取消
    private val viewModelScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Cancels all in-flight calculation coroutines when the ViewModel is cleared (e.g. activity destroyed).
    override fun onCleared() {
        super.onCleared()
        // Because the scope is built on a SupervisorJob, a failure in one calculation does not
        // cancel the others, while cancelling here stops all of them so no result is posted after
        // the ViewModel is cleared.
        viewModelScope.coroutineContext.cancel()
    }

    // 输入历史和标志
    val inputHistory: HashMap<Any, Any> = HashMap()
    var businessReady: Boolean = false
    var providentReady: Boolean = false

    // 按还款方式分派计算
    private fun calculateLoan(calcType: CalculateType, enterData: MortgageCalculateEnter, loanType: LoanType): MortgageResult {
        // The when expression has to cover every CalculateType constant, so adding a new repayment
        // method requires a new branch here.
        return when (calcType) {
        CalculateType.EQUAL_AMOUNT_OF_PRINCIPAL -> calculateEqualAmountPrincipal(enterData,loanType)
        CalculateType.EQUAL_PRINCIPAL_AND_INTEREST -> calculateEqualPrincipalAndInterest(enterData, loanType)
        }
    }

    /**
     * 商业贷款计算：结果经 repository.addLeadingRow 处理后发布。
     */
    fun calculateBusinessLoan(submitData: MortgageBusinessRequest, calculationType: CalculateType, displayMetrics: DisplayMetrics) {
        // An invalid request posts nothing, so observers keep whatever result they last received.
        if (!submitData.isValid()) return

        // The coroutine starts on Main; the work moves to IO and then Default, and control returns
        // to Main only for the LiveData assignment at the end.
        viewModelScope.launch {
            // IO 线程：计算贷款结果
            val result = withContext(Dispatchers.IO) {
                // A null year count becomes 0, so the period count is 0 and both calculation loops
                // run zero times.
                val numberOfLoanYears = submitData.numberOfLoanYears ?: 0
                // The annual percentage rate becomes a monthly fraction: 4.9 / 100 / 12 ≈
                // 0.0040833. With CalculationMethod.TOTAL_LOAN_AMOUNT, the lump sum is used
                // instead of loanAmount. A missing amount becomes 0, and a missing year
                // count also becomes 0, which yields an empty schedule.
                val enterData = MortgageCalculateEnter(
                    submitData.firstRepaymentDate, numberOfLoanYears,
                    numberOfLoanYears * 12,
                    (submitData.loanInterestRate ?: 0.0) / 100 / 12,
                    ((if (submitData.calculationMethod == CalculationMethod.TOTAL_LOAN_AMOUNT) submitData.lumpSum
                    else submitData.loanAmount) ?: 0.0) * KB
                )
                LogUtils.debug("MortgageConvertViewModel", submitData.toString())
                // The result is tagged with the repayment method so that addLeadingRow and
                // observers can tell which schedule it holds.
                calculateLoan(calculationType, enterData, LoanType.BUSINESS_LOAN).apply {
                    this.calculateType = calculationType
                }
            }
            // 追加首行
            val rdlResult = withContext(Dispatchers.Default) {
                // addLeadingRow receives the display metrics and returns the object that is
                // actually published; the raw calculation result is never posted.
                repository.addLeadingRow(result, displayMetrics)
            }
            // Assigning value directly is valid here because the coroutine has resumed on the Main
            // dispatcher.
            _businessResult.value = rdlResult
        }
    }

    /**
     * 公积金贷款计算：结果经 repository.addLeadingRow 处理后发布。
     */
    fun calculateProvidentFundLoan(submitData: MortgageProvidentFundRequest, calculationType: CalculateType, displayMetrics: DisplayMetrics) {
        // Same pipeline as calculateBusinessLoan; only the LoanType passed to calculateLoan and
        // the target LiveData differ.
        if (!submitData.isValid()) return

        viewModelScope.launch {
            // IO 线程：提交数据并计算
            val result = withContext(Dispatchers.IO) {
                val numberOfLoanYears = submitData.numberOfLoanYears ?: 0
                // This conversion is identical to the one in calculateBusinessLoan, so a change to
                // the rate or amount handling must be made in both places.
                val enterData = MortgageCalculateEnter(
                    submitData.firstRepaymentDate, numberOfLoanYears,
                    numberOfLoanYears * 12,
                    (submitData.loanInterestRate ?: 0.0) / 100 / 12,
                    ((if (submitData.calculationMethod == CalculationMethod.TOTAL_LOAN_AMOUNT) submitData.lumpSum
                    else submitData.loanAmount) ?: 0.0) * KB
                )
                LogUtils.debug("MortgageConvertViewModel", submitData.toString())
                calculateLoan(calculationType, enterData, LoanType.PROVIDENT_FUND_LOAN).apply {
                    this.calculateType = calculationType
                }
            }
            // 追加首行
            val rdlResult = withContext(Dispatchers.Default) {
                repository.addLeadingRow(result, displayMetrics)
            }
            // Publishes on Main after the Default-dispatcher step, mirroring the business path.
            _providentResult.value = rdlResult
        }
    }

    /**
     * 拉取房贷利率数据，结果发布到 [houseLoanData]。
     *
     * @param context Activity / Context 用于网络请求回调
     */
    fun loadHouseLoanData(context: Context) {
        // Only onData does any work; the start, error, offline and success callbacks are empty, so
        // a failed load simply leaves houseLoanData unchanged.
        repository.submitRequest(context, object : DataLoadListener {
            override fun onStart2(startTime: Int) {}
            override fun onError(errorCode: Int, error: LoadError) {}
            override fun onServerOffline() {}
            override fun onSuccess(data: Int) {}

            override fun onData(data: ByteArray?) {
                // A null body is passed to Gson as a null string, and Gson returns null for that,
                // which the safe-call chain below then drops.
                val response = Gson().fromJson(
                    if (data != null) String(data, Charsets.UTF_8) else null,
                    HouseLoanResp::class.java
                )
                LogUtils.debug("MortgageConvertRepository", "$response")
                val houseLoan = response?.mData?.mHouseLoan
                // postValue is used because it may be called from any thread, whereas setting
                // value requires the main thread.
                if (houseLoan != null) _houseLoanData.postValue(houseLoan)
            }
        })
    }

    // 摘要完成函数：将中间信息写入摘要和表格
    private fun updateYearSummary(outputData: MortgageOutputDetails, loanType: LoanType?) {
        // Copies the open year's running totals and month list from outputData into
        // latestYearDetails; a null loanType leaves the loanMethod that was set when the year
        // opened.
        fillYearSummary(outputData.latestYearDetails, loanType, outputData.latestYear, outputData.totalRepaymentInLatestYear, outputData.latestAnnualInterest, outputData.monthlyRepaymentDetailsForLatestYear)
    }

    /**
     * Opens the first year of an equal-installment schedule: it seeds the year, interest and total
     * from period 0, starts a new month list with the rounded first record, and creates an empty
     * summary. The summary is filled afterwards by the caller through updateYearSummary.
     */
    private fun recordFirstYear(
        outputData: MortgageOutputDetails, enterData: MortgageCalculateEnter,
        interestOfPeriod: Double, totalLoanRepayment: Double?, principalOfPeriod: Double, loanType: LoanType?
    ) {
        val firstDate = enterData.firstRepaymentDate
        outputData.latestYear = firstDate?.year
        outputData.latestAnnualInterest = interestOfPeriod
        outputData.totalRepaymentInLatestYear = totalLoanRepayment
        val firstRecord = MonthlyRepaymentDetails(firstDate?.month, totalLoanRepayment, principalOfPeriod, interestOfPeriod, outputData.remainingPrincipal)
        outputData.monthlyRepaymentDetailsForLatestYear = arrayListOf()
        fillMonthRecord(loanType, outputData.monthlyRepaymentDetailsForLatestYear, firstRecord)
        outputData.latestYearDetails = AnnualRepaymentDetails()
    }

    /**
     * Equal-principal counterpart of recordFirstYear. The payment comes from
     * monthlyRepaymentEqualsAmountOfPrincipal, which the loop must set before calling, and the
     * summary is filled here rather than by the caller.
     */
    private fun recordFirstMonth(
        outputData: MortgageOutputDetails, enterData: MortgageCalculateEnter,
        interestOfPeriod: Double, principalOfPeriod: Double, loanType: LoanType?
    ) {
        val firstDate = enterData.firstRepaymentDate
        outputData.latestYear = firstDate?.year
        outputData.latestAnnualInterest = interestOfPeriod
        outputData.totalRepaymentInLatestYear = outputData.monthlyRepaymentEqualsAmountOfPrincipal
        val firstRecord = MonthlyRepaymentDetails(firstDate?.month, outputData.monthlyRepaymentEqualsAmountOfPrincipal, principalOfPeriod, interestOfPeriod, outputData.remainingPrincipal)
        outputData.monthlyRepaymentDetailsForLatestYear = arrayListOf()
        fillMonthRecord(loanType, outputData.monthlyRepaymentDetailsForLatestYear, firstRecord)
        outputData.latestYearDetails = AnnualRepaymentDetails()
        fillYearSummary(outputData.latestYearDetails, loanType, outputData.latestYear, outputData.totalRepaymentInLatestYear, outputData.latestAnnualInterest, outputData.monthlyRepaymentDetailsForLatestYear)
    }

    /**
     * Adds one equal-installment period to the already open year. The month is the first repayment
     * date plus index months, so a March start with index 5 gives August. The record is appended
     * as built and does not go through fillMonthRecord. A null running total stays null because of
     * the safe-call plus.
     */
    private fun recordSamePeriodPayment(
        outputData: MortgageOutputDetails, interestOfPeriod: Double,
        totalLoanRepayment: Double?, enterData: MortgageCalculateEnter, index: Int, principalOfPeriod: Double
    ) {
        outputData.latestAnnualInterest = outputData.latestAnnualInterest?.plus(interestOfPeriod)
        outputData.totalRepaymentInLatestYear = outputData.totalRepaymentInLatestYear?.plus(totalLoanRepayment ?: 0.0)
        val monthOfNewLatestYear = enterData.firstRepaymentDate?.plusMonths(index.toLong())?.month
        val anotherMonthRecord = MonthlyRepaymentDetails(monthOfNewLatestYear, totalLoanRepayment, principalOfPeriod, interestOfPeriod, outputData.remainingPrincipal)
        outputData.monthlyRepaymentDetailsForLatestYear?.add(anotherMonthRecord)
    }

    // 等额本金非首期：同年追加月明细，跨年先封存上年汇总再开启新年度；最后一期封存当年汇总
    private fun recordMonth(p: OtherYearPrincipal) {
        val outputData = p.outputData
        val firstDate = p.enterData.firstRepaymentDate
        // The period's calendar year is the first repayment date plus index months. With a
        // November start, index 2 falls in January of the next year, which sends the call to the
        // else branch.
        val year = firstDate?.plusMonths(p.index.toLong())?.year
        // Same-year branch: it accumulates interest and payment, appends the month, and refreshes
        // the summary. Passing a null loanType keeps the summary's loanMethod.
        if (year == outputData.latestYear) {
            outputData.latestAnnualInterest = outputData.latestAnnualInterest?.plus(p.interest)
            outputData.totalRepaymentInLatestYear = outputData.totalRepaymentInLatestYear?.plus(outputData.monthlyRepaymentEqualsAmountOfPrincipal ?: 0.0)
            val month = firstDate?.plusMonths(p.index.toLong())?.month
            val details = MonthlyRepaymentDetails(month, outputData.monthlyRepaymentEqualsAmountOfPrincipal, p.monthlyPrincipal, p.interest, outputData.remainingPrincipal)
            outputData.monthlyRepaymentDetailsForLatestYear?.add(details)
            fillYearSummary(
                outputData.latestYearDetails,
                null,
                outputData.latestYear,
                outputData.totalRepaymentInLatestYear,
                outputData.latestAnnualInterest,
                outputData.monthlyRepaymentDetailsForLatestYear
            )
            // 最终期封存年度汇总
            if (p.index == (p.enterData.numberOfLoanYears ?: 0) * 12 - 1) {
                // The final period has index years * 12 - 1, for example 239 for 20 years, and at
                // that point the open year is rounded and closed.
                roundYearSummary(outputData.latestYearDetails, outputData.interestRateStandard)
            }
        } else {
            // 跨年先将上年汇总四舍五入封存
            roundYearSummary(outputData.latestYearDetails, outputData.interestRateStandard)
            // Year-change branch: the previous year is already closed above, and a new year is
            // opened seeded with only this period's values.
            outputData.latestYear = year
            outputData.latestAnnualInterest = p.interest
            outputData.totalRepaymentInLatestYear = outputData.monthlyRepaymentEqualsAmountOfPrincipal
            val month = firstDate?.plusMonths(p.index.toLong())?.month
            val firstRecord = MonthlyRepaymentDetails(month, outputData.monthlyRepaymentEqualsAmountOfPrincipal, p.monthlyPrincipal, p.interest, outputData.remainingPrincipal)
            outputData.monthlyRepaymentDetailsForLatestYear = arrayListOf()
            // Unlike the same-year branch, the first record of a new year is rounded and tagged
            // with its loan type.
            fillMonthRecord(p.loanMethod, outputData.monthlyRepaymentDetailsForLatestYear, firstRecord)
            outputData.latestYearDetails = AnnualRepaymentDetails()
            fillYearSummary(
                outputData.latestYearDetails,
                p.loanMethod,
                outputData.latestYear,
                outputData.totalRepaymentInLatestYear,
                outputData.latestAnnualInterest,
                outputData.monthlyRepaymentDetailsForLatestYear
            )
            // Covers a final year that begins in the last period, so that a single-month year is
            // still closed.
            if (p.index == (p.enterData.numberOfLoanYears ?: 0) * 12 - 1) {
                roundYearSummary(outputData.latestYearDetails, outputData.interestRateStandard)
            }
        }
    }

    // 年度汇总四舍五入后加入年度列表
    private fun roundYearSummary(annualRepaymentDetails: AnnualRepaymentDetails?, rates: MutableList<AnnualRepaymentDetails>?) {
        // A null summary is skipped. Otherwise its totals are rounded and the object itself is
        // appended, so the list entry and latestYearDetails share one instance until a new year
        // replaces latestYearDetails.
        if (annualRepaymentDetails != null) {
            annualRepaymentDetails.totalRepayments = roundToDouble(annualRepaymentDetails.totalRepayments)
            annualRepaymentDetails.totalInterest = roundToDouble(annualRepaymentDetails.totalInterest)
            rates?.add(annualRepaymentDetails)
        }
    }

    private fun fillMonthRecord(
        loanType: LoanType?,
        monthlyRepaymentDetailsForLatestYear: MutableList<MonthlyRepaymentDetails>?,
        monthlyRepaymentDetails: MonthlyRepaymentDetails
    ) {
        // Rounds the payment and copies it into the business field only for BUSINESS_LOAN; any
        // other type, including null, fills the provident field.
        monthlyRepaymentDetails.totalLoanRepayment = roundToDouble(monthlyRepaymentDetails.totalLoanRepayment)
        if (loanType == LoanType.BUSINESS_LOAN) {
            monthlyRepaymentDetails.businessLoanRepayment = monthlyRepaymentDetails.totalLoanRepayment
        } else {
            monthlyRepaymentDetails.providentLoanRepayment = monthlyRepaymentDetails.totalLoanRepayment
        }
        monthlyRepaymentDetails.loanMethod = loanType
        monthlyRepaymentDetails.principalOfPeriod = roundToDouble(monthlyRepaymentDetails.principalOfPeriod)
        monthlyRepaymentDetails.interestForPeriod = roundToDouble(monthlyRepaymentDetails.interestForPeriod)
        monthlyRepaymentDetails.remainderOfPeriod = roundToDouble(monthlyRepaymentDetails.remainderOfPeriod)
        // The record is appended only when a list exists; with a null list the rounding still
        // happens but nothing is kept.
        monthlyRepaymentDetailsForLatestYear?.add(monthlyRepaymentDetails)
    }

    private fun fillYearSummary(
        latestYearDetails: AnnualRepaymentDetails?,
        loanType: LoanType?,
        year: Int?,
        totalRepaymentInLatestYear: Double?,
        latestAnnualInterest: Double?,
        monthlyRepaymentDetailsForLatestYear: List<MonthlyRepaymentDetails>?
    ) {
        // A null summary makes this a no-op.
        if (latestYearDetails != null) {
            if (loanType != null) latestYearDetails.loanMethod = loanType
            latestYearDetails.currentYear = year
            latestYearDetails.totalRepayments = totalRepaymentInLatestYear
            latestYearDetails.totalInterest = latestAnnualInterest
            // toMutableList copies the list, so months appended later reach the summary only when
            // this is called again; that is why each append is followed by a refresh.
            latestYearDetails.monthlyRepaymentDetails = monthlyRepaymentDetailsForLatestYear?.toMutableList()
        }
    }

    // 等额本金初始化：返回每月应还本金
    private fun computeMonthlyPayment(outputData: MortgageOutputDetails, enterData: MortgageCalculateEnter): Double {
        // Each run starts with an empty list of closed yearly summaries, which roundYearSummary
        // fills as years close.
        outputData.interestRateStandard = arrayListOf()
        // A zero year count gives 0 instead of dividing by zero. For example, 1,000,000 over 20
        // years gives 1,000,000 / 20 / 12 ≈ 4,166.67 per month.
        val monthlyPrincipal = if (enterData.numberOfLoanYears != 0) {
            enterData.totalLoanAmount / (enterData.numberOfLoanYears ?: 0) / 12
        } else {
            0.0
        }
        // The total repayment for the whole term comes from the repository's decreasing-interest
        // sum and is not built up inside the loop.
        outputData.totalRepayment = repository.sumDecreasingInterest(
            (enterData.numberOfLoanYears ?: 0) * 12,
            monthlyPrincipal,
            enterData.totalLoanAmount,
            enterData.monthlyRate
        )
        // The balance and remaining repayment start at the full amount and total, and the loop
        // subtracts from them period by period.
        outputData.remainingPrincipal = enterData.totalLoanAmount
        outputData.totalRemainingRepayment = outputData.totalRepayment
        return monthlyPrincipal
    }

    // 等额本金核心计算：maintains remaining principal balance and interest accumulation per ledger period
    private fun calculateEqualAmountPrincipal(
        enterData: MortgageCalculateEnter,
        loanType: LoanType
    ): MortgageResult {
        val outputData = MortgageOutputDetails()
        val duration = (enterData.numberOfLoanYears ?: 0) * 12
        val monthlyPrincipal = computeMonthlyPayment(outputData, enterData)
        LogUtils.debug("MortgageConvertViewModel","$monthlyPrincipal --> $enterData")
        // 逐期计算：利息按期初剩余本金计
        for (currentRepaymentPeriod in 0..<duration) {
            // Interest is charged on the opening balance, derived as the original amount minus the
            // principal already repaid rather than read from remainingPrincipal. At 0.0040833 on
            // 1,000,000, period 0 gives 4,083.33 (payment 8,250.00), and period 1 gives (1,000,000
            // - 4,166.67) * 0.0040833 ≈ 4,066.32.
            val interestOfPeriod =
                enterData.monthlyRate * (enterData.totalLoanAmount - currentRepaymentPeriod * monthlyPrincipal)
            outputData.monthlyRepaymentEqualsAmountOfPrincipal =
                monthlyPrincipal + interestOfPeriod
            LogUtils.debug("MortgageConvertViewModel","$monthlyPrincipal-$interestOfPeriod-${outputData.monthlyRepaymentEqualsAmountOfPrincipal}")
            if (currentRepaymentPeriod == 0) {
                // Only the first and largest payment is reported as monthlyRepayment, since
                // payments fall every month under this method.
                outputData.monthlyRepayment = outputData.monthlyRepaymentEqualsAmountOfPrincipal
            }
            // On the first period totalInterest is null, so it is seeded with this period's
            // interest.
            outputData.totalInterest = outputData.totalInterest?.plus(interestOfPeriod) ?: interestOfPeriod
            outputData.remainingPrincipal = outputData.remainingPrincipal?.minus(monthlyPrincipal) ?: 0.0
            outputData.totalRemainingRepayment = outputData.totalRemainingRepayment?.minus(outputData.monthlyRepaymentEqualsAmountOfPrincipal ?: 0.0)
            // Period 0 opens the first year through recordFirstMonth; every later period goes
            // through recordMonth, which either extends the year or rolls over to a new one.
            if (outputData.latestYear == null && currentRepaymentPeriod == 0) recordFirstMonth(outputData, enterData, interestOfPeriod, monthlyPrincipal, loanType) else recordMonth(
                OtherYearPrincipal(
                    currentRepaymentPeriod,
                    interestOfPeriod,
                    loanType,
                    monthlyPrincipal,
                    enterData,
                    outputData
                )
            )

        }
        // Rounding is applied after the loop, so the schedule is computed on unrounded figures.
        repository.roundResults(outputData)
        // The converted amount overwrites enterData.totalLoanAmount only after the loop has
        // finished, so every period used the raw amount.
        enterData.totalLoanAmount = roundToDouble(repository.assignDecimalToPercentage(enterData.totalLoanAmount))
        return MortgageResult(
            outputData.monthlyRepayment,
            outputData.totalRepayment,
            outputData.totalInterest,
            enterData.totalLoanAmount,
            outputData.interestRateStandard
        )
    }

    // 等额本息核心计算：fixed monthly installment decomposition of principal and interest
    private fun calculateEqualPrincipalAndInterest(
        enterData: MortgageCalculateEnter,
        loanType: LoanType
    ): MortgageResult {
        val repaymentPeriod = (enterData.numberOfLoanYears ?: 0) * 12
        val monthlyInterestRate = enterData.monthlyRate
        val outputData = MortgageOutputDetails()
        val totalLoanAmount = enterData.totalLoanAmount
        // Must run before the loop: it sets the fixed payment, the starting balance and the totals
        // that the loop reduces.
        initPaymentParams(outputData, repaymentPeriod, monthlyInterestRate, totalLoanAmount)
        for (currentRepaymentPeriod in 0..<repaymentPeriod) {
            // Interest is charged on the current balance. For 1,000,000 at 4.9% over 20 years, the
            // payment is about 6,544.44, and the first period splits into 4,083.33 of interest and
            // 2,461.11 of principal.
            val interestOfPeriod =
                (outputData.remainingPrincipal ?: 0.0) * monthlyInterestRate
            outputData.totalInterest = outputData.totalInterest?.plus(interestOfPeriod)
                ?: interestOfPeriod
            LogUtils.debug("MortgageConvertViewModel","equalPrincipalAndInterestList.outputData.totalInterest=" + outputData.totalInterest)
            // monthlyPrincipal为由monthlyRepayment与interestOfPeriod计算而来
            val monthlyPrincipal = (outputData.monthlyRepayment ?: 0.0) - interestOfPeriod
            if (outputData.remainingPrincipal != null)
                outputData.remainingPrincipal =
                    outputData.remainingPrincipal!!.minus(monthlyPrincipal)
            val monthlyRepayment = outputData.monthlyRepayment
            outputData.totalRemainingRepayment =
                outputData.totalRemainingRepayment?.minus(monthlyRepayment ?: 0.0)
            // Period 0 opens the first year; recordFirstYear leaves the summary empty, so it is
            // filled immediately afterwards.
            if (outputData.latestYear == null && currentRepaymentPeriod == 0) {
                recordFirstYear(
                    outputData,// 通过引用接收，此时outputData已在recordFirstYear中修改，无需return回来修改
                    enterData, interestOfPeriod,
                    monthlyRepayment, monthlyPrincipal, loanType
                )
                updateYearSummary(outputData, loanType)
            } else {
                // Decides between extending the open year and closing it, in the same way as
                // recordMonth does for the equal-principal schedule.
                val yearOfThisRepaymentPeriod =
                    enterData.firstRepaymentDate?.plusMonths(currentRepaymentPeriod.toLong())?.year
                if (yearOfThisRepaymentPeriod == outputData.latestYear) {
                    recordSamePeriodPayment(
                        outputData,
                        interestOfPeriod,
                        monthlyRepayment,
                        enterData,
                        currentRepaymentPeriod,
                        monthlyPrincipal
                    )
                    updateYearSummary(outputData, null)
                    // 最终期封存年度汇总
                    if (currentRepaymentPeriod == repaymentPeriod - 1) {
                        // The final period of the term closes the year that is still open, since
                        // no later year change will do it.
                        roundYearSummary(outputData.latestYearDetails, outputData.interestRateStandard)
                    }
                } else {
                    // 跨年先将上年汇总四舍五入封存
                    roundYearSummary(outputData.latestYearDetails, outputData.interestRateStandard)
                    // The previous year has just been rounded and appended, and the running fields
                    // now restart from this single period.
                    outputData.latestYear = yearOfThisRepaymentPeriod
                    outputData.latestAnnualInterest = interestOfPeriod
                    outputData.totalRepaymentInLatestYear = monthlyRepayment
                    val monthOfNewLatestYear =
                        enterData.firstRepaymentDate?.plusMonths(currentRepaymentPeriod.toLong())?.month
                    val anotherMonthRecord = MonthlyRepaymentDetails(
                        monthOfNewLatestYear,
                        monthlyRepayment,
                        monthlyPrincipal,
                        interestOfPeriod,
                        outputData.remainingPrincipal
                    )
                    // A new list is created so that the closed year's summary keeps its own month
                    // records.
                    outputData.monthlyRepaymentDetailsForLatestYear = arrayListOf()
                    fillMonthRecord(
                        loanType,
                        outputData.monthlyRepaymentDetailsForLatestYear,
                        anotherMonthRecord
                    )
                    outputData.latestYearDetails = AnnualRepaymentDetails()
                    updateYearSummary(outputData, loanType)
                    // 最终期封存年度汇总
                    if (currentRepaymentPeriod == repaymentPeriod - 1) {
                        // Handles a final year that consists of only this period.
                        roundYearSummary(outputData.latestYearDetails, outputData.interestRateStandard)
                    }
                }
            }
        }
        // After the totals are rounded, the principal is converted with the same repository helper
        // as the equal-principal path and handed to buildLoanResult.
        repository.roundResults(outputData)
        return buildLoanResult(outputData, roundToDouble(repository.assignDecimalToPercentage(totalLoanAmount)))
    }

    // 报告数据解析：构建结果
    private fun buildLoanResult(outputData: MortgageOutputDetails, totalPrincipal: Double): MortgageResult {
        // totalRepayment 与 totalInterest + 本金不一致时重算利息，保证本息和一致
        if (outputData.totalRepayment != (outputData.totalInterest?.plus(totalPrincipal) ?: 0.0)) {
            // The interest is derived as repayment minus principal: a total of 1,570,666 with a
            // principal of 1,000,000 gives 570,666, and a null total gives 0. The comparison is an
            // exact Double comparison, so any rounding difference triggers this.
            outputData.totalInterest = outputData.totalRepayment?.let { it - totalPrincipal } ?: 0.0
        }
        return MortgageResult(
            outputData.monthlyRepayment,
            outputData.totalRepayment,
            outputData.totalInterest,
            totalPrincipal,
            outputData.interestRateStandard
        )
    }

    // 等额本息初始化函数
    private fun initPaymentParams(
        outputData: MortgageOutputDetails,
        repaymentPeriod: Int,
        monthlyInterestRate: Double,
        totalLoanAmount: Double
    ) {
        // The list of yearly summaries is reset for each calculation run.
        outputData.interestRateStandard = arrayListOf()
        outputData.remainingPrincipal = totalLoanAmount
        // 等额本息月供
        if ((1 + monthlyInterestRate).pow(repaymentPeriod) - 1 != 0.0) {
            outputData.monthlyRepayment =
                (totalLoanAmount * monthlyInterestRate * (1 + monthlyInterestRate).pow(repaymentPeriod)) / ((1 + monthlyInterestRate).pow(repaymentPeriod) - 1)
        }
        LogUtils.debug("MortgageConvertViewModel","${outputData.monthlyRepayment}")
        // The total is the fixed payment times the number of months, for example 6,544.44 * 240 ≈
        // 1,570,666.
        outputData.totalRepayment = (outputData.monthlyRepayment
            ?: 0.0) * repaymentPeriod
        outputData.totalRemainingRepayment = outputData.totalRepayment
    }

    /**
     * 组合贷计算：商业与公积金两部分分别构建参数，由 repository 合并计算，
     * 结果经 repository.addLeadingRow 处理后发布。
     */
    fun calculateCombinedLoan(submitData: MortgagePortfolioRequest, calculationType: CalculateType, displayMetrics: DisplayMetrics) {
        // An invalid combined request publishes nothing.
        if (!submitData.isValid()) return

        viewModelScope.launch {
            // IO 线程：构建商业/公积金参数并生成组合结果
            val result = withContext(Dispatchers.IO) {
                // Unlike the single-loan paths, the year count is passed without a default and the
                // loan amount is always used; calculationMethod and the lump sum are not consulted
                // here.
                val businessEnter = MortgageCalculateEnter(
                    submitData.firstRepaymentDate, submitData.businessNumberOfLoanYears,
                    (submitData.businessNumberOfLoanYears ?: 0) * 12,
                    (submitData.businessLoanInterestRate ?: 0.0) / 100 / 12,
                    (submitData.businessLoanAmount ?: 0.0) * KB
                )
                val providentEnter = MortgageCalculateEnter(
                    submitData.firstRepaymentDate, submitData.providentNumberOfLoanYears,
                    (submitData.providentNumberOfLoanYears ?: 0) * 12,
                    (submitData.providentLoanInterestRate ?: 0.0) / 100 / 12,
                    (submitData.providentLoanAmount ?: 0.0) * KB
                )
                // The repository performs the whole combined calculation, so the loops in this
                // class are not used for combined loans.
                repository.calculate(businessEnter, providentEnter, calculationType)
                    .apply { this.calculateType = calculationType }
            }
            // 追加首行
            val rdlResult = withContext(Dispatchers.Default) {
                repository.addLeadingRow(result, displayMetrics)
            }
            // Published on Main after addLeadingRow, in the same way as the other two results.
            _combinedResult.value = rdlResult
        }
    }
}
