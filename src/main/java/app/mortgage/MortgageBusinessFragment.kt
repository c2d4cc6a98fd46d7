/*
 * Runs the business-loan form of a mortgage calculator, built from preferences in an XML screen.
 * It turns what the user picks and types into a MortgageBusinessRequest and enables the host
 * activity's calculate button whenever that request is valid. Data comes in from text watchers,
 * menu listeners and ViewModel LiveData observers, is written into loanData, and those paths end
 * in refreshResult. Setup order matters: onCreatePreferences finds the preferences, reads any
 * saved request, applies defaults and installs listeners, and onViewCreated then replays the saved
 * request over the defaults. While replaying, restoringFlag is set so the amount watcher and the
 * rate-standard listener skip their work. Inputs are written back to the shared input history,
 * under the key they are read from, both when state is saved and when the configuration changes.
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
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.calculator.util.CalcConstants
import app.calculator.util.CalculatorUtils
import app.calculator.util.StatisticsUtils2
import app.decimal.DecimalInputWatcher
import app.decimal.InputFocusListener
import app.format.DataCleaner
import app.format.formatRounded
import app.format.normalizeDecimalString
import app.format.valueOrDefault
import app.loan.portfolio.CalculationMethod
import app.loan.portfolio.LoanType
import app.loan.portfolio.MortgageBaseRequest
import app.loan.portfolio.MortgageBusinessRequest
import app.loan.portfolio.RateType
import app.loan.portfolio.TxtInputRestReq
import app.menu.MenuType
import app.mortgage2.ConvertViewModel as BFragMortgageConvertViewModel
import app.mortgage2.MortgageRepository
import app.mortgage2.ViewModelFactory
import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity
import com.android.calculator2.ui.prefrence.mortgage.CalculationMethodMenuPreference
import com.android.calculator2.ui.prefrence.mortgage.COUIRecyclerViewExt
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.coloros.calculator.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate

/**
 * Builds on InputDialogHelper, which supplies the focus monitor, input watchers, restoring flag,
 * shared ViewModel and the rate and year menu helpers used here. This class hands its own
 * preferences and views back to it through the get...Preferences and get...Views overrides.
 */
class MortgageBusinessFragment : InputDialogHelper() {

    var calculationMethodPreference: CalculationMethodMenuPreference?=null
    var totalLoanInput: COUIInputPreference? = null
    var loanRatioPreference: MortgageInputPreference?=null
    var loanAmountPreference: MortgageInputPreference?=null

    var firstRepaymentPreference: COUIMenuPreference ?= null
    var loanYearsPreference: COUIMenuPreference?=null

    private var interestRateStandardPreference: COUIMenuPreference ?= null

    var interestRatePreference: MortgageMenuPreference? = null

    /**
     * Latest date returned by setupFirstRepaymentDate. It is set from today's date in
     * applyDefaults, from the saved request on restore, or from the date picker.
     */
    var firstRepaymentDate: LocalDate? = null
    /**
     * The request every listener writes into. It is replaced with a fresh instance in
     * onCreatePreferences before defaults are applied, and getLoanDataModel returns whichever
     * instance is current.
     */
    var loanData: MortgageBusinessRequest = MortgageBusinessRequest()

    /**
     * Request read from the shared input history. When it is null or empty, restoreState and
     * restoreLoanDetails return early and the defaults stay in place.
     */
    var savedState: MortgageBusinessRequest? =null

    /**
     * Stays null until initViewModel runs. Every use goes through ?., so calls made before that do
     * nothing.
     */
    private var viewModel: BFragMortgageConvertViewModel?=null

    /**
     * Set only when the host activity is a MortgageConvertActivity. refreshResult needs it to
     * enable the calculate button.
     */
    var convertActivity: MortgageConvertActivity? = null

    /**
     * Called when the business loan term changes.
     *
     * @param integer the new term.
     */
    private fun onTermInputChanged(integer: Int?) {
        // Observer of arrIndexData. The value is stored as the term (null is stored as null) and
        // the button state is recomputed.
        loanData.numberOfLoanYears = integer
        refreshResult()
    }

    /**
     * Called when the business interest rate value is updated.
     *
     * @param d1 the new interest rate.
     */
    private fun onRateInputChanged(d1: Double?) {
        // Observer of bInterestRateData. A null rate is stored as it comes.
        loanData.loanInterestRate = d1
        refreshResult()
    }

    /**
     * Called when the selected base rate index changes.
     *
     * @param integer the selected index.
     */
    private fun onRatioInputChanged(integer: Int) {
        // Observer of bIrArrIndexData. The index goes to updateMonthlyPayment, which does nothing
        // unless the base interest rate standard is chosen.
        updateMonthlyPayment(integer)
    }

    /**
     * Clears the focus of the page when ENTER or the IME "Done" action is received.
     */
    private fun onEditorDone(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Both the key event and actionId are checked, so either a hardware ENTER or the IME Done
        // action clears whatever view holds focus.
        val enterPressed = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
        if (enterPressed || actionId == EditorInfo.IME_ACTION_DONE) {
            view?.findFocus()?.clearFocus()
        }
        // Returning false leaves the action unconsumed, so the default editor handling still runs
        // after focus is cleared.
        return false
    }

