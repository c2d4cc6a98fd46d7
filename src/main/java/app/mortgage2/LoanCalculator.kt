/*
 * Computes repayment schedules for a combined loan with a business part and a provident part,
 * under either equal monthly payments or equal principal, and groups the months into per-year
 * tables. calculate is the entry point: fillInputs builds a PortfolioInputDetails from two
 * MortgageCalculateEnter values, initTotals seeds the running balances in a MortgageOutputDetails,
 * and then one of two monthly loops runs for monthsMost months. Each month's figures update
 * running balances and totals kept on the output object and are passed to record methods that
 * group rows by calendar year and append each finished year to interestRateStandard. Both loops
 * read and write the same output fields month after month, so the order of steps inside an
 * iteration matters. Other helpers round results, add a leading row per year for display, and
 * submit a data request.
 */
package app.mortgage2

import android.content.Context
import android.util.DisplayMetrics
import app.network.RequestConfig
import app.dataload.DataLoadEngine
import app.dataload.DataLoadListener
import app.dataload.DataRequest
import app.format.roundToDouble
import app.loan.portfolio.AnnualRepaymentDetails
import app.loan.portfolio.CalculateType
import app.loan.portfolio.CalculateType.EQUAL_AMOUNT_OF_PRINCIPAL
import app.loan.portfolio.CalculateType.EQUAL_PRINCIPAL_AND_INTEREST
import app.loan.portfolio.FirstYearPortfolio
import app.loan.portfolio.InterestPortfolioData
import app.loan.portfolio.LoanType.PORTFOLIO_LOAN
import app.loan.portfolio.MonthlyRepaymentDetails
import app.loan.portfolio.MortgageCalculateEnter
import app.loan.portfolio.MortgageOutputDetails
import app.loan.portfolio.MortgageResult
import app.loan.portfolio.OtherYearPortfolioPara
import app.loan.portfolio.PortfolioFirstInput
import app.loan.portfolio.PortfolioInputDetails
import app.loan.portfolio.PortfolioMonthOutput
import app.loan.portfolio.SetDataPortfolio
import app.mortgage.checklist.scaledPaddingPx
import app.mortgage.checklist.scaledTextSize
import kotlin.math.pow

/**
 * Holds no state of its own; every method works on the input, output and per-month objects passed
 * to it, so one instance can serve several calculations as long as each call gets fresh objects.
 */
class LoanCalculator {

    /**
     * 计算还款金额合计
     */
    fun calcPeriodDetail(arguments: SetDataPortfolio) {
        // The month's figures are written into this object, while the balances are read from
        // outputData; the caller must call this before it subtracts the month's principal, so that
        // interest is charged on the balance at the start of the month.
        val data = arguments.data

        // 每期利息
        data.interestBusiness = if (arguments.index < (arguments.inputData.monthsBusiness
                ?: 0)
        ) {
            (arguments.outputData.remainingPrincipalBusiness ?: 0.0) * (arguments.inputData.monthlyRateBusiness
                ?: 0.0)
        } else {
            // Once the index passes the business term, that loan adds no interest. For example,
            // with 240 business months and index 240, interestBusiness is 0.0.
            0.0
        }

        // Same rule as for business interest, applied to the provident part with its own term and
        // monthly rate.
        data.interestProvident = if (arguments.index < (arguments.inputData.monthsProvident
                ?: 0)
        ) {
            (arguments.outputData.remainingPrincipalProvident ?: 0.0) * (arguments.inputData.monthlyRateProvident
                ?: 0.0)
        } else {
            0.0
        }
        // Null parts count as zero, so a loan that is used on one side only still gives a usable
        // total.
        data.interestTotal = (data.interestBusiness ?: 0.0) + (data.interestProvident ?: 0.0)

        // 每期偿还本金额
        data.principalBusiness = if (arguments.index < (arguments.inputData.monthsBusiness
                ?: 0)
        ) {
            (arguments.monthlyRepaymentBusiness - (data.interestBusiness ?: 0.0))
        } else {
            // Principal is the fixed annuity payment minus this month's interest, and it is zero
            // after the term. For example, a payment of 2000.0 with interest 1500.0 gives 500.0 of
            // principal.
            0.0
        }

        // Mirrors the business principal rule, using the provident annuity payment passed in
        // through arguments.
        data.principalProvident =
            if (arguments.index < (arguments.inputData.monthsProvident ?: 0)) {
                (arguments.monthlyRepaymentProvident - (data.interestProvident
                    ?: 0.0))

            } else {
                0.0
            }

        // 每期还款
        data.latestMonthlyRepaymentTotal = 0.0
        // Picks the payment that is actually due this month. While both terms are running it is
        // the combined total; after one term ends it is only the other loan's payment; after both
        // end it stays 0.0.
        if (arguments.index < (arguments.inputData.monthsBusiness ?: 0)
            && arguments.index < (arguments.inputData.monthsProvident ?: 0)
        ) {
            // The combined total is read from outputData.monthlyRepaymentTotal, which
            // calcEqualPrincipalAndInterest sets before its loop starts.
            data.latestMonthlyRepaymentTotal = arguments.outputData.monthlyRepaymentTotal
        } else if (arguments.index < (arguments.inputData.monthsBusiness ?: 0)) {
            // Only the business loan is still running, for example at index 300 with 360 business
            // months and 240 provident months.
            data.latestMonthlyRepaymentTotal = arguments.monthlyRepaymentBusiness

        } else if (arguments.index < (arguments.inputData.monthsProvident ?: 0)) {
            // Only the provident loan is still running.
            data.latestMonthlyRepaymentTotal = arguments.monthlyRepaymentProvident

        }

        // 每期还款本金
        data.principalTotal = (data.latestMonthlyRepaymentTotal ?: 0.0) - (data.interestTotal
            ?: 0.0)

    }

