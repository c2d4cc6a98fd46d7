/*
 * Fills one MortgageProvidentFundRequest, inputData, from a preference screen for a provident fund
 * loan, and keeps the host's Calculate button in step with it. onCreate hands the request to the
 * base helper and initViewModel hands it to a FixedRateConvertViewModel. onCreatePreferences then
 * finds the preferences, sets defaults and attaches listeners that all write into that same
 * object. Fund rates arrive later through the view model's live data and are copied into the
 * request in observeViewModel. Inputs are saved to the shared view model under TAG and restored in
 * onViewCreated, with restoringFlag set so watchers ignore the restored texts; every change ends
 * in refreshResult.
 */
package app.mortgage

import android.content.res.Configuration
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.calculator.util.CalcConstants
import app.calculator.util.CalculatorUtils
import app.decimal.DecimalInputWatcher
import app.decimal.InputFocusListener
import app.format.DataCleaner
import app.format.formatRounded
import app.format.normalizeDecimalString
import app.format.valueOrDefault
import app.loan.portfolio.CalculationMethod
import app.loan.portfolio.LoanType
import app.loan.portfolio.MortgageBaseRequest
import app.loan.portfolio.MortgageProvidentFundRequest
import app.loan.portfolio.TxtInputRestReq
import app.mortgage2.FixedRateConvertViewModel
import app.mortgage2.MortgageRepository
import app.mortgage2.ViewModelFactory
import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity
import com.android.calculator2.ui.prefrence.mortgage.COUIRecyclerViewExt
import com.android.calculator2.ui.prefrence.mortgage.CalculationMethodMenuPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.coloros.calculator.R
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate

/**
 * Provident fund loan page: by total loan or by house price times the loan ratio, a term, and a
 * first or second home fund rate.
 */
class MortgageProvidentFundFragment : InputDialogHelper() {

    /**
     * These preferences are looked up by key in onCreatePreferences. They stay null before then,
     * and whenever the XML has no such key, which is why every use goes through ?. calls.
     */
    private var calculationMethodPreference: CalculationMethodMenuPreference? = null
    private var totalLoanInput: COUIInputPreference? = null
    private var loanRatioPreference: MortgageInputPreference? = null
    private var loanAmountPreference: MortgageInputPreference? = null
    private var firstRepaymentPreference: COUIMenuPreference? = null
    private var loanYearsPreference: COUIMenuPreference? = null
    private var interestRatePreference: MortgageMenuPreference? = null

    /**
     * The base helper, the view model and LoanAmountBinder are all handed this same object, so
     * assigning a new request here would leave them working on the old one.
     */
    private var inputData = MortgageProvidentFundRequest()

    /** Inputs saved in the shared view model, applied once the views exist. */
    private var savedState: MortgageProvidentFundRequest? = null
    /**
     * Set in initViewModel; its live data feeds rates back in observeViewModel.
     */
    private var viewModel: FixedRateConvertViewModel? = null
    /**
     * The host activity whose Calculate button refreshResult enables. It stays null when the
     * fragment sits in a different activity.
     */
    private var convertActivity: MortgageConvertActivity? = null

    /**
     * The live request; the host reads it when Calculate is tapped.
     */
    fun getInputModel(): MortgageProvidentFundRequest = inputData

    /**
     * Only the total input's edit text is reported as an input view; the ratio is reported as an
     * input preference instead.
     */
    override fun getInputViews(): Array<View?> = arrayOf(totalLoanInput?.editText)

    override fun getExtraViews(): Array<View?> = arrayOf()

    override fun getInputPreferences(): Array<COUIInputPreference?> = arrayOf(loanRatioPreference)