    /**
     * Applies the default calculation method, rate standard, loan amount input and loan term.
     */
    private fun applyDefaults() {
        // The when branches below map TOTAL_HOUSE_PRICE to the second menu label and index 1, and
        // every other method to the first label and index 0. restoreState uses the same mapping.
        var method=CalculationMethod.TOTAL_LOAN_AMOUNT
        calculationMethodPreference?.assignment=when (method) {
            CalculationMethod.TOTAL_HOUSE_PRICE -> {
                resources.getStringArray(R.array.menu_calculation_method_item)[1]
            }
            else -> {
                resources.getStringArray(R.array.menu_calculation_method_item)[0]
            }
        }
        // updateRatePreference writes the first value from rateValues into loanInterestRate before
        // the menus below are set.
        updateRatePreference()
        calculationMethodPreference?.valueIndex=when (method) {
            CalculationMethod.TOTAL_HOUSE_PRICE -> {
                1
            }
            else -> {
                0
            }
        }
        loanData.calculationMethod=CalculationMethod.TOTAL_LOAN_AMOUNT
        applyCalculationMethod(method)
        bindCalculationMethod(totalLoanInput, method)
        interestRateStandardPreference?.assignment =
            resources.getStringArray(R.array.menu_interest_rate_standard_item)[0]
        interestRateStandardPreference?.valueIndex = 0
        // The rate standard defaults to LPR, matching index 0 and the first label of the standard
        // menu.
        loanData.interestRateStandard=RateType.LPR
        // Restricts the loan amount field. The numeric bound 99999.999 and a unit text made of "0"
        // followed by the ten_thousand string are passed through TxtInputRestReq, together with
        // the field's mode from getModeTotalAmount, or 0 when the preference is absent.
        DataCleaner.restrictAmountInput(
            context,
            loanAmountPreference,
            TxtInputRestReq(
                8,
                99999.999,
                0,
                com.heytap.reflect.R.string.app_name,
                "0".plus(getString(R.string.ten_thousand)),
                loanAmountPreference?.getModeTotalAmount() ?: 0
            )
        )

        // Default term of 30 years, the same fallback refreshPreferences uses when no term is set.
        // loanData is also assigned directly on the next line.
        setLoanYears(30)
        loanData.numberOfLoanYears = 30

        // The first repayment date starts at today's date.
        firstRepaymentDate = setupFirstRepaymentDate(
            firstRepaymentPreference,
            loanData,
            LocalDate.now()
        )
        // refreshPreferences rebuilds the rate menu and asks the ViewModel for this term's rates.
        // refreshResult then updates the calculate button.
        refreshPreferences()
        refreshResult()
    }

    /**
     * Called when the selected loan term is changed.
     *
     * @param integer the newly selected loan term.
     */
    private fun onLoanYearsSelected(integer: Int?) {
        loanData.numberOfLoanYears=integer
        // Reported on every selection, including a null one.
        StatisticsUtils2.reportMortgageCalculator(
            context,
            "mortgage_calculator_years"
        )
        // A null term is stored as null and no rates are requested for it.
        if (integer != null) {
            // Once the ViewModel has posted the rates for the new term, refreshBaseRate reapplies
            // the selected base rate item.
            viewModel?.postRateUpdate(integer) { refreshBaseRate() }
        }
    }

    /**
     * Re-applies the base interest rate when that standard is selected.
     */
    private fun refreshBaseRate() {
        // With no business option, 1.0 is passed as the amount. updateMonthlyPayment, by contrast,
        // treats a missing amount as 0.0.
        if (loanData.interestRateStandard == RateType.BASE_INTEREST_RATE) {
            viewModel?.applyRate(viewModel?.bIrArrIndexData?.value, valueOrDefault(loanData.businessOption?.amount, 1.0))
        }
    }