    /**
     * 计算月供金额商业贷款
     */
    fun calcAnnuityPayment(inputData: PortfolioInputDetails): Double {
        // Numerator of the annuity formula P·r·(1+r)^n, with null amount, rate or months taken as
        // zero.
        val value1 = (inputData.totalLoanAmountBusiness ?: 0.0) *
                (inputData.monthlyRateBusiness ?: 0.0) *
                (1.0 + (inputData.monthlyRateBusiness ?: 0.0)).pow(inputData.monthsBusiness ?: 0)
        // Denominator (1+r)^n − 1. It becomes 0.0 when the rate is zero or the term is zero, and
        // that case is handled separately below.
        val value2 = (1.0 + (inputData.monthlyRateBusiness ?: 0.0)).pow(inputData.monthsBusiness ?: 0) - 1.0
        // With a zero rate the payment falls back to straight division, for example 120000.0 over
        // 12 months gives 10000.0. With zero months it returns 0.0 instead of dividing by zero.
        if (value2 == 0.0) {
            val months = inputData.monthsBusiness ?: 0
            return if (months == 0) 0.0 else (inputData.totalLoanAmountBusiness ?: 0.0) / months
        }
        // For example, 120000.0 at a monthly rate of 0.005 over 12 months gives about 637.0 /
        // 0.0617, which is roughly 10328 per month.
        return value1 / value2
    }

    /**
     * 计算月供金额公积金
     */
    fun calcAnnuityPaymentProvident(inputData: PortfolioInputDetails): Double {
        // Same annuity formula as calcAnnuityPayment, applied to the provident amount, rate and
        // term.
        val value1 = (inputData.totalLoanAmountProvident ?: 0.0) *
                (inputData.monthlyRateProvident ?: 0.0) *
                (1.0 + (inputData.monthlyRateProvident ?: 0.0)).pow(inputData.monthsProvident ?: 0)
        // Denominator (1+r)^n − 1 for the provident loan. It is zero when the rate or the term is
        // zero.
        val value2 = (1.0 + (inputData.monthlyRateProvident ?: 0.0)).pow(inputData.monthsProvident ?: 0) - 1.0
        // A zero denominator falls back to amount divided by months, or 0.0 when the term is zero.
        if (value2 == 0.0) {
            val months = inputData.monthsProvident ?: 0
            return if (months == 0) 0.0 else (inputData.totalLoanAmountProvident ?: 0.0) / months
        }
        // Gives the fixed monthly provident payment for the whole term.
        return value1 / value2
    }

    /**
     * 数值除以10000，null 时返回0
     */
    fun assignDecimalToPercentage(input: Double?): Double {
        // For example, 1200000.0 becomes 120.0. calculate and roundResults use this to scale the
        // aggregate totals before they are rounded.
        return input?.div(10000.0) ?: 0.0
    }

    /**
     * 每期本金，利息，总额
     */
    fun calcEqualPrincipalAndInterest(
        outputData: MortgageOutputDetails,
        inputData: PortfolioInputDetails
    ) {
        // Both annuity payments are computed once and stay fixed for every month of their own
        // term.
        val monthlyRepaymentBusiness = calcAnnuityPayment(inputData)
        val monthlyRepaymentProvident = calcAnnuityPaymentProvident(inputData)
        // This is the payment while both loans run. Months after one term ends pay less, and the
        // loop picks that amount per month.
        outputData.monthlyRepaymentTotal = monthlyRepaymentBusiness + monthlyRepaymentProvident
        // Total repaid is each payment times its own term. For example, 2000.0 over 360 months
        // plus 1000.0 over 240 months gives 960000.0.
        outputData.repaymentAmountTotal =
            (inputData.monthsBusiness ?: 0) * monthlyRepaymentBusiness + (inputData.monthsProvident ?: 0) * monthlyRepaymentProvident
        outputData.mRemainingRepaymentTotal = outputData.repaymentAmountTotal // 放在外面
        // Runs over the longer of the two terms. A month past one loan's term contributes only the
        // other loan's amounts.
        for (i in 0 until (inputData.monthsMost ?: 0)) {
            // A fresh per-month object each iteration, so the record methods can keep rows built
            // from it without later months overwriting them.
            val data = InterestPortfolioData()
            val arguments =
                SetDataPortfolio(
                    i,
                    data,
                    inputData,
                    outputData,
                    monthlyRepaymentBusiness,
                    monthlyRepaymentProvident
                )
            // Must run before the balance updates below, because it reads the remaining principal
            // as it stood at the start of this month.
            calcPeriodDetail(arguments)

            // 总支付利息额
            outputData.combinedInterestTotal =
                (outputData.combinedInterestTotal?.plus(data.interestTotal ?: 0.0)
                    ?: data.interestTotal)

            // 剩余每期应偿还本金额（商业贷款）
            outputData.remainingPrincipalBusiness =
                (outputData.remainingPrincipalBusiness ?: 0.0) - (data.principalBusiness
                    ?: 0.0)

            // 剩余每期应偿还本金额（公积金）
            outputData.remainingPrincipalProvident =
                (outputData.remainingPrincipalProvident ?: 0.0) - (data.principalProvident
                    ?: 0.0)

            // 剩余每期应偿还本金额（合计）
            outputData.remainingPrincipalTotal =
                (outputData.remainingPrincipalTotal ?: 0.0) - (data.principalTotal
                    ?: 0.0)

            /**
             * 月供金额合计
             */
            val monthlyRepaymentTotal = when {
                // Same selection as the one in calcPeriodDetail: the combined payment while both
                // terms run, then whichever loan is still active, then 0.0.
                i < (inputData.monthsBusiness ?: 0) && i < (inputData.monthsProvident ?: 0) -> {
                    outputData.monthlyRepaymentTotal
                }
                i < (inputData.monthsBusiness ?: 0) -> {
                    monthlyRepaymentBusiness
                }
                i < (inputData.monthsProvident ?: 0) -> {
                    monthlyRepaymentProvident
                }
                else -> {
                    0.0
                }
            }

            // The remaining repayment counts down from the total set before the loop. If that
            // total were null, it would stay null.
            outputData.mRemainingRepaymentTotal = outputData.mRemainingRepaymentTotal?.minus(
                monthlyRepaymentTotal ?: 0.0
            )

            /**
             * 生成表格数据
             */
            if (outputData.latestYear == null && i == 0) {
                // The first month opens the first year's record. The per-loan payments are null
                // for a loan whose term has already ended at this index.
                recordFirstYear(
                    FirstYearPortfolio(
                        outputData,
                        inputData,
                        data,
                        monthlyRepaymentTotal,
                        if (i < (inputData.monthsBusiness ?: 0)) monthlyRepaymentBusiness else null,
                        if (i < (inputData.monthsProvident ?: 0)) monthlyRepaymentProvident else null
                    )
                )
            } else {
                // Every later month either joins the current year or closes it and opens a new
                // one, depending on its calendar year.
                recordOtherYear(OtherYearPortfolioPara(i, monthlyRepaymentTotal, data, inputData, outputData, monthlyRepaymentBusiness, monthlyRepaymentProvident))
            }
        }  // 每月
    }