    override fun getCalculationPreferences(): Array<COUIPreference?> = arrayOf(calculationMethodPreference)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is MortgageConvertActivity) {
            convertActivity = activity as MortgageConvertActivity
        }
        setRequest(inputData)
    }

    /**
     * configureRequest ties the model to inputData, so the rates it publishes belong to this
     * request.
     */
    override fun initViewModel() {
        val factory = ViewModelFactory(MortgageRepository(requireActivity().application))
        setCurrentViewModel(ViewModelProvider(this, factory).get(FixedRateConvertViewModel::class.java))
        viewModel = currentViewModel() as FixedRateConvertViewModel
        viewModel?.configureRequest(inputData)
    }

    /**
     * savedState is read here but applied only in onViewCreated, after applyDefaults and
     * bindInputs. That way saved values overwrite the defaults, and the listeners are already
     * attached when they do.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.fragment_mortgage_convert_provident_fund, rootKey)
        calculationMethodPreference = findPreference("menu_calculation_mortgage_method")
        totalLoanInput = findPreference("input_total_loans")
        loanRatioPreference = findPreference("editText_loan_ratio")
        loanAmountPreference = findPreference("editText_loan_amount")
        firstRepaymentPreference = findPreference("menu_first_repayment_date")
        loanYearsPreference = findPreference("menu_provident_fund_loan_years")
        interestRatePreference = findPreference("menu_provident_fund_loan_interest_rate")

        savedState = sharedViewModel()?.inputHistory?.get(TAG) as? MortgageProvidentFundRequest
        applyDefaults()
        bindInputs()
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // Tells the list this is the FUND form and which method is current. Before any method is
        // set it assumes TOTAL_LOAN_AMOUNT, matching applyDefaults; applyCalculationMethod updates
        // it later.
        val view = super.onCreateRecyclerView(inflater, parent, savedInstanceState) as COUIRecyclerViewExt
        view.fragmentType = CalculatorType.FUND
        view.calculationMethod = inputData.calculationMethod ?: CalculationMethod.TOTAL_LOAN_AMOUNT
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveInputs()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Inputs are saved before calling super, while the views still hold what the user typed.
        saveInputs()
        super.onConfigurationChanged(newConfig)
    }

    private fun applyDefaults() {
        val method = CalculationMethod.TOTAL_LOAN_AMOUNT
        // Index 0 of the method menu is the by-total-loans item. It is kept in step with
        // inputData.calculationMethod, so that CalculationMethodListener compares against the
        // correct current method.
        calculationMethodPreference?.assignment = resources.getStringArray(R.array.menu_calculation_method_item)[0]
        calculationMethodPreference?.setValueIndex(0)
        inputData.calculationMethod = method
        applyCalculationMethod(method)
        bindCalculationMethod(totalLoanInput, method)
        // The term menu starts at DEFAULT_LOAN_YEARS for the fund loan type, and picking a term
        // calls onLoanYearsSelected.
        setupYearsMenu(
            R.string.provident_fund_loan_years,
            loanYearsPreference,
            LoanType.PROVIDENT_FUND_LOAN,
            DEFAULT_LOAN_YEARS,
            inputData
        ) { onLoanYearsSelected(it) }
        // The first repayment date defaults to today.
        setupFirstRepaymentDate(firstRepaymentPreference, inputData, LocalDate.now())
        refreshPreferences()
        DataCleaner.restrictAmountInput(
            context,
            loanAmountPreference,
            TxtInputRestReq(
                8,
                99999.999,
                0,
                R.string.total_loan_cannot_0,
                "0".plus(getString(R.string.ten_thousand)),
                loanAmountPreference?.getModeTotalAmount() ?: 0
            )
        )
        // The ratio's fallback text is defaultSeven as a whole number, the same value that
        // onEmptyOrZeroInput restores.
        DataCleaner.restrictRatioInput(
            context,
            loanRatioPreference,
            TxtInputRestReq(
                8,
                10.0,
                1,
                R.string.number_greater_than_0_and_than_equal_10,
                getString(R.string.percents).format(""),
                loanRatioPreference?.getModeLoanRatio() ?: -1,
                CalcConstants.defaultSeven.toInt().toString()
            )
        )
        // Runs last so that the Calculate button reflects the defaults.
        refreshResult()
    }

    private fun bindInputs() {
        calculationMethodPreference?.onPreferenceChangeListener = CalculationMethodListener()
        firstRepaymentPreference?.onPreferenceClickListener = RepaymentDateListener()
        // The total input takes at most nine characters. Its watcher caps the value at a
        // BigDecimal built from a double and then rounded HALF_UP to two places, so the cap is
        // exactly 99999.99 rather than the double's binary expansion.
        totalLoanInput?.editText?.let { editText ->
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
            inputWatchers().attach(
                totalLoanInput,
                TotalAmountWatcher(editText, BigDecimal(99999.99).setScale(2, RoundingMode.HALF_UP))
            )
            // Enter or Done drops focus. Returning false means the event is not consumed.
            editText.setOnEditorActionListener { _, actionId, event ->
                if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    view?.findFocus()?.clearFocus()
                }
                false
            }
        }
        loanRatioPreference?.let { ratio ->
            inputWatchers().attach(ratio, null)
            // Positive input is written back as typed. Empty or zero input is replaced by
            // defaultSeven, both in inputData and in the field.
            focusMonitor().register(ratio, object : InputFocusListener {
                override fun onPositiveInput(raw: String) {
                    ratio.inputEditText?.setText(raw)
                }

                override fun onEmptyOrZeroInput(raw: String) {
                    // The toast is skipped while toastSuppressed is set.
                    if (!toastSuppressed().get()) {
                        CalculatorUtils.makeStyledToast(
                            ratio.context,
                            getString(R.string.number_greater_than_0_and_than_equal_10)
                        ).show()
                    }
                    // An empty or zero ratio goes back to the default ratio.
                    inputData.loanRatio = CalcConstants.defaultSeven
                    ratio.inputEditText?.setText(normalizeDecimalString(CalcConstants.defaultSeven.toString()))
                }

                override fun onFocusGained() {
                    // Moves the cursor to the end of the text.
                    ratio.inputEditText?.let { it.setSelection(it.text.length, it.text.length) }
                }
            })
            // Ratio changes go to LoanAmountBinder, which works on loanAmountPreference and
            // inputData.
            ratio.onPreferenceChangeListener = LoanAmountBinder()
            ratio.setImeOptions(EditorInfo.IME_ACTION_DONE)
        }
    }

    private fun applyCalculationMethod(method: CalculationMethod) {
        // Focus monitoring is detached while visibility and focusability change, and reattached
        // afterwards.
        focusMonitor().detachAll()
        val byHousePrice = method == CalculationMethod.TOTAL_HOUSE_PRICE
        loanRatioPreference?.isVisible = byHousePrice
        loanAmountPreference?.isVisible = byHousePrice
        loanRatioPreference?.inputEditText?.isFocusable = byHousePrice
        loanRatioPreference?.inputEditText?.isFocusableInTouchMode = byHousePrice
        // Under the total-loan method the ratio text is cleared, so a later switch back to house
        // price starts empty.
        if (byHousePrice) {
            loanRatioPreference?.setUnit(getString(R.string.percents).format(""))
        } else {
            loanRatioPreference?.setText("")
        }
        focusMonitor().restoreAll()
        bindCalculationMethod(totalLoanInput, method)
        (findRecyclerView() as? COUIRecyclerViewExt)?.calculationMethod = method
    }

    /**
     * A null term only updates the request. A real term also asks the view model for that term's
     * rates, passing the repayment option's amount, or 1.0 when there is no option.
     */
    private fun onLoanYearsSelected(years: Int?) {
        inputData.numberOfLoanYears = years
        if (years != null) {
            // The fund rates depend on the term band, so both are read again.
            viewModel?.updateRate(years, valueOrDefault(inputData.repaymentOption?.amount, 1.0))
        }
        refreshResult()
    }

    /**
     * Observes four streams tied to this fragment's lifecycle: rate texts for the menu, base rate
     * values, the selected rate index, and the chosen rate itself.
     */
    override fun observeViewModel() {
        viewModel?.let { model ->
            model.arrIrStrData.observe(this) { texts ->
                if (!texts.isNullOrEmpty()) {
                    setProvidentRateTexts(texts)
                    applyRateTexts(texts)
                    interestRatePreference?.setSymbol(providentRateSummary(false, inputData))
                }
            }
            model.arrIrData.observe(this) { values ->
                if (!values.isNullOrEmpty()) {
                    setProvidentBaseRateTexts(values)
                    applyBaseRateTexts(values)
                    // New base rates reapply the current index, so the chosen rate is recomputed
                    // from them.
                    model.updateLoanAmount(model.pfIrArrIndexData.value, valueOrDefault(inputData.repaymentOption?.amount, 1.0))
                }
            }
            model.pfIrArrIndexData.observe(this) {
                interestRatePreference?.setSymbol(providentRateSummary(false, inputData))
            }
            model.pfInterestRateData.observe(this) { rate ->
                if (rate != null) {
                    inputData.loanInterestRate = rate
                    refreshResult()
                }
            }
        }
    }

    override fun refreshPreferences() {
        // Rebuilds the rate menu from inputData for the fund loan type.
        setupRateMenu(interestRatePreference, inputData, LoanType.PROVIDENT_FUND_LOAN)
    }

    /** The server's fund rates can arrive after the page is built; the term's rates are read again. */
    override fun updateRatePreference() {
        onLoanYearsSelected(inputData.numberOfLoanYears)
        super.updateRatePreference()
    }

    override fun onResumeRefresh() {
        // restoringFlag is held true around restoreLoanDetails, so TotalAmountWatcher ignores any
        // text changes it causes.
        restoringFlag().set(true)
        restoreLoanDetails()
        restoringFlag().set(false)
    }

    override fun onResume() {
        super.onResume()
        refreshResult()
    }

    override fun resetInputs() {
    }

    override fun refreshResult() {
        // The host is looked up again in case it could not be found in onCreate.
        if (convertActivity == null && activity is MortgageConvertActivity) {
            convertActivity = activity as MortgageConvertActivity
        }
        convertActivity?.setCalculateButtonEnabled(inputData.isValid(), CalculatorType.FUND)
    }

    /**
     * @return true when a required amount is missing; a toast names it.
     */
    override fun validateInputs(): Boolean {
        // Under house price, lumpSum is the house price and loanAmount the derived loan, so both
        // must be nonzero. Under total loan only lumpSum, the loan itself, is checked. The first
        // missing value shows its toast and stops the check.
        if (inputData.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
            if (inputData.lumpSum == null || inputData.lumpSum == 0.0) {
                CalculatorUtils.makeStyledToast(context, getString(R.string.house_total_price_cannot_0)).show()
                return true
            }
            if (inputData.loanAmount == null || inputData.loanAmount == 0.0) {
                CalculatorUtils.makeStyledToast(context, getString(R.string.total_loan_cannot_0)).show()
                return true
            }
        } else if (inputData.lumpSum == null || inputData.lumpSum == 0.0) {
            CalculatorUtils.makeStyledToast(context, getString(R.string.total_loan_cannot_0)).show()
            return true
        }
        return false
    }

    private fun saveInputs() {
        // Texts are stored as displayed, with the ten-thousand unit removed from the loan amount.
        // note keeps the rate menu's summary, and restoreLoanDetails restores the rate fields only
        // when a note is present.
        inputData.lumpSumText = totalLoanInput?.editText?.text.toString()
        inputData.loanRatioText = loanRatioPreference?.inputEditText?.text.toString()
        inputData.loanAmountText = loanAmountPreference?.unitText.toString().replace(getString(R.string.ten_thousand), "")
        inputData.note = interestRatePreference?.getSymbol()
        sharedViewModel()?.inputHistory?.put(TAG, inputData)
    }

    private fun restoreState() {
        val saved = savedState
        // There is nothing to restore when no request was saved or the saved one holds no inputs.
        if (isEmptyRequest(saved) || saved == null) {
            return
        }
        // restoringFlag stays set so that setText on the total input does not run
        // TotalAmountWatcher, which would overwrite the restored lumpSum and recompute the loan
        // amount.
        restoringFlag().set(true)
        // Menu index 1 is the house-price item and index 0 the total-loan item.
        saved.calculationMethod?.let { method ->
            val index = if (method == CalculationMethod.TOTAL_HOUSE_PRICE) 1 else 0
            calculationMethodPreference?.assignment = resources.getStringArray(R.array.menu_calculation_method_item)[index]
            calculationMethodPreference?.setValueIndex(index)
            inputData.calculationMethod = method
            applyCalculationMethod(method)
        }
        // Numbers are copied from the saved request only when its text is valid, and the field
        // then shows that text.
        saved.validLumpSumText?.let {
            inputData.lumpSum = saved.lumpSum
            totalLoanInput?.editText?.setText(it)
        }
        // Ratio and loan amount are restored only under house price, the only method where their
        // preferences are visible.
        if (inputData.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
            saved.validLoanRatioText?.let {
                inputData.loanRatio = saved.loanRatio
                loanRatioPreference?.setText(it)
            }
            saved.validLoanAmountText?.let {
                inputData.loanAmount = saved.loanAmount
                loanAmountPreference?.setUnit(it + getString(R.string.ten_thousand))
            }
        }
        saved.firstRepaymentDate?.let { setupFirstRepaymentDate(firstRepaymentPreference, inputData, it) }
        restoreLoanDetails()
        restoringFlag().set(false)
    }

    private fun restoreLoanDetails() {
        val saved = savedState ?: return
        // The term menu is rebuilt with the saved term instead of the default one.
        saved.numberOfLoanYears?.let { years ->
            setupYearsMenu(
                R.string.provident_fund_loan_years,
                loanYearsPreference,
                LoanType.PROVIDENT_FUND_LOAN,
                years,
                inputData
            ) { onLoanYearsSelected(it) }
        }
        // The repayment fields and the rate are copied along with the rate menu's summary.
        saved.note?.let {
            inputData.repaymentMethod = saved.repaymentMethod
            inputData.repaymentOption = saved.repaymentOption
            inputData.loanInterestRate = saved.loanInterestRate
            interestRatePreference?.setSymbol(it)
        }
        refreshResult()
    }

    private inner class TotalAmountWatcher(text: COUIEditText, max: BigDecimal) :
        DecimalInputWatcher(text, max, R.string.exceeding_maximum_value, doanType = InputLoanType.TOTAL_DOAN_TYPE) {
        override fun onNumberChanged(newText: String?) {
            // Changes during a restore are ignored. Text that is not a number, such as an empty
            // field, sets lumpSum to null, which validateInputs reports as missing.
            if (restoringFlag().get()) {
                return
            }
            inputData.lumpSum = newText.toString().toDoubleOrNull()
            if (inputData.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
                updateLoanAmount()
            }
            refreshResult()
        }
    }

    /** Loan amount from the house price and ratio, shown in units of ten thousand. */
    private fun updateLoanAmount() {
        // Called only when the house price changes under the house-price method. The amount is
        // shown rounded, followed by the ten-thousand unit.
        val loanAmount = calcLoanAmount(inputData.lumpSum, inputData.loanRatio)
        inputData.loanAmount = loanAmount
        loanAmountPreference?.setUnit(formatRounded(loanAmount) + " " + getString(R.string.ten_thousand))
    }

    private inner class CalculationMethodListener : PreferenceChangeHandler() {
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            calculationMethodPreference?.assignment = newValue.toString()
            // Only the by-total-loans text selects TOTAL_LOAN_AMOUNT; any other value selects
            // TOTAL_HOUSE_PRICE.
            val method = if (newValue.toString() == getString(R.string.by_the_total_amount_of_loans)) {
                CalculationMethod.TOTAL_LOAN_AMOUNT
            } else {
                CalculationMethod.TOTAL_HOUSE_PRICE
            }
            // The total input means something else under the other method, so it is cleared.
            if (method != inputData.calculationMethod) {
                applyCalculationMethod(method)
                totalLoanInput?.editText?.setText("")
                inputData.calculationMethod = method
            }
            // The returned boolean, as for any preference change listener, decides whether the new
            // value is stored.
            return super.onPreferenceChange(preference, newValue)
        }
    }

    private inner class RepaymentDateListener : DatePickerHandler() {
        override fun onDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int) {
            // The picked date replaces the first repayment date in both the menu and the request.
            setupFirstRepaymentDate(firstRepaymentPreference, inputData, LocalDate.of(year, monthOfYear, dayOfMonth))
        }
    }

    private inner class LoanAmountBinder : MortgageInputBinder() {
        /**
         * Gives the shared binder this page's loan amount preference and request.
         */
        override fun getAmountPreference(): MortgageInputPreference? = loanAmountPreference

        override fun getLoanState(): MortgageBaseRequest = inputData
    }

    /**
     * saveInputs and onCreatePreferences both use TAG as the key, so renaming it loses any inputs
     * saved under the old key.
     */
    companion object {
        /** Key of this page's inputs in the shared view model. */
        private const val TAG = "MortgageConvertProvidentFundFragment"
        private const val DEFAULT_LOAN_YEARS = 30
    }
}