    /**
     * Clears the focus of the loan ratio input on ENTER or the IME "Done" action.
     */
    private fun onAmountEditorDone(pref: MortgageInputPreference, tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Unlike onEditorDone, only this preference's field loses focus. The ENTER check is tested
        // before the Done action.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            // ENTER key
            pref.inputEditText?.clearFocus()
        }
        else if (actionId == EditorInfo.IME_ACTION_DONE) {
            // IME "Done" action
            pref.inputEditText?.clearFocus()
        }
        // Returning false lets the default editor handling run too.
        return false
    }

    /**
     * Handles a new list of interest rate options.
     *
     * @param model ViewModel that exposes the raw options.
     * @param ss the option labels.
     */
    private fun onInterestOptionsLoaded(model:BFragMortgageConvertViewModel, ss:Array<String>?) {
        // A null or empty label array is ignored, so the menu keeps its previous labels.
        if(!ss.isNullOrEmpty()) {
            // The labels go to both setBusinessBaseRateTexts and applyBaseRateTexts. The selected
            // base rate is then reapplied only while that standard is active, again with 1.0 when
            // no option amount exists.
            setBusinessBaseRateTexts(ss)
            applyBaseRateTexts(ss)
            if (loanData.interestRateStandard == RateType.BASE_INTEREST_RATE) {
                model.applyRate(
                    model.bIrArrIndexData.value,
                    valueOrDefault(loanData.businessOption?.amount, 1.0)
                )
            }
        }
    }

    /**
     * Updates focus, visibility, hints and titles of the inputs for a calculation method.
     * @param method 计算方式。
     */
    fun applyCalculationMethod(method: CalculationMethod) {
        // The focus monitor is detached while focusability, visibility and IME options change. It
        // is restored once those changes are done, before the title and recycler updates.
        focusMonitor().detachAll()
        // The ratio and loan amount fields are focusable and visible only in TOTAL_HOUSE_PRICE
        // mode. In TOTAL_LOAN_AMOUNT mode the total input is the only editable field.
        loanAmountPreference?.inputEditText?.isFocusable =
            method==CalculationMethod.TOTAL_HOUSE_PRICE
        loanAmountPreference?.inputEditText?.isFocusableInTouchMode =
            method== CalculationMethod.TOTAL_HOUSE_PRICE
        loanRatioPreference?.inputEditText?.isFocusable =
            method== CalculationMethod.TOTAL_HOUSE_PRICE
        loanRatioPreference?.inputEditText?.isFocusableInTouchMode =
            method==CalculationMethod.TOTAL_HOUSE_PRICE
        loanRatioPreference?.isVisible = method== CalculationMethod.TOTAL_HOUSE_PRICE
        loanAmountPreference?.isVisible =
            method==CalculationMethod.TOTAL_HOUSE_PRICE

        if (method==CalculationMethod.TOTAL_HOUSE_PRICE) {
            // House price mode shows a percent unit on the ratio field, while loan amount mode
            // clears the field's text instead.
            loanRatioPreference?.setUnit(getString(R.string.percents).format(""))
        } else {
            loanRatioPreference?.setText("")
        }
        // NEXT in house price mode lets the keyboard move on to the ratio field. DONE is used
        // otherwise because no editable field follows.
        totalLoanInput?.inputView?.editText?.imeOptions =
            if (method==CalculationMethod.TOTAL_HOUSE_PRICE) {
                EditorInfo.IME_ACTION_NEXT
            } else {
                EditorInfo.IME_ACTION_DONE
            }
        totalLoanInput?.editText?.setBoxBackgroundMode(
            if (method==CalculationMethod.TOTAL_HOUSE_PRICE) {
                1
            } else {
                3
            }
        )
        focusMonitor().restoreAll()
        // The same input serves as either house price or total loan, so its title changes with the
        // method. Both titles are formatted with the ten_thousand string.
        totalLoanInput?.inputView?.title = if (method==CalculationMethod.TOTAL_HOUSE_PRICE) {
            getString(R.string.total_price_of_the_house).format(
                getString(
                    R.string.ten_thousand
                )
            )
        } else {
            getString(R.string.total_loans).format(
                getString(
                    R.string.ten_thousand
                )
            )
        }
        // The recycler view keeps its own copy of the method, first set in onCreateRecyclerView. A
        // recycler of any other type is skipped.
        val recyclerView = findRecyclerView()
        if (recyclerView is COUIRecyclerViewExt) {
            recyclerView.calculationMethod = method
        }
        // Reported on every call, including those from applyDefaults and restoreState, not only on
        // user clicks.
        StatisticsUtils2.reportMortgageCalculator(
            context,
            "mortgage_calculator_method_clicks"
        )
    }

    /**
     * Returns mutable mortgage configuration object shared with the ViewModel.
     */
    fun getLoanDataModel(): MortgageBusinessRequest {
        // Returns the live object, not a copy, so changes made by the caller show up in later
        // calculations and saves.
        return loanData
    }

    /**
     * Trigger mortgage calculation for the current loan configuration.
     */
    override fun refreshPreferences() {
        // Before initViewModel has run, viewModel is null and nothing is refreshed.
        if (viewModel != null) {
            setupRateMenu(interestRatePreference, loanData, LoanType.BUSINESS_LOAN)
            // The server's rates can arrive after the form is built; the term's rate labels are read again.
            viewModel?.postRateUpdate(loanData.numberOfLoanYears ?: 30) { refreshBaseRate() }
        }
    }

    /**
     * Binds ViewModel LiveData for options and calculation results.
     */
    override fun observeViewModel() {
        // Observers use the fragment as lifecycle owner, so LiveData delivers values only while
        // the fragment is started and removes them when it is destroyed.
        viewModel?.let { model ->
            model.pfRateArrData.observe(this) { onInterestOptionsLoaded(model, it) }
            // Repayment label arrays go to onRepaymentOptionsLoaded, which also reselects the
            // displayed monthly text.
            model.pfRateArrStrData.observe(this) { onRepaymentOptionsLoaded(model, it) }
            model.arrIndexData.observe(this) { onTermInputChanged(it) }
            model.bInterestRateData.observe(this) { onRateInputChanged(it) }
            // A null index emitted by bIrArrIndexData throws here.
            model.bIrArrIndexData.observe(this) { onRatioInputChanged(it!!) }
        }
    }

    /**
     * Creates the business loan ViewModel and hands it the loan data.
     */
    override fun initViewModel() {
        // The factory passes a MortgageRepository to the ViewModel. ViewModelProvider, scoped to
        // this fragment, returns the same instance for later calls while the fragment lives.
        val application = requireActivity().application
        val repository = MortgageRepository(application)
        val factory = ViewModelFactory(repository)
        setCurrentViewModel(ViewModelProvider(this, factory).get(BFragMortgageConvertViewModel::class.java))
        // The base class keeps the instance too, and this cast reads it back as the business
        // ViewModel.
        viewModel = currentViewModel() as BFragMortgageConvertViewModel
        // The ViewModel receives the loanData instance that is current at this point.
        viewModel?.setRequestRate(loanData)
        // Base rate index 7 is the default, the same value restoreLoanDetails falls back to.
        viewModel?.setBIRArrIndex(7)
    }

    /**
     * Bind IME action behaviors and filters for the total amount input.
     */
    fun bindLoanAmountInput() {
        totalLoanInput?.apply {
            // DONE by default. applyCalculationMethod switches it to NEXT in house price mode.
            editText?.imeOptions=EditorInfo.IME_ACTION_DONE
            editText?.setDefaultStrokeColor(
                COUIContextUtil.getAttrColor(
                    context,
                    com.garberex.appcompat.R.attr.couiColorPrimary
                )
            )
            // Caps the text at nine characters, while the watcher enforces the value limit.
            editText?.filters=arrayOf(InputFilter.LengthFilter(9))
            // The double 99999.99 is not exact in binary, so setScale(2, HALF_UP) rounds the
            // BigDecimal back to exactly 99999.99 before it becomes the watcher's maximum.
            inputWatchers().attach(
                totalLoanInput,
                LoanAmountWatcher(
                    editText, BigDecimal(99999.99).setScale(2, RoundingMode.HALF_UP),
                    InputDialogHelper.InputLoanType.BUSINESS_DOAN_TYPE
                )
            )
            editText?.setOnEditorActionListener { tv, actionId, event -> onEditorDone(tv,actionId,event)}
        }
    }

    /**
     * Returns the set of input preferences required by InputDialogHelper.
     */
    override fun getInputPreferences(): Array<COUIInputPreference?> {
        // Only the ratio preference is handed to the base class here; the loan amount preference
        // is not listed.
        return arrayOf(loanRatioPreference)
    }

    /**
     * Returns calculation method preferences associated with this config.
     */
    override fun getCalculationPreferences(): Array<COUIPreference?> {
        return arrayOf(calculationMethodPreference)
    }

    /**
     * Returns the input views handled by the base class.
     */
    override fun getInputViews(): Array<View?> {
        // The total input's edit text is the only raw view handed to the base class.
        return arrayOf(totalLoanInput?.editText)
    }

    /**
     * Extra views handled by the base class; none here.
     */
    override fun getExtraViews(): Array<View?> {
        return arrayOf()
    }

    /**
     * Caches the host activity and registers the loan data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the host is another activity, convertActivity stays null. refreshResult retries
        // the lookup later.
        if (activity is MortgageConvertActivity) {
            convertActivity = activity as MortgageConvertActivity
        }
        // Registers the loanData instance that exists when onCreate runs.
        setRequest(loanData)
    }

    /**
     * Restore cached business loan data, wire listeners, and seed UI states.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Preference keys must match the XML. A missing key leaves its field null, and the ?.
        // calls throughout skip it.
        setPreferencesFromResource(R.xml.fragment_mortgage_convert_business, rootKey)
        calculationMethodPreference =
            findPreference<CalculationMethodMenuPreference>("menu_calculation_mortgage_method")
        totalLoanInput =
            findPreference<COUIInputPreference>("input_total_business_loans")
        firstRepaymentPreference =
            findPreference<COUIMenuPreference>("menu_first_repayment_date")
        loanYearsPreference =
            findPreference<COUIMenuPreference>("menu_business_loan_years")
        interestRateStandardPreference =
            findPreference<COUIMenuPreference>("menu_interest_rate_standard")
        loanRatioPreference =
            findPreference<MortgageInputPreference>("editText_loan_ratio")
        loanAmountPreference =
            findPreference<MortgageInputPreference>("editText_loan_amount")
        interestRatePreference =
            findPreference<MortgageMenuPreference>("menu_loan_interest_rate")

        // Read before loanData is reset. restoreState applies it later, from onViewCreated.
        savedState = sharedViewModel()?.inputHistory?.get("MortgageConvertBusinessFragment") as? MortgageBusinessRequest
        // A fresh request, so applyDefaults starts from empty values.
        loanData = MortgageBusinessRequest()

        // Defaults are applied before initPreferences installs the listeners and input
        // restrictions, so those listeners are not in place while the defaults are set.
        applyDefaults()
        initPreferences()
    }

    /**
     * Create the recycler view and set its fragment type and calculation method.
     */
    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // The cast assumes the super call returns a COUIRecyclerViewExt and throws
        // ClassCastException otherwise.
        var view=super.onCreateRecyclerView(inflater, parent, savedInstanceState) as COUIRecyclerViewExt
        view.fragmentType = CalculatorType.BUSINESS
        // Falls back to TOTAL_LOAN_AMOUNT when no method is set yet.
        view.calculationMethod = loanData.calculationMethod?:CalculationMethod.TOTAL_LOAN_AMOUNT
        return view
    }

    override fun resetInputs() {
    }

    /**
     * Refresh repayment and rate display when fragment regains focus.
     */
    override fun onResume() {
        super.onResume()
        // businessReady works as a one-shot signal: the refresh runs once and the flag is then
        // cleared. saveInputs clears it as well.
        if (sharedViewModel()?.businessReady == true) {
            updateRatePreference()
            refreshPreferences()
            onResumeRefresh()
            sharedViewModel()?.businessReady = false
        }
    }

    /**
     * Persist user inputs to the shared calculator config.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after the base class has saved its own state.
        saveInputs()
    }

    /**
     * React to user inputs coming from settings preferences.
     */
    fun bindPreferenceListeners() {

        calculationMethodPreference?.apply {
            // Listeners are bound to the preference objects found in onCreatePreferences. A
            // preference missing from the XML gets no listener.
            onPreferenceChangeListener= CalculationMethodListener(this)
        }

        firstRepaymentPreference?.apply {
            // A click is handled by RepaymentDateListener, whose onDateSet receives the chosen
            // date.
            onPreferenceClickListener = RepaymentDateListener()
        }

        interestRateStandardPreference?.let {
            it.onPreferenceChangeListener=InterestRateListener(it)
        }
    }

    /**
     * Stores the current inputs before the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Saved before the base class handles the change, so the history holds the inputs that
        // were shown before it.
        saveInputs()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Restores the saved state once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreatePreferences, so saved values overwrite the defaults.
        restoreState(view, savedInstanceState)
    }

    /**
     * Writes the current inputs to the shared input history.
     */
    fun saveInputs() {
        // The texts are copied into loanData itself, which is then stored in the history, so the
        // stored entry and the live request are the same object.
        loanData
            .apply {
                lumpSumText=totalLoanInput?.editText?.text.toString()

                loanRatioText=loanRatioPreference?.inputEditText?.text.toString()

                // The unit label holds the amount followed by the ten_thousand string. Removing
                // that string leaves the number text.
                loanAmountText=loanAmountPreference?.unitText.toString().replace(getString(R.string.ten_thousand),"")

                //保存利率选项
                note=interestRatePreference?.getSymbol()
                //保存选项
                baseRateIndex=viewModel?.bIrArrIndexData?.value
            }.let {
                // The same key that onCreatePreferences reads savedState from.
                sharedViewModel()?.inputHistory?.put("MortgageConvertBusinessFragment",it)
            }
        // Cleared so that onResume does not refresh again until the flag is set once more.
        sharedViewModel()?.businessReady = false
    }

    /**
     * Shows the interest rate text for the selected index when the base interest rate is used.
     */
    fun updateMonthlyPayment(index:Int) {
        // Enum constants are singletons, so the identity check behaves like !=. Any other standard
        // leaves the displayed rate unchanged.
        if (loanData.interestRateStandard!== RateType.BASE_INTEREST_RATE) {
            return
        }
        // With a positive option amount, the ViewModel formats the text from the amount, the index
        // and the term. Otherwise the label at that index in pfRateArrStrData is shown as it
        // stands; for example, amount 0.0 and index 7 show the eighth label.
        val amount = loanData.businessOption?.amount ?: 0.0
        if(amount>0.0){
            viewModel?.formatPfInterest(amount,
                index,getCurrentLoanData()?.numberOfLoanYears)?.let {
                interestRatePreference?.setSymbol(it)
            }
        }else{
            viewModel?.pfRateArrStrData?.value?.get(index)?.let {
                interestRatePreference?.setSymbol(it)
            }
        }
    }

    /**
     * Applies the base rate to the loan data and the rate preference.
     */
    override fun updateRatePreference() {
        // Its value becomes both the stored rate and the displayed text, with a percent sign
        // appended; for example, 3.5 is shown as "3.5%".
        val rate = getBaseRate()
        loanData.loanInterestRate=rate
        interestRatePreference?.setSymbol(rate.toString().plus("%"))
    }

    /**
     * @return true if a required amount is missing and a toast was shown, false otherwise.
     */
    override fun validateInputs(): Boolean {
        // Returns true when validation fails. In loan-amount mode the total input is still parsed
        // into lumpSum by LoanAmountWatcher, which is why lumpSum is checked there under
        // the "total loan" message.
        if(loanData.calculationMethod== CalculationMethod.TOTAL_HOUSE_PRICE){
            // Both null and 0.0 count as missing. The house price is checked before the loan
            // amount, so at most one toast appears per call.
            if(loanData.lumpSum==null||loanData.lumpSum==0.0){
                // Show toast
                CalculatorUtils.makeStyledToast(context,getString(R.string.house_total_price_cannot_0)).show()
                return true
            }
            if(loanData.loanAmount==null||loanData.loanAmount==0.0){
                // Show toast
                CalculatorUtils.makeStyledToast(context,getString(R.string.total_loan_cannot_0)).show()
                return true
            }
        }else{
            if(loanData.lumpSum==null||loanData.lumpSum==0.0){
                // Show toast
                CalculatorUtils.makeStyledToast(context,getString(R.string.total_loan_cannot_0)).show()
                return true
            }
        }
        // false means the required amounts are neither null nor 0.0.
        return false
    }

    /**
     * Takes the first of the values rateValues computes from loanData. updateRatePreference stores
     * and shows it as the base rate.
     */
    fun getBaseRate(): Double? {
        return rateValues(loanData)[0]
    }

    /**
     * Apply static defaults and install common listeners before restoring user inputs.
     */
    fun initPreferences() {
        // Listeners are bound first, then the total input's watcher, then the ratio field's
        // restriction, watcher and focus handling.
        bindPreferenceListeners()
        bindLoanAmountInput()

        var sPercent=getString(R.string.percents).format("")
        // The ratio field gets an upper bound of 10.0, the greater-than-0-and-up-to-10 message,
        // the percent unit, the field's mode (or -1 when the preference is absent) and a default
        // text made from CalcConstants.defaultSeven as a whole number.
        DataCleaner.restrictRatioInput(context,loanRatioPreference,
            TxtInputRestReq(
                8,
                10.0,
                1,
                R.string.number_greater_than_0_and_than_equal_10,
                sPercent,
                loanRatioPreference?.getModeLoanRatio() ?: -1,
                CalcConstants.defaultSeven.toInt().toString()
            )
        )

        loanRatioPreference?.let {
            // No watcher object is passed for the ratio field. Its value changes are handled by
            // the preference change listener set below.
            inputWatchers().attach(it,null)

            focusMonitor().register(it, object : InputFocusListener {
                override fun onPositiveInput(s: String) {
                    it.inputEditText?.setText(s)
                }

                override fun onEmptyOrZeroInput(s: String) {
                    // The toast is skipped while toastSuppressed holds true, but the value is
                    // reset either way.
                    if (!toastSuppressed().get()) {
                        CalculatorUtils.makeStyledToast(
                            it.context,
                            getString(R.string.number_greater_than_0_and_than_equal_10)
                        ).show()
                    }
                    // An empty or zero ratio falls back to CalcConstants.defaultSeven in both
                    // loanData and the field, so this callback never leaves the ratio empty.
                    val defaultRatio = CalcConstants.defaultSeven
                    loanData.loanRatio = defaultRatio
                    it.inputEditText?.setText(normalizeDecimalString(defaultRatio.toString()))
                }

                override fun onFocusGained() {
                    // Moves the caret to the end of the text when the field gains focus.
                    it.inputEditText?.let { text ->
                        text.setSelection(text.text.length, text.text.length)
                    }
                }
            })

            // MortgageAmountBinding gives the shared binder this fragment's loan amount preference
            // and loanData.
            it.onPreferenceChangeListener = MortgageAmountBinding()
            it.setImeOptions(EditorInfo.IME_ACTION_DONE)
            it.setOnEditorActionListener { tv, actionId, ev -> onAmountEditorDone(it, tv, actionId, ev) }
        }
        // A rate already set, for example by updateRatePreference in applyDefaults, is kept.
        // Otherwise the repository's rate is used, which stays null while viewModel is null.
        if(loanData.loanInterestRate==null){
            loanData.loanInterestRate=viewModel?.repository?.getLoanRate()
        }
        // applyLprRate takes the two parts of the pair in swapped order: second first, then first.
        val outcomes=getLprRateInfo(loanData)
        applyLprRate(interestRatePreference,outcomes.second,outcomes.first,loanData)
    }

    override fun onResumeRefresh() {
        // The flag is held so that the amount watcher and the rate-standard listener ignore the
        // values restoreLoanDetails writes into the menus.
        restoringFlag().set(true)
        restoreLoanDetails()
        restoringFlag().set(false)
    }

    /**
     * Applies the saved calculation method, amounts and first repayment date.
     */
    fun restoreState(view: View?, savedInstanceState: Bundle?) {
        // The LPR display and the rate icon are refreshed even when nothing was saved. Only the
        // rest of this method depends on savedState.
        if(loanData.interestRateStandard==RateType.LPR) {
            getLprRateInfo(loanData).let {
                applyLprRate(interestRatePreference,it.second,it.first,loanData)
            }
        }
        interestRatePreference?.setIconVisible(loanData.interestRateStandard==RateType.LPR)
        if(isEmptyRequest(savedState)){
            return
        }
        // From here to the end the restoring flag is set, so text written into the fields does not
        // run LoanAmountWatcher's parsing. The saved numbers are copied into loanData directly
        // instead.
        restoringFlag().set(true)

        //计算方式
        savedState?.calculationMethod?.let {
            // The method is restored first because the ratio and loan amount steps below depend on
            // loanData.calculationMethod.
            calculationMethodPreference?.assignment=when (it) {
                CalculationMethod.TOTAL_HOUSE_PRICE -> {
                    resources.getStringArray(R.array.menu_calculation_method_item)[1]
                }
                else -> {
                    resources.getStringArray(R.array.menu_calculation_method_item)[0]
                }
            }
            calculationMethodPreference?.valueIndex=when(it){
                CalculationMethod.TOTAL_HOUSE_PRICE -> {
                    1
                }
                else -> {
                    0
                }
            }
            loanData.calculationMethod=it
            applyCalculationMethod(it)
        }
        //房屋金额
        savedState?.let{
            // Only a valid saved text is restored. The saved lumpSum is copied before the text is
            // set, because the watcher skips parsing while restoring.
            it.validLumpSumText?.let{
                loanData.lumpSum = savedState?.lumpSum
                totalLoanInput?.editText?.setText(it)
            }
        }
        //贷款比例
        if(loanData.calculationMethod== CalculationMethod.TOTAL_HOUSE_PRICE){
            savedState?.let{
                it.validLoanRatioText?.let{
                    loanData.loanRatio = savedState?.loanRatio
                    loanRatioPreference?.setText(it)
                }
            }
            savedState?.let{
                it.validLoanAmountText?.let{
                    loanData.loanAmount= savedState?.loanAmount
                    // The unit label gets the saved text followed by the ten_thousand string, the
                    // same form saveInputs strips when saving.
                    loanAmountPreference?.setUnit(it+getString(R.string.ten_thousand))
                }
            }
        }

        //首次还款日期
        savedState?.firstRepaymentDate?.let { date ->
            firstRepaymentDate = setupFirstRepaymentDate(
                firstRepaymentPreference,
                loanData,
                date
            )
            // loanData receives the saved date directly as well.
            loanData.firstRepaymentDate = date
        }

        // Term and rate details are restored by restoreLoanDetails, which onResumeRefresh also
        // calls on its own.
        restoreLoanDetails()

        // Recomputes the button state once every saved value is back in loanData.
        refreshResult()
        restoringFlag().set(false)
    }

    /**
     * Applies the saved loan term, rate standard and interest rate.
     */
    fun restoreLoanDetails() {
        // Without saved state nothing is changed, and refreshResult is skipped too.
        if (isEmptyRequest(savedState)) {
            return
        }
        savedState?.numberOfLoanYears?.let {
            // setLoanYears rebuilds the years menu for the saved term, and loanData takes the term
            // directly.
            setLoanYears(it)
            loanData.numberOfLoanYears = it
        }
        savedState?.let { state ->
            state.interestRateStandard?.let { rateType ->
                val index = if (rateType == RateType.LPR) 0 else 1
                // LPR maps to index 0 and any other standard to 1, matching the label order in
                // menu_interest_rate_standard_item.
                interestRateStandardPreference?.assignment =
                    resources.getStringArray(R.array.menu_interest_rate_standard_item)[index]
                interestRateStandardPreference?.valueIndex = index
                loanData.interestRateStandard = rateType
                interestRatePreference?.setIconVisible(rateType == RateType.LPR)
                // The rate display and loanInterestRate are restored only when a saved rate
                // text exists. For LPR the saved text is shown. For the base rate, the saved item
                // is used or, failing that, the saved index (default 7) is selected again.
                state.note?.let { rateText ->
                    if (rateType == RateType.LPR) {
                        interestRatePreference?.setSymbol(rateText)
                    } else {
                        // The saved base rate item is copied. When there is none, the saved index
                        // is selected again, or 7 when no index was saved.
                        loanData.baseRateItem = state.baseRateItem
                        if (loanData.baseRateItem == null) {
                            viewModel?.setBIRArrIndex(state.baseRateIndex ?: 7)
                        }
                    }
                    loanData.loanInterestRate = state.loanInterestRate
                }
                // The saved option replaces the current one. Its formatted text is shown only when
                // the saved standard is the base rate, and it then overrides any text set from
                // note above.
                state.businessOption?.let { option ->
                    loanData.businessOption = option
                    val formatted = viewModel?.formatPfInterest(option.amount, option.index, state.numberOfLoanYears)
                    if (formatted != null && state.interestRateStandard == RateType.BASE_INTEREST_RATE) {
                        interestRatePreference?.setSymbol(formatted)
                    }
                }
            }
        }
        refreshResult()
    }

    /**
     * Enables the activity's next step according to the loan data.
     */
    override fun refreshResult() {
        if (convertActivity == null && activity is MortgageConvertActivity) {
            // Once found, the activity is kept for later calls. A null activity or one of another
            // type leaves the button untouched.
            convertActivity = activity as MortgageConvertActivity
        }
        convertActivity?.let {
            // The button state follows loanData.isValid() and is tagged with the business
            // calculator type.
            it.setCalculateButtonEnabled(loanData.isValid(),CalculatorType.BUSINESS)
        }
    }

    /**
     * Observer of pfRateArrStrData. It ignores null or empty arrays; otherwise it stores the
     * labels through setBusinessRateTexts and applyRateTexts, then reselects the monthly text,
     * using index 0 when bIrArrIndexData has no value.
     */
    private fun onRepaymentOptionsLoaded(model:BFragMortgageConvertViewModel, ss:Array<String>?) {
        if(!ss.isNullOrEmpty()) {
            setBusinessRateTexts(ss)
            applyRateTexts(ss)
            updateMonthlyPayment(model.bIrArrIndexData.value?:0)
        }
    }

    /**
     * Set the loan years value for the business loan.
     */
    fun setLoanYears(years:Int) {
        // Builds the years menu with the business loan type and the given term. The lambda sends
        // the user's choice to onLoanYearsSelected.
        setupYearsMenu(
            R.string.loan_years,
            loanYearsPreference,
            LoanType.BUSINESS_LOAN,
            years,
            loanData,
            { onLoanYearsSelected(it) }
        )
    }

    /**
     * Date picker callback: the chosen day becomes the first repayment date through
     * setupFirstRepaymentDate. LocalDate.of takes months 1 to 12 and throws DateTimeException for
     * values outside the calendar.
     */
    private inner class RepaymentDateListener : DatePickerHandler() {
        override fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
            firstRepaymentDate = setupFirstRepaymentDate(
                firstRepaymentPreference,
                loanData,
                LocalDate.of(year, month, dayOfMonth)
            )
        }
    }

    /**
     * Parses the total input into lumpSum and, in house price mode, derives the loan amount from
     * it and the ratio. Both the edit text and the cap are non-null asserted, so building the
     * watcher with a null one throws NullPointerException.
     */
    private inner class LoanAmountWatcher(
        text: COUIEditText?,
        decimal: BigDecimal?,
        loanType: InputDialogHelper.InputLoanType
    ) : DecimalInputWatcher(
        text!!,
        decimal!!,
        R.string.exceeding_maximum_value,
        doanType = loanType
    ) {
        override fun onNumberChanged(value: String?) {
            // While restoring, changes are ignored, because restoreState copies the saved numbers
            // itself.
            if (restoringFlag().get()) {
                return
            }
            // Text that is empty or not a number gives null, which validateInputs then reports.
            loanData.lumpSum=value.toString().toDoubleOrNull()
            if (loanData.calculationMethod== CalculationMethod.TOTAL_HOUSE_PRICE) {
                // When a house price is entered and no ratio is set, the ratio is read from the
                // ratio preference's assignment and written back to the field with
                // setTextSilently.
                if(valueOrDefault(loanData.lumpSum, 0.0)!=0.0 && (loanData.loanRatio==null || loanData.loanRatio==0.0)) {
                    loanData.loanRatio=loanRatioPreference?.assignment.toString().toDoubleOrNull()
                    loanRatioPreference?.setTextSilently(normalizeDecimalString(loanData.loanRatio?.toString()?:""))
                }
                val loanValue: Double = calcLoanAmount(loanData.lumpSum, loanData.loanRatio)
                // Only a non-negative loan amount is stored in loanAmount, but the unit label
                // shows loanValue either way.
                if (loanValue >= 0.0) {
                    loanData.loanAmount=loanValue
                }
                loanAmountPreference?.setUnit(
                    formatRounded(loanValue).plus(" ")
                        .plus(getString(R.string.ten_thousand))
                )
            }
            // Runs in both modes, so the button follows every change of the total input.
            refreshResult()
        }
    }

    /**
     * Handles the interest rate standard menu. On every change it scrolls the list to that menu
     * and lets the list affect its parent's height, even while restoring, but it applies the new
     * standard only when not restoring. A label equal to the l_p_r string means LPR; any other
     * label means the base rate.
     */
    private inner class InterestRateListener(menuPreference: COUIMenuPreference) : PreferenceChangeHandler() {
        private var menuPreference: COUIMenuPreference? = null

        init {
            this.menuPreference = menuPreference
        }

        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            var pnModeMenuPref=findRecyclerView()
            if(pnModeMenuPref is COUIRecyclerViewExt){
                pnModeMenuPref.scrollTo(System.currentTimeMillis(), MenuType.MENU_INTEREST_RATE_STANDARD)
            }
            pnModeMenuPref=findRecyclerView()
            if(pnModeMenuPref is COUIRecyclerViewExt){
                pnModeMenuPref.heightAffectParent = true
            }
            if (restoringFlag().get()) {
                return super.onPreferenceChange(preference, newValue)
            }
            // The non-null assertion relies on the menu preference passed to the constructor.
            menuPreference!!.setAssignment(newValue.toString())
            val type = if (newValue.toString() == getString(R.string.l_p_r)) {
                RateType.LPR
            } else {
                RateType.BASE_INTEREST_RATE
            }
            // switchRateStandard updates the rate preference and loanData for the new type.
            switchRateStandard(interestRatePreference,type,loanData)
            // Only a switch to the base rate is reported.
            if(type!=RateType.LPR){
                StatisticsUtils2.reportMortgageCalculator(
                    menuPreference!!.context,
                    "mortgage_calculator_base_rate"
                )
            }
            return super.onPreferenceChange(preference, newValue)
        }
    }

    /**
     * Maps the chosen label to a method: the by_the_total_amount_of_loans string gives
     * TOTAL_LOAN_AMOUNT, and any other label gives TOTAL_HOUSE_PRICE. The label is assigned even
     * when the method does not change.
     */
    private inner class CalculationMethodListener(private val methodPreference: CalculationMethodMenuPreference) :
        PreferenceChangeHandler() {
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            methodPreference.assignment = newValue.toString()
            val method: CalculationMethod =
                if (newValue.toString() == getString(R.string.by_the_total_amount_of_loans)) {
                    CalculationMethod.TOTAL_LOAN_AMOUNT
                } else {
                    CalculationMethod.TOTAL_HOUSE_PRICE
                }
            // Choosing the current method again changes nothing else. A new method reapplies the
            // layout and clears the total input while loanData still holds the old method; only
            // then is the new method stored.
            if(method!=loanData.calculationMethod){
                applyCalculationMethod(method)
                totalLoanInput?.editText?.setText("")
                loanData.calculationMethod = method
            }
            return super.onPreferenceChange(preference, newValue)
        }
    }

    /**
     * Hands MortgageInputBinder the loan amount preference and loanData, returning the current
     * instance on each call.
     */
    private inner class MortgageAmountBinding : MortgageInputBinder() {
        override fun getAmountPreference(): MortgageInputPreference? {
            return loanAmountPreference
        }

        override fun getLoanState(): MortgageBaseRequest {
            return loanData
        }
    }

    companion object {
    }
}