    /**
     * 等额本金
     */
    fun calcEqualAmountOfPrincipal(
        outputData: MortgageOutputDetails,
        inputData: PortfolioInputDetails
    ) {
        // Holds the fixed monthly principal per loan. The loop also uses it as shared state for
        // the current month's payment.
        val firstInputData = PortfolioFirstInput()
        // Monthly principal is each amount divided evenly over its own term, and it must be set
        // before the totals below use it.
        calcAverages(firstInputData, inputData)
        // The total is computed in closed form before the loop, as the sum of principal plus
        // decreasing interest for each loan separately.
        outputData.repaymentAmountTotal =
            sumDecreasingInterest(
                inputData.monthsBusiness ?: 0,
                firstInputData.monthlyPrincipalBusiness ?: 0.0,
                inputData.totalLoanAmountBusiness ?: 0.0,
                inputData.monthlyRateBusiness ?: 0.0
            ) + sumDecreasingInterest(
                inputData.monthsProvident ?: 0,
                firstInputData.monthlyPrincipalProvident ?: 0.0,
                inputData.totalLoanAmountProvident ?: 0.0,
                inputData.monthlyRateProvident ?: 0.0
            ) // 总还款额

        // Counts down from the full total as each month's payment is subtracted.
        outputData.mRemainingRepaymentTotal =
            outputData.repaymentAmountTotal
        // Runs for the longer term, as in the equal-payment loop.
        for (i in 0 until (inputData.monthsMost ?: 0)) {
            // A new month object each iteration. It receives the balances, interest and principal
            // for this index only.
            val x =
                PortfolioMonthOutput()
            // Balances here are computed directly from the index and do not depend on the running
            // totals, so this can run before they are updated.
            calcDecreasingPeriod(
                i,
                x,
                firstInputData,
                inputData
            )

            // Overwrites the shared current-month payment. The record methods called later in this
            // iteration read it, so it must be set before they run.
            firstInputData.monthlyRepaymentEqualsAmountOfPrincipal =
                (x.latestMonthlyPrincipalTotal
                    ?: 0.0) + (x.interestTotal ?: 0.0)

            // Under equal principal the first month has the highest interest, so the headline
            // monthly payment is taken from index 0 only.
            if (i == 0) {
                outputData.monthlyRepaymentTotal =
                    firstInputData.monthlyRepaymentEqualsAmountOfPrincipal
            }

            // Starts from the first month's interest when the total is still null, then adds each
            // month's interest.
            outputData.combinedInterestTotal =
                (outputData.combinedInterestTotal?.plus(x.interestTotal ?: 0.0)
                    ?: x.interestTotal)

            // A null remaining total becomes 0.0 here rather than staying null.
            outputData.mRemainingRepaymentTotal =
                outputData.mRemainingRepaymentTotal?.minus(
                    firstInputData.monthlyRepaymentEqualsAmountOfPrincipal
                        ?: 0.0
                ) ?: 0.0


            // Principal is picked by which loans still have a balance. For example, after the
            // business term ends only the provident monthly principal is subtracted.
            outputData.remainingPrincipalTotal =
                outputData.remainingPrincipalTotal?.minus(
                    pickRateBase(x, firstInputData) ?: 0.0
                )
                    ?: 0.0
            // Clamps at zero so rounding leftovers do not show a negative balance in the last
            // rows.
            if (outputData.remainingPrincipalTotal != null && outputData.remainingPrincipalTotal!! <= 0) {
                outputData.remainingPrincipalTotal = 0.0
            }

            /**
             * 生成表格数据
             */
            if (outputData.latestYear == null && i == 0) {
                // The first month opens the first year's record.
                recordEqualAmountFirst(
                    i,
                    outputData,
                    inputData,
                    x,
                    firstInputData
                )
            } else {
                // Later months join the current year or start a new one by calendar year.
                recordEqualAmountOther(
                    i,
                    outputData,
                    inputData,
                    x,
                    firstInputData
                )
            }
        }
    }

    /**
     * The two inputs are merged into one PortfolioInputDetails; the monthly rows and the per-year
     * list end up in interestRateStandard on the returned result.
     */
    fun calculate(
        dataBusiness: MortgageCalculateEnter,
        dataProvident: MortgageCalculateEnter,
        calcType: CalculateType
    ): MortgageResult {
        // Must be filled before initTotals, which seeds the balances from its loan amounts.
        val inputData =
            PortfolioInputDetails()
        fillInputs(inputData, dataBusiness, dataProvident)

        val outputData =
            MortgageOutputDetails()
        // Creates the empty year list and sets the starting balances that the monthly loops count
        // down.
        initTotals(outputData, inputData)

        // The when covers both CalculateType constants listed in the imports, and each branch
        // fills the same output fields.
        when (calcType) {
            EQUAL_PRINCIPAL_AND_INTEREST -> {
                calcEqualPrincipalAndInterest(outputData, inputData)
            }
            EQUAL_AMOUNT_OF_PRINCIPAL -> {
                calcEqualAmountOfPrincipal(outputData, inputData)
            }
        }

        // The monthly payment is only rounded, while the totals below are first divided by 10000.
        // For example, a total of 1200000.0 is reported as 120.0.
        outputData.monthlyRepaymentTotal = roundToDouble(outputData.monthlyRepaymentTotal)
        outputData.repaymentAmountTotal =
            roundToDouble(assignDecimalToPercentage(outputData.repaymentAmountTotal))
        outputData.combinedInterestTotal = roundToDouble(assignDecimalToPercentage(outputData.combinedInterestTotal))
        inputData.totalLoanAmountMost = roundToDouble(assignDecimalToPercentage(inputData.totalLoanAmountMost))
        // The result carries the rounded figures plus the year list built during the loop.
        return MortgageResult(
            outputData.monthlyRepaymentTotal, outputData.repaymentAmountTotal,
            outputData.combinedInterestTotal, inputData.totalLoanAmountMost, outputData.interestRateStandard
        )
    }

    /**
     * Applies the same scaling as the end of calculate to another set of fields: the monthly
     * amount is rounded only, and both totals are divided by 10000 and then rounded.
     */
    fun roundResults(outputData: MortgageOutputDetails) {
        outputData.monthlyRepayment = roundToDouble(outputData.monthlyRepayment)
        outputData.totalRepayment = roundToDouble(assignDecimalToPercentage(outputData.totalRepayment))

        outputData.totalInterest = roundToDouble(assignDecimalToPercentage(outputData.totalInterest))
    }

    /**
     * Changes the year records in place and returns the same result object. If there is no year
     * list, it returns the result untouched.
     */
    fun addLeadingRow(result: MortgageResult, displayMetrics: DisplayMetrics): MortgageResult {
        val standards = result.interestRateStandard
        standards ?: return result
        // One entry per calendar year that was recorded.
        val fiscalCount = standards.size // 年度记录数
        for (index in 0 until fiscalCount) {
            val standard = standards[index]
            // Only the first year is flagged here, which makes its periodCount below equal to its
            // monthCount.
            if (index == 0) {
                standard.isInterestOnly = true
            }
            // Years without a month list are skipped and keep their counts as they were.
            standard.monthlyRepaymentDetails?.let {
                // The inserted leading row copies the first year's loan method and leaves its
                // other fields at the MonthlyRepaymentDetails defaults.
                val firstMonthDetail = MonthlyRepaymentDetails()
                firstMonthDetail.loanMethod = standards[0].loanMethod

                // The row goes in at index 0, so the size read below already includes it. For
                // example, 12 months become 13.
                it.add(0, firstMonthDetail)

                // Computed once per year from the display metrics, then written into every row of
                // that year.
                val scaledTextSizeMetrics = scaledTextSize(displayMetrics)
                // Derived from the list size after the insert, or from 1 when the list is null.
                standard.monthCount = scaledPaddingPx(standard.monthlyRepaymentDetails?.size ?: 1, displayMetrics)
                // A year flagged isInterestOnly takes monthCount, and every other year takes 1.
                standard.periodCount = if (standard.isInterestOnly) standard.monthCount else 1
                it.forEach { monthDetail ->
                    monthDetail.periodNumber = scaledTextSizeMetrics.toInt()
                }
            }
        }
        // This is the same instance that was passed in, now with its year lists changed.
        return result
    }

    fun submitRequest(context: Context, listener: DataLoadListener) {
        // Builds the request from the context, the base URL taken from RequestConfig, no extra
        // payload and the caller's listener. The listener receives the outcome after the engine
        // runs it.
        val request = DataRequest(context, 5, RequestConfig.getInstance().getBaseUrl(), null, listener)
        // The request is handed to the shared DataLoadEngine instance, and this method returns
        // without waiting for a reply.
        DataLoadEngine.getInstance().submit(request)
    }


    /**
     * 计算每期剩余本金、利息及还款本金
     */
    fun calcDecreasingPeriod(
        index: Int,
        monthOutput: PortfolioMonthOutput,
        inputData: PortfolioFirstInput,
        arguments: PortfolioInputDetails
    ) {

        // 1. 剩余本金
        monthOutput.remainingPrincipalBusiness = if (index < (arguments.monthsBusiness ?: 0)) {
            (arguments.totalLoanAmountBusiness ?: 0.0) - (inputData.monthlyPrincipalBusiness
                ?: 0.0) * index

        } else {
            // After the business term the balance is 0.0, which pickRateBase treats as having no
            // balance.
            0.0
        }

        // The balance before this month's repayment is the amount minus the principal already
        // repaid. For example, 360000.0 less 1000.0 per month at index 2 gives 358000.0.
        monthOutput.remainingPrincipalProvident =
            if (index < (arguments.monthsProvident ?: 0)) {
                (arguments.totalLoanAmountProvident ?: 0.0) - (inputData.monthlyPrincipalProvident
                    ?: 0.0) * index

            } else {
                // Beyond the provident term the balance is 0.0, so it adds no interest.
                0.0
            }

        // 2. 每期利息
        monthOutput.interestBusiness = (monthOutput.remainingPrincipalBusiness
            ?: 0.0) * (arguments.monthlyRateBusiness ?: 0.0)

        // Interest is charged on the balance before this month's principal. For example, 358000.0
        // at 0.004 gives 1432.0.
        monthOutput.interestProvident = (monthOutput.remainingPrincipalProvident
            ?: 0.0) * (arguments.monthlyRateProvident ?: 0.0)

        // Together with the principal set below, this gives the month's payment, which the caller
        // builds as latestMonthlyPrincipalTotal plus interestTotal.
        monthOutput.interestTotal = (monthOutput.interestBusiness
            ?: 0.0) + (monthOutput.interestProvident ?: 0.0)

        // 每期还款本金
        monthOutput.latestMonthlyPrincipalTotal = 0.0
        // Chooses the principal repaid this month by which terms are still running. It is left at
        // 0.0 once both have ended.
        when {
            (index < (arguments.monthsBusiness ?: 0)
                    && index < (arguments.monthsProvident
                ?: 0)) -> {
                // While both loans run, the combined fixed principal from calcAverages is repaid.
                monthOutput.latestMonthlyPrincipalTotal = inputData.monthlyPrincipalTotal
            }
            // Only the business loan is still running.
            index < (arguments.monthsBusiness ?: 0) -> monthOutput.latestMonthlyPrincipalTotal =
                inputData.monthlyPrincipalBusiness
            // Only the provident loan is still running.
            index < (arguments.monthsProvident
                ?: 0) -> monthOutput.latestMonthlyPrincipalTotal =
                inputData.monthlyPrincipalProvident
            else -> {

            }
        }
    }


    /**
     * 按剩余本金情况挑选本期还款本金
     * @param currentMonthData 依据此处本金余额挑选
     * @param pickPrincipalData 为 null 时返回 null（两者都没有余额时返回0）
     */
    fun pickRateBase(
        currentMonthData: PortfolioMonthOutput?,
        pickPrincipalData: PortfolioFirstInput?
    ): Double? = when {
        // Both balances being empty or null gives 0.0, even when pickPrincipalData is null.
        isZeroOrNull(currentMonthData?.remainingPrincipalBusiness)
                && isZeroOrNull(currentMonthData?.remainingPrincipalProvident) ->
            // 两者都没有余额
            0.0
        // Only the provident balance is left, so only its monthly principal counts.
        isZeroOrNull(currentMonthData?.remainingPrincipalBusiness) ->
            // 商业贷款没有余额
            pickPrincipalData?.monthlyPrincipalProvident
        // Only the business balance is left, so only its monthly principal counts.
        isZeroOrNull(currentMonthData?.remainingPrincipalProvident) ->
            // 公积金贷款没有余额
            pickPrincipalData?.monthlyPrincipalBusiness
        else ->
            // 两者都有余额
            pickPrincipalData?.monthlyPrincipalTotal
    }

    /**
     * Negative values count as empty too, so an over-repaid balance is treated the same as a
     * finished one.
     */
    fun isZeroOrNull(d: Double?): Boolean = d == null || d <= 0

    /**
     * Sums the monthly payments of an equal-principal loan. Each month repays principalPerPeriod
     * plus interest on the balance before that month.
     */
    fun sumDecreasingInterest(
        periods: Int,
        principalPerPeriod: Double,
        totalLoan: Double,
        rate: Double
    ): Double =
        (0 until periods).fold(null as Double?) { sum, idx ->
            val interest = (totalLoan - idx * principalPerPeriod) * rate
            // For example, 3 periods of 100.0 on 300.0 at 0.01 give 103.0, then 102.0, then 101.0,
            // for a total of 306.0.
            val value = principalPerPeriod + interest
            // The fold starts from null so the first value can seed the sum. With zero periods the
            // result stays null and becomes 0.0.
            if (sum == null) value else sum + value
        } ?: 0.0

    fun fillInputs(
        data: PortfolioInputDetails,
        dataBusiness: MortgageCalculateEnter,
        dataProvident: MortgageCalculateEnter
    ) {
        // 商业贷款总额
        data.totalLoanAmountBusiness = dataBusiness.totalLoanAmount
        // The combined amount treats a null side as zero. For example, 500000.0 business plus null
        // provident gives 500000.0.
        data.totalLoanAmountProvident = dataProvident.totalLoanAmount
        data.totalLoanAmountMost = (data.totalLoanAmountBusiness
            ?: 0.0) + (data.totalLoanAmountProvident
            ?: 0.0)

        // 商业贷款年数
        data.numberOfLoanYearsBusiness = dataBusiness.numberOfLoanYears
        // The longer term decides the length of the loop. It is picked only after both year counts
        // are set, because pickTermMonths reads them.
        data.numberOfLoanYearsProvident = dataProvident.numberOfLoanYears
        // Although the function is named for months, it returns a year count, and the line below
        // turns that into months.
        data.numberOfLoanYearsMost = pickTermMonths(data)

        // 商业贷款期间
        data.monthsBusiness = (data.numberOfLoanYearsBusiness ?: 0) * 12
        // Years become months, for example 30 years gives 360 months. A null year count gives 0
        // months, which turns that loan off in the loops.
        data.monthsProvident =
            (data.numberOfLoanYearsProvident
                ?: 0) * 12
        // Sets how many months the loops run. It is 0 when both loan amounts are empty.
        data.monthsMost = (data.numberOfLoanYearsMost ?: 0) * 12

        // 首次还款日
        data.firstRepaymentDate = dataBusiness.firstRepaymentDate

        // 月利率
        data.monthlyRateBusiness = dataBusiness.monthlyRate
        // Monthly rates are used as given, with no conversion from annual rates here. The first
        // repayment date above comes only from the business input.
        data.monthlyRateProvident = dataProvident.monthlyRate
    }

    /**
     * Must run after fillInputs, because the starting balances are the loan amounts it stored.
     */
    fun initTotals(
        outputData: MortgageOutputDetails,
        inputData: PortfolioInputDetails
    ) {
        // A new list for the finished year records, which the record methods append to in order.
        outputData.interestRateStandard = mutableListOf()
        // The business balance starts at the full business amount and is counted down by the
        // equal-payment loop.
        outputData.remainingPrincipalBusiness = inputData.totalLoanAmountBusiness
        // The provident balance starts at the full provident amount and is counted down by the
        // equal-payment loop.
        outputData.remainingPrincipalProvident = inputData.totalLoanAmountProvident
        // The combined balance is the sum of both, with null counted as zero.
        outputData.remainingPrincipalTotal = (outputData.remainingPrincipalBusiness
            ?: 0.0) + (outputData.remainingPrincipalProvident ?: 0.0)
    }

    /**
     * Chooses which loan's term sets the loop length. It ignores the term of a loan whose amount
     * is empty or null.
     */
    fun pickTermMonths(inputData: PortfolioInputDetails): Int? {
        return when {
            // Both amounts are empty, so the term is 0 and no months are generated.
            isZeroOrNull(inputData.totalLoanAmountBusiness) && isZeroOrNull(inputData.totalLoanAmountProvident) ->
                0
            // Only the provident loan has money, so its term is used.
            isZeroOrNull(inputData.totalLoanAmountBusiness) ->
                inputData.numberOfLoanYearsProvident
            // Only the business loan has money, so its term is used.
            isZeroOrNull(inputData.totalLoanAmountProvident) ->
                inputData.numberOfLoanYearsBusiness
            ((inputData.numberOfLoanYearsBusiness ?: 0) > (inputData.numberOfLoanYearsProvident ?: 0)) ->
                inputData.numberOfLoanYearsBusiness
            else ->
                inputData.numberOfLoanYearsProvident
        }
    }

    /**
     * Adds a month to the year that is currently open. On the overall last month it also rounds
     * the year and stores it.
     */
    fun applyFinalPeriod(param: OtherYearPortfolioPara) {
        val paraInputData = param.inputData
        val paraOutputData = param.outputData
        val paraData = param.data
        // Uses safe calls, so if the year totals were never started they stay null instead of
        // starting from this month.
        paraOutputData.latestAnnualInterestTotal =
            paraOutputData.latestAnnualInterestTotal?.plus(paraData.interestTotal ?: 0.0)
        paraOutputData.repaymentInLatestYearTotal =
            paraOutputData.repaymentInLatestYearTotal?.plus(param.total ?: 0.0)
        // The row's month is the first repayment date shifted by the index. For example, index 13
        // from a January start is February.
        paraOutputData.monthlyRepaymentDetailsForLatestYear?.add(MonthlyRepaymentDetails(
            paraInputData.firstRepaymentDate?.plusMonths(param.index.toLong())?.month,
            param.total,
            paraData.principalTotal,
            paraData.interestTotal,
            paraOutputData.remainingPrincipalTotal
        ).apply {
            // A loan whose term has ended at this index gets null instead of a payment amount.
            businessLoanRepayment =
                if (param.index < (paraInputData.monthsBusiness ?: 0)) param.monthlyRepaymentBusiness else null
            providentLoanRepayment =
                if (param.index < (paraInputData.monthsProvident ?: 0)) param.monthlyRepaymentProvident else null
            loanMethod = PORTFOLIO_LOAN
        })
        // The year record is refreshed after every added month, so it always holds the running
        // totals.
        paraOutputData.latestYearDetails?.apply {
            currentYear = paraOutputData.latestYear
            totalRepayments = paraOutputData.repaymentInLatestYearTotal
            totalInterest = paraOutputData.latestAnnualInterestTotal
            monthlyRepaymentDetails = paraOutputData.monthlyRepaymentDetailsForLatestYear
        }
        // On the last generated month the open year is rounded and appended, because no later
        // month will come to close it.
        if (param.index == (paraInputData.monthsMost ?: 0) - 1) {
            paraOutputData.latestYearDetails?.apply {
                totalRepayments = roundToDouble(totalRepayments)
                totalInterest = roundToDouble(totalInterest)
                paraOutputData.interestRateStandard?.add(this)
            }
        }
    }

    /**
     * Rounds and stores the open year. Nothing is added when no year record exists.
     */
    fun addLastRecord(outputData: MortgageOutputDetails) {
        outputData.latestYearDetails?.apply {
            totalRepayments = roundToDouble(totalRepayments)
            totalInterest = roundToDouble(totalInterest)
            outputData.interestRateStandard?.add(this)
        }
    }

    /**
     * 用当前年度的合计数据更新年度详情
     */
    fun syncLatestYearDetails(outputData: MortgageOutputDetails) {
        // The year record takes the current totals and the month list. It must run after each
        // change to them, or the stored year would show stale figures.
        outputData.latestYearDetails?.apply {
            currentYear = outputData.latestYear
            totalRepayments = outputData.repaymentInLatestYearTotal
            totalInterest = outputData.latestAnnualInterestTotal
            monthlyRepaymentDetails = outputData.monthlyRepaymentDetailsForLatestYear
        }
    }

    /**
     * 月详情金额保留小数并设置为组合贷款
     */
    fun roundMonthDetail(monthlyRepaymentDetails: MonthlyRepaymentDetails) {
        // Rounds the total, principal, interest and remainder, but not the per-loan payments set
        // by the callers.
        monthlyRepaymentDetails.apply {
            totalLoanRepayment = roundToDouble(totalLoanRepayment)
            loanMethod = PORTFOLIO_LOAN
            principalOfPeriod = roundToDouble(principalOfPeriod)
            interestForPeriod = roundToDouble(interestForPeriod)
            remainderOfPeriod = roundToDouble(remainderOfPeriod)
        }
    }

    /**
     * Opens the first year from the first repayment date and seeds the year totals with the first
     * month.
     */
    fun recordFirstYear(param: FirstYearPortfolio) {
        val outputData = param.outputData
        val inputData = param.inputData
        val data = param.data
        // A null first repayment date leaves the year null. Later months then also compare as null
        // and stay in this same year.
        outputData.latestYear = inputData.firstRepaymentDate?.year
        outputData.latestAnnualInterestTotal = data.interestTotal
        outputData.repaymentInLatestYearTotal = param.total

        // The remainder shown is the combined balance after this month's principal, because the
        // caller subtracts it before recording.
        val monthlyRepaymentDetails = MonthlyRepaymentDetails(
            inputData.firstRepaymentDate?.month,
            param.total,
            data.principalTotal,
            data.interestTotal,
            outputData.remainingPrincipalTotal
        )

        // A new month list for this year. The previous year's list, if any, stays with that year's
        // record.
        outputData.monthlyRepaymentDetailsForLatestYear = mutableListOf()
        monthlyRepaymentDetails.apply {
            businessLoanRepayment = param.businessLoanRepayment
            providentLoanRepayment = param.providentLoanRepayment
        }
        // Rounded before it is added, so the stored row holds display values.
        roundMonthDetail(monthlyRepaymentDetails)
        outputData.monthlyRepaymentDetailsForLatestYear?.add(monthlyRepaymentDetails)

        // A new record object for the year, which syncLatestYearDetails then fills.
        outputData.latestYearDetails = AnnualRepaymentDetails().apply {
            loanMethod = PORTFOLIO_LOAN
        }

        syncLatestYearDetails(outputData)
    }

    /**
     * Decides by calendar year whether a month extends the open year or starts a new one.
     */
    fun recordOtherYear(param: OtherYearPortfolioPara) {
        val i = param.index
        val inputData = param.inputData
        val outputData = param.outputData
        val data = param.data
        val monthlyRepaymentTotal = param.total
        // The month date is the first repayment date plus the index. For example, index 12 from a
        // March start falls in March of the next year.
        val date = inputData.firstRepaymentDate?.plusMonths(i.toLong())
        // The same year means the month is appended through applyFinalPeriod. Otherwise the year
        // has changed.
        if (date?.year == outputData.latestYear) {
            applyFinalPeriod(param)
        } else {
            outputData.apply {
                // 年数变了
                latestYearDetails?.apply {
                    // The finished year is rounded and stored before its fields are replaced by
                    // the new year's values.
                    totalRepayments = roundToDouble(totalRepayments)
                    totalInterest = roundToDouble(totalInterest)
                    interestRateStandard?.add(this)
                }
                // The new year's totals start from this month alone rather than carrying over the
                // previous sums.
                latestYear = date?.year
                latestAnnualInterestTotal = data.interestTotal
                repaymentInLatestYearTotal = monthlyRepaymentTotal
                // The first row of the new year, built from this month's figures.
                val monthlyRepaymentDetails = MonthlyRepaymentDetails(
                    inputData.firstRepaymentDate?.plusMonths(i.toLong())?.month,
                    monthlyRepaymentTotal,
                    data.principalTotal,
                    data.interestTotal,
                    remainingPrincipalTotal
                )
                // A new list, so the new year's rows do not mix with the stored previous year.
                monthlyRepaymentDetailsForLatestYear = mutableListOf()
                monthlyRepaymentDetails.apply {
                    // A per-loan payment is null once that loan's term has ended at this index.
                    businessLoanRepayment =
                        if (i < (inputData.monthsBusiness ?: 0)) param.monthlyRepaymentBusiness else null
                    providentLoanRepayment =
                        if (i < (inputData.monthsProvident ?: 0)) param.monthlyRepaymentProvident else null
                }
                // The row is rounded before it joins the list.
                roundMonthDetail(monthlyRepaymentDetails)
                monthlyRepaymentDetailsForLatestYear?.add(monthlyRepaymentDetails)
                // A new record for the new year, filled by the sync below.
                latestYearDetails = AnnualRepaymentDetails().apply {
                    loanMethod = PORTFOLIO_LOAN
                }
            }
            // Copies the new year's totals into its record.
            syncLatestYearDetails(outputData)

            // If the last generated month is also the first month of a new year, that one-month
            // year is stored here.
            if (i == (inputData.monthsMost ?: 0) - 1) {
                outputData.latestYearDetails?.apply {
                    totalRepayments = roundToDouble(totalRepayments)
                    totalInterest = roundToDouble(totalInterest)
                    outputData.interestRateStandard?.add(this)
                }
            }
        }
    }

    /**
     * Equal-principal version of recordFirstYear. Its figures come from the month output and the
     * shared fixed principals instead of from an annuity.
     */
    fun recordEqualAmountFirst(
        i: Int,
        outputData: MortgageOutputDetails,
        inputData: PortfolioInputDetails,
        x: PortfolioMonthOutput,
        firstInputData: PortfolioFirstInput
    ) {
        // The first year is the year of the first repayment date.
        outputData.latestYear =
            inputData.firstRepaymentDate?.year

        // The year's interest starts from the first month's interest.
        outputData.latestAnnualInterestTotal =
            x.interestTotal

        // The year's repayment starts from the first month's payment, set by the loop just before
        // this call.
        outputData.repaymentInLatestYearTotal =
            firstInputData.monthlyRepaymentEqualsAmountOfPrincipal

        // A new month list for the first year.
        outputData.monthlyRepaymentDetailsForLatestYear = mutableListOf()

        // The principal shown comes from pickRateBase, which follows which balances are still
        // open.
        val monthlyRepaymentDetails = MonthlyRepaymentDetails(
            inputData.firstRepaymentDate?.month,
            firstInputData.monthlyRepaymentEqualsAmountOfPrincipal,
            pickRateBase(x, firstInputData),
            x.interestTotal,
            outputData.remainingPrincipalTotal
        ).apply {
            totalLoanRepayment = roundToDouble(totalLoanRepayment)
            // The per-loan payment is that loan's interest plus its fixed principal. For example,
            // 1432.0 plus 1000.0 gives 2432.0. It is null after the loan's term.
            businessLoanRepayment =
                if (i < (inputData.monthsBusiness ?: 0)) (x.interestBusiness
                    ?: 0.0) + (firstInputData.monthlyPrincipalBusiness ?: 0.0) else null
            // Same per-loan rule applied to the provident loan.
            providentLoanRepayment =
                if (i < (inputData.monthsProvident ?: 0)) (x.interestProvident
                    ?: 0.0) + (firstInputData.monthlyPrincipalProvident ?: 0.0) else null
            loanMethod = PORTFOLIO_LOAN
            // The amounts are rounded before the row is stored.
            principalOfPeriod = roundToDouble(principalOfPeriod)
            interestForPeriod = roundToDouble(interestForPeriod)
            remainderOfPeriod = roundToDouble(remainderOfPeriod)
        }

        // The row is added to the first year's month list.
        outputData.monthlyRepaymentDetailsForLatestYear?.add(monthlyRepaymentDetails)

        // A new year record tagged as a portfolio loan.
        outputData.latestYearDetails = AnnualRepaymentDetails().apply {
            loanMethod = PORTFOLIO_LOAN
        }
        // Fills the record the same way syncLatestYearDetails does.
        outputData.latestYearDetails?.apply {
            currentYear = outputData.latestYear
            totalRepayments = outputData.repaymentInLatestYearTotal
            totalInterest = outputData.latestAnnualInterestTotal
            this.monthlyRepaymentDetails = outputData.monthlyRepaymentDetailsForLatestYear
        }
    }

    /**
     * Equal-principal version of recordOtherYear. It extends the open year or closes it and starts
     * a new one, based on the month's calendar year.
     */
    fun recordEqualAmountOther(
        i: Int,
        outputData: MortgageOutputDetails,
        inputData: PortfolioInputDetails,
        x: PortfolioMonthOutput,
        firstInputData: PortfolioFirstInput
    ) {
        // The month date is the first repayment date shifted by the index.
        val date = inputData.firstRepaymentDate?.plusMonths(i.toLong())
        // A null first repayment date makes both sides null, so every month stays in the same
        // year.
        if (date?.year == outputData.latestYear) {

            // 年数不变，append to monthlyRepaymentDetailsForLatestYear
            outputData.latestAnnualInterestTotal =
                outputData.latestAnnualInterestTotal?.plus(x.interestTotal ?: 0.0)
            // Adds the current month's payment, which the loop wrote into firstInputData just
            // before this call.
            outputData.repaymentInLatestYearTotal =
                outputData.repaymentInLatestYearTotal?.plus(
                    firstInputData.monthlyRepaymentEqualsAmountOfPrincipal
                        ?: 0.0)

            // The same row layout as the first month, with the current balances and interest.
            val monthlyRepaymentDetails = MonthlyRepaymentDetails(
                inputData.firstRepaymentDate?.plusMonths(i.toLong())?.month,
                firstInputData.monthlyRepaymentEqualsAmountOfPrincipal,
                pickRateBase(x, firstInputData),
                x.interestTotal,
                outputData.remainingPrincipalTotal
            ).apply {
                // The business share is its interest plus its fixed principal, or null after its
                // term.
                businessLoanRepayment =
                    if (i < (inputData.monthsBusiness ?: 0)) (x.interestBusiness
                        ?: 0.0) + (firstInputData.monthlyPrincipalBusiness ?: 0.0) else null
                // The provident share follows the same rule.
                providentLoanRepayment =
                    if (i < (inputData.monthsProvident ?: 0)) (x.interestProvident
                        ?: 0.0) + (firstInputData.monthlyPrincipalProvident ?: 0.0) else null
                loanMethod = PORTFOLIO_LOAN
            }

            // This row is added to the open year's list without rounding.
            outputData.monthlyRepaymentDetailsForLatestYear?.add(monthlyRepaymentDetails)
            outputData.latestYearDetails?.apply {
                loanMethod = PORTFOLIO_LOAN
            }
            // Refreshes the year record with the updated totals.
            syncLatestYearDetails(outputData)

            // The last generated month closes and stores the open year.
            if (i == (inputData.monthsMost ?: 0) - 1) {
                addLastRecord(outputData)
            }
        } else {
            // 年数变了 append to interestRateStandard, create monthlyRepaymentDetailsForLatestYear
            addLastRecord(outputData)

            // The new year comes from the shifted date. It is set only after the previous year has
            // been stored above.
            outputData.latestYear =
                inputData.firstRepaymentDate?.plusMonths(
                    i.toLong())?.year

            // The new year's interest starts from this month alone.
            outputData.latestAnnualInterestTotal =
                x.interestTotal

            // The new year's repayment starts from this month's payment.
            outputData.repaymentInLatestYearTotal =
                firstInputData.monthlyRepaymentEqualsAmountOfPrincipal

            // The first row of the new year.
            val monthlyRepaymentDetails = MonthlyRepaymentDetails(
                inputData.firstRepaymentDate?.plusMonths(i.toLong())?.month,
                firstInputData.monthlyRepaymentEqualsAmountOfPrincipal,
                pickRateBase(x, firstInputData),
                x.interestTotal,
                outputData.remainingPrincipalTotal
            )

            // A new list for the new year.
            outputData.monthlyRepaymentDetailsForLatestYear = mutableListOf()
            monthlyRepaymentDetails.apply {
                // The business share is interest plus fixed principal while its term is running.
                businessLoanRepayment =
                    if (i < (inputData.monthsBusiness ?: 0)) (x.interestBusiness
                        ?: 0.0) + (firstInputData.monthlyPrincipalBusiness ?: 0.0) else null
                // The provident share is interest plus fixed principal while its term is running.
                providentLoanRepayment =
                    if (i < (inputData.monthsProvident ?: 0)) (x.interestProvident
                        ?: 0.0) + (firstInputData.monthlyPrincipalProvident ?: 0.0) else null
            }
            // The first row of a new year is rounded before it is stored.
            roundMonthDetail(monthlyRepaymentDetails)
            // The row is added to the new year's list.
            outputData.monthlyRepaymentDetailsForLatestYear?.add(monthlyRepaymentDetails)
            // A new record for the new year.
            outputData.latestYearDetails = AnnualRepaymentDetails().apply {
                loanMethod = PORTFOLIO_LOAN
            }
            // Fills the new year's record with its starting totals.
            syncLatestYearDetails(outputData)

            // A final month that opens a new year is stored at once as a one-month year.
            if (i == (inputData.monthsMost
                    ?: 0) - 1) {
                addLastRecord(outputData)
            }
        }
    }

    /**
     * Splits each loan evenly over its own term. For example, 360000.0 over 360 months gives
     * 1000.0 per month.
     */
    fun calcAverages(
        firstInputData: PortfolioFirstInput,
        inputData: PortfolioInputDetails
    ) {
        // A term of zero gives 0.0, so a missing loan adds no principal.
        firstInputData.monthlyPrincipalBusiness =
            if (inputData.monthsBusiness == 0) 0.0 else (inputData.totalLoanAmountBusiness
                ?: 0.0) / (inputData.monthsBusiness ?: 0)
        // Same even split applied to the provident loan.
        firstInputData.monthlyPrincipalProvident =
            if (inputData.monthsProvident == 0) 0.0 else (inputData.totalLoanAmountProvident
                ?: 0.0) / (inputData.monthsProvident
                ?: 0)
        // The combined principal applies only while both terms run. The loop switches to one
        // loan's value after the other term ends.
        firstInputData.monthlyPrincipalTotal =
            (firstInputData.monthlyPrincipalBusiness
                ?: 0.0) + (firstInputData.monthlyPrincipalProvident ?: 0.0)
    }

    companion object

}
