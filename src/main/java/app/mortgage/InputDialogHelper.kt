package app.mortgage

import android.app.DatePickerDialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.calculator.util.LogUtils
import app.decimal.DecimalInputWatcher
import app.decimal.FocusListenerRegistry
import app.decimal.InputFocusListener
import app.decimal.TextWatcherRegistry
import app.format.DataCleaner
import app.format.formatPercent
import app.format.normalizeDecimalString
import app.format.trimFractionZeros
import app.keyboard.ActivityKeyboardProxy
import app.keyboard.CallbackRegistry
import app.keyboard.KeyboardProxyBuilder
import app.loan.portfolio.CalculationMethod
import app.loan.portfolio.IndexedAmount
import app.loan.portfolio.LoanType
import app.loan.portfolio.MortgageBaseRequest
import app.loan.portfolio.MortgageBusinessRequest
import app.loan.portfolio.MortgagePortfolioRequest
import app.loan.portfolio.MortgageProvidentFundRequest
import app.loan.portfolio.RateType
import app.mortgage2.BaseMortgageConvertViewModel
import app.mortgage2.LoanCalculator
import app.mortgage2.MortgageConvertViewModel
import app.mortgage2.MortgageViewModelFactory
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.coloros.calculator.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.edittext.COUIInputView
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceFragment
import functions.BinaryFunction
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.concurrent.atomic.AtomicBoolean

abstract class InputDialogHelper : COUIPreferenceFragment() {

    /**
     * Text watchers and focus listeners of this page's inputs, so they can be paused while the
     * page is dragged and dropped with the view.
     */
    private val inputWatchers = TextWatcherRegistry()
    private val focusMonitor = FocusListenerRegistry()

    /**
     * Set while saved inputs are written back into the views, so watchers and listeners do not
     * treat them as user input.
     */
    private val restoringFlag = AtomicBoolean(false)

    /**
     * Set while the page validates on a tap of the disabled calculate button, so the focus-loss
     * checks of the inputs do not toast a second time.
     */
    private val toastSuppressed = AtomicBoolean(false)

    private var request: MortgageBaseRequest? = null
    private var currentViewModel: BaseMortgageConvertViewModel? = null
    private var keyboardProxy: ActivityKeyboardProxy? = null
    private var lastInputTime = 0L

    /** Rate menus of this page and the loan each one sets. */
    private val rateMenus = LinkedHashMap<COUIMenuPreference, LoanType>()

    /** Callbacks of the years menus, called whichever change listener the menu has. */
    private val yearsCallbacks = HashMap<Preference, (Int?) -> Unit>()

    private var businessRateTexts: Array<String>? = null
    private var businessBaseRateTexts: Array<String>? = null
    private var providentRateTexts: Array<String>? = null
    private var providentBaseRateTexts: Array<String>? = null

    /*
     * The host activity keeps only weak references to these, so they are held here.
     */
    private val touchListener = CallbackRegistry.TouchListener { focusing, event -> onPageTouch(focusing, event) }

    private val lifecycleListener = object : CallbackRegistry.LifecycleListener {
        // The pager is dragged or a tab is tapped: focus changes then are not user edits.
        override fun onPause() {
            focusMonitor.detachAll()
        }

        override fun onResume() {
            focusMonitor.restoreAll()
        }
    }

    private val focusChecker = CallbackRegistry.FocusChecker {
        isResumed && view?.findFocus() is EditText
    }

    private val focusCallback = ActivityKeyboardProxy.FocusCallback { focused ->
        if (focused) {
            // The calculate button was tapped while an input was being edited.
            toastSuppressed.set(true)
            validateInputs()
        } else {
            toastSuppressed.set(false)
        }
    }

    // region Pages

    /** Views that keep the keyboard up when touched. */
    abstract fun getInputViews(): Array<View?>

    /** Views whose touches are left alone. */
    abstract fun getExtraViews(): Array<View?>

    abstract fun getInputPreferences(): Array<COUIInputPreference?>

    /** Calculation method rows: touching them hides the keyboard. */
    abstract fun getCalculationPreferences(): Array<COUIPreference?>

    /** Creates the page's view model and hands it to [setCurrentViewModel]. */
    abstract fun initViewModel()

    abstract fun observeViewModel()

    /** Sets the rate menus up again from the current rates. */
    abstract fun refreshPreferences()

    /** Applies the inputs saved in the shared view model once the page shows again. */
    abstract fun onResumeRefresh()

    /** Called when the page's views are dropped. */
    abstract fun resetInputs()

    /** Tells the host activity whether the page's request can be calculated. */
    abstract fun refreshResult()

    /**
     * Shows a toast for the first missing input.
     *
     * @return true when the inputs cannot be calculated.
     */
    abstract fun validateInputs(): Boolean

    /** Called by the host when new loan rates have arrived. */
    open fun updateRatePreference() {
        refreshPreferences()
    }

    /** Called when the ratio of the house price changed the loan amount. */
    open fun onLoanRatioChanged() {
        refreshResult()
    }

    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model comes first: super.onCreate builds the preferences, whose setup reads
        // it. Observers are added once, for the fragment's whole life.
        initViewModel()
        super.onCreate(savedInstanceState)
        observeViewModel()
        (activity as? CallbackRegistry.ListenerRegistrar)?.let {
            it.addTouchListener(touchListener)
            it.addLifecycleListener(lifecycleListener)
            it.addFocusChecker(focusChecker)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    /**
     * The forms' list is a COUIRecyclerViewExt, which the pages set up in their own
     * onCreateRecyclerView.
     */
    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): RecyclerView {
        val view = inflater.inflate(R.layout.mortgage_preference_recyclerview, parent, false) as RecyclerView
        view.layoutManager = onCreateLayoutManager()
        return view
    }

    override fun onDestroyView() {
        inputWatchers.clearAll()
        focusMonitor.clearAll()
        keyboardProxy = null
        resetInputs()
        super.onDestroyView()
    }

    private fun onPageTouch(focusing: Boolean?, event: MotionEvent) {
        // Only the page on screen handles touches.
        if (!isResumed) {
            return
        }
        val proxy = keyboardProxy ?: runCatching {
            KeyboardProxyBuilder()
                .setActivity(requireActivity())
                .setInputViews(getInputViews())
                .setInputPreferences(getInputPreferences())
                .setTouchIgnoreViews(getExtraViews())
                .setCalcPreferences(getCalculationPreferences())
                .setStateListener(focusCallback)
                .build()
        }.onFailure {
            LogUtils.debug(TAG, "keyboard proxy: ${it.message}")
        }.getOrNull()?.also { keyboardProxy = it } ?: return
        proxy.handleTouch(focusing == true, event)
    }

    // endregion

    // region State

    fun sharedViewModel(): MortgageConvertViewModel? {
        val host = activity ?: return null
        return ViewModelProvider(host, MortgageViewModelFactory(LoanCalculator()))[MortgageConvertViewModel::class.java]
    }

    fun inputWatchers(): TextWatcherRegistry = inputWatchers

    fun focusMonitor(): FocusListenerRegistry = focusMonitor

    fun restoringFlag(): AtomicBoolean = restoringFlag

    fun toastSuppressed(): AtomicBoolean = toastSuppressed

    fun setRequest(request: MortgageBaseRequest) {
        this.request = request
    }

    fun getCurrentLoanData(): MortgageBaseRequest? = request

    fun setCurrentViewModel(viewModel: BaseMortgageConvertViewModel) {
        currentViewModel = viewModel
    }

    fun currentViewModel(): BaseMortgageConvertViewModel? = currentViewModel

    fun setLastInputTime(time: Long) {
        lastInputTime = time
    }

    fun findRecyclerView(): RecyclerView? = view?.let { listView }

    /** Nothing was saved for this page yet. */
    fun isEmptyRequest(request: MortgageBaseRequest?): Boolean = request == null

    // endregion

    // region Inputs

    /**
     * Shows the first repayment date on its menu and stores it in the request.
     */
    fun setupFirstRepaymentDate(
        preference: COUIMenuPreference?,
        request: MortgageBaseRequest,
        date: LocalDate
    ): LocalDate {
        request.firstRepaymentDate = date
        val text = date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
        if (preference is MortgageMenuPreference) {
            preference.setSymbol(text)
        } else {
            preference?.assignment = text
        }
        return date
    }

    /**
     * Styles the total input of a page and titles it for the calculation method.
     */
    fun bindCalculationMethod(preference: COUIInputPreference?, method: CalculationMethod) {
        val inputView = preference?.inputView ?: return
        inputView.title = getString(
            if (method == CalculationMethod.TOTAL_HOUSE_PRICE) R.string.total_price_of_the_house else R.string.total_loans
        ).format(getString(R.string.ten_thousand))
        inputView.editText?.let {
            it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            it.hint = "0"
            it.textSize = 24f
            it.setTextColor(COUIContextUtil.getAttrColor(context, R.attr.couiColorLabelTheme))
            it.typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        }
    }

    /**
     * Loan amount from the house price and the loan ratio in tenths: 300 at ratio 7 gives 210.
     * A missing price or ratio gives 0.
     */
    fun calcLoanAmount(lumpSum: Double?, loanRatio: Double?): Double {
        if (lumpSum == null || loanRatio == null) {
            return 0.0
        }
        return BigDecimal(lumpSum.toString()).multiply(BigDecimal(loanRatio.toString()))
            .divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP).toDouble()
    }

    // endregion

    // region Years

    /**
     * Fills a years menu with 1 to 30 years, selects [years] and stores it in the request.
     * [onSelected] gets [years] now, as a pick would, and every later choice.
     */
    fun setupYearsMenu(
        titleRes: Int,
        preference: COUIMenuPreference?,
        loanType: LoanType,
        years: Int,
        request: MortgageBaseRequest,
        onSelected: (Int?) -> Unit
    ) {
        preference ?: return
        preference.title = getString(titleRes)
        val values = (MIN_YEARS..MAX_YEARS).map { it.toString() }.toTypedArray()
        preference.entries = values.map { getString(R.string.loan_years_count, it.toInt()) }.toTypedArray()
        preference.entryValues = values
        preference.value = years.toString()
        showMenuValue(preference, preference.entry?.toString() ?: years.toString())
        setYears(request, loanType, years)
        yearsCallbacks[preference] = onSelected
        preference.onPreferenceChangeListener = YearsMenuListener(preference, loanType, request)
        onSelected(years)
    }

    private fun showMenuValue(preference: COUIMenuPreference, text: String) {
        if (preference is MortgageMenuPreference) {
            preference.setSymbol(text)
        } else {
            preference.assignment = text
        }
    }

    private fun setYears(request: MortgageBaseRequest, loanType: LoanType, years: Int?) {
        if (request is MortgagePortfolioRequest) {
            if (loanType == LoanType.BUSINESS_LOAN) {
                request.businessNumberOfLoanYears = years
            } else {
                request.providentNumberOfLoanYears = years
            }
        } else {
            request.numberOfLoanYears = years
        }
    }

    private fun yearsOf(request: MortgageBaseRequest?, loanType: LoanType?): Int? {
        return if (request is MortgagePortfolioRequest) {
            if (loanType == LoanType.BUSINESS_LOAN) request.businessNumberOfLoanYears else request.providentNumberOfLoanYears
        } else {
            request?.numberOfLoanYears
        }
    }

    private inner class YearsMenuListener(
        private val preference: COUIMenuPreference,
        private val loanType: LoanType,
        private val request: MortgageBaseRequest
    ) : MenuBase() {
        override fun onSelected(newValue: String, index: Int?) {
            showMenuValue(preference, newValue)
            setYears(request, loanType, index)
        }
    }

    // endregion

    // region Rates

    fun setBusinessRateTexts(texts: Array<String>) {
        businessRateTexts = texts
    }

    fun setBusinessBaseRateTexts(texts: Array<String>) {
        businessBaseRateTexts = texts
    }

    fun setProvidentRateTexts(texts: Array<String>) {
        providentRateTexts = texts
    }

    fun setProvidentBaseRateTexts(texts: Array<String>) {
        providentBaseRateTexts = texts
    }

    private fun labelsOf(loanType: LoanType) =
        if (loanType == LoanType.BUSINESS_LOAN) businessRateTexts else providentRateTexts

    private fun valuesOf(loanType: LoanType) =
        if (loanType == LoanType.BUSINESS_LOAN) businessBaseRateTexts else providentBaseRateTexts

    /** Shows new rate labels on the menus that list them. */
    fun applyRateTexts(texts: Array<String>) {
        rateMenus.forEach { (preference, loanType) ->
            if (labelsOf(loanType) === texts) {
                applyRateEntries(preference, loanType)
            }
        }
    }

    /** Gives the menus that list these rates their new values. */
    fun applyBaseRateTexts(texts: Array<String>) {
        rateMenus.forEach { (preference, loanType) ->
            if (valuesOf(loanType) === texts) {
                applyRateEntries(preference, loanType)
            }
        }
    }

    private fun applyRateEntries(preference: COUIMenuPreference, loanType: LoanType) {
        val labels = labelsOf(loanType) ?: return
        val values = valuesOf(loanType) ?: return
        if (labels.size != values.size) {
            return
        }
        preference.entries = labels
        preference.entryValues = values
    }

    /**
     * Sets a rate menu up for one loan. A choice goes through [MenuValueListener]: the rate is
     * computed for the term, then [callback] gets the index and the rate; without a callback the
     * page's view model gets them.
     */
    fun setupRateMenu(
        preference: COUIMenuPreference?,
        request: MortgageBaseRequest,
        loanType: LoanType,
        callback: ((Int?, Any?) -> Unit)? = null
    ) {
        preference ?: return
        rateMenus[preference] = loanType
        applyRateEntries(preference, loanType)
        val valueCallback = BinaryFunction<Int, Any> { index, rate ->
            if (callback != null) {
                callback.invoke(index, rate)
            } else {
                applyRateToViewModel(loanType, index, rate as? Double)
            }
        }
        val listener = MenuValueListener(request, loanType, this, valueCallback, preference, preference.order, preference)
        preference.onPreferenceChangeListener = RateMenuListener(request, loanType, listener)
    }

    private fun applyRateToViewModel(loanType: LoanType, index: Int?, rate: Double?) {
        val viewModel = currentViewModel ?: return
        if (loanType == LoanType.BUSINESS_LOAN) {
            index?.let { viewModel.setBIRArrIndex(it) }
            rate?.let { viewModel.setBInterestRate(it) }
        } else {
            index?.let { viewModel.setPfIRArrIndex(it) }
            rate?.let { viewModel.setPfInterestRate(it) }
        }
    }

    private inner class RateMenuListener(
        private val request: MortgageBaseRequest,
        private val loanType: LoanType,
        private val callback: MenuChangeCallback
    ) : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            // Under LPR the rate comes from the LPR, not from this list.
            if (loanType == LoanType.BUSINESS_LOAN && rateStandardOf(request) == RateType.LPR) {
                return false
            }
            val menu = preference as? COUIMenuPreference ?: return false
            val index = menu.findIndexOfValue(newValue?.toString())
            if (index < 0) {
                return false
            }
            // A listed rate replaces any multiplier typed before.
            callback.onInputChanged(null)
            callback.onValueConfirmed(menu.entries[index].toString(), index, null)
            return true
        }
    }

    /**
     * Rate for the listed rate [number] of the loan, for the term in the page's request. A
     * positive [value] is a multiplier on the term's base rate instead.
     */
    fun convertValue(number: Int?, loanType: LoanType?, value: Double?): Double? {
        val viewModel = currentViewModel ?: return null
        val index = number ?: return null
        val years = yearsOf(request, loanType)
        return if (loanType == LoanType.BUSINESS_LOAN) {
            viewModel.calculatePfInterest(value ?: 0.0, index, years)
        } else {
            viewModel.calculateBInterest(value ?: 0.0, index, years)
        }
    }

    /** Shows a business rate choice and stores the rate. */
    fun updateMortgageMenu(
        preference: MortgageMenuPreference?,
        newValue: String,
        rate: Any?,
        request: MortgageBaseRequest
    ) {
        preference?.setSymbol(newValue)
        setRate(request, LoanType.BUSINESS_LOAN, rate as? Double)
    }

    fun refreshDetails(newValue: String, rate: Any?, request: MortgageBaseRequest) {
        LogUtils.debug(TAG, "rate $newValue: $rate")
        refreshResult()
    }

    fun getMenuTitle(): String = getString(R.string.loan_interest_rate)

    /** Shows a provident fund rate choice and stores the rate. */
    fun dispatchEvent(event: ValueChangeEvent) {
        (event.menuPreference as? MortgageMenuPreference)?.setSymbol(event.newValue)
        setRate(event.request, event.loanType ?: LoanType.PROVIDENT_FUND_LOAN, event.value as? Double)
        refreshResult()
    }

    private fun setRate(request: MortgageBaseRequest, loanType: LoanType, rate: Double?) {
        if (request is MortgagePortfolioRequest) {
            if (loanType == LoanType.BUSINESS_LOAN) {
                request.businessLoanInterestRate = rate
            } else {
                request.providentLoanInterestRate = rate
            }
        } else {
            request.loanInterestRate = rate
        }
    }

    private fun rateStandardOf(request: MortgageBaseRequest): RateType? = when (request) {
        is MortgageBusinessRequest -> request.interestRateStandard
        is MortgagePortfolioRequest -> request.businessInterestRateStandard
        else -> null
    }

    private fun setRateStandard(request: MortgageBaseRequest, type: RateType) {
        when (request) {
            is MortgageBusinessRequest -> request.interestRateStandard = type
            is MortgagePortfolioRequest -> request.businessInterestRateStandard = type
            else -> {}
        }
    }

    /**
     * LPR for the business term, from the loaded rates or the built-in ones: the five-year LPR
     * for terms over five years, the one-year LPR otherwise. Paired with its text, e.g. "3.6%".
     */
    fun getLprRateInfo(request: MortgageBaseRequest): Pair<Double?, String?> {
        val years = yearsOf(request, LoanType.BUSINESS_LOAN) ?: DEFAULT_YEARS
        val data = context?.let { DataCleaner.getHouseLoanData(it) }
        val stored = runCatching {
            if (years > 5) data?.mBus5yLoanLpr else data?.mBus1yLoanLpr
        }.getOrNull()?.toDoubleOrNull()
        val rate = stored ?: if (years > 5) DEFAULT_LPR_OVER_5_YEARS else DEFAULT_LPR_1_YEAR
        return Pair(rate, formatPercent(trimFractionZeros(rate)))
    }

    /** Shows the LPR on the rate menu and stores it as the business rate. */
    fun applyLprRate(
        preference: MortgageMenuPreference?,
        text: String?,
        rate: Double?,
        request: MortgageBaseRequest
    ) {
        preference?.setSymbol(text ?: "")
        setRate(request, LoanType.BUSINESS_LOAN, rate)
    }

    /**
     * The business rates for the request's term: the LPR first, then the base rate.
     */
    fun rateValues(request: MortgageBaseRequest): Array<Double?> {
        val years = yearsOf(request, LoanType.BUSINESS_LOAN)
        return arrayOf(getLprRateInfo(request).first, currentViewModel?.repository?.getLoanRate(years))
    }

    /**
     * Switches the business rate between the LPR and the listed base rates.
     */
    fun switchRateStandard(preference: MortgageMenuPreference?, type: RateType, request: MortgageBaseRequest) {
        setRateStandard(request, type)
        preference?.setIconVisible(type == RateType.LPR)
        if (type == RateType.LPR) {
            val lpr = getLprRateInfo(request)
            applyLprRate(preference, lpr.second, lpr.first, request)
        } else {
            val index = currentViewModel?.bIrArrIndexData?.value ?: BENCHMARK_INDEX
            preference?.setSymbol(businessRateSummary(false, request))
            val rate = convertValue(index, LoanType.BUSINESS_LOAN, businessOptionOf(request)?.amount)
            setRate(request, LoanType.BUSINESS_LOAN, rate)
            rate?.let { currentViewModel?.setBInterestRate(it) }
        }
        refreshResult()
    }

    private fun businessOptionOf(request: MortgageBaseRequest): IndexedAmount? = when (request) {
        is MortgageBusinessRequest -> request.businessOption
        is MortgagePortfolioRequest -> request.businessRateOption
        else -> null
    }

    private fun providentOptionOf(request: MortgageBaseRequest): IndexedAmount? = when (request) {
        is MortgageProvidentFundRequest -> request.repaymentOption
        is MortgagePortfolioRequest -> request.providentRateOption
        else -> null
    }

    /**
     * Text of the business rate choice: the multiplier text when one is set (unless
     * [labelOnly]), else the listed rate.
     */
    fun businessRateSummary(labelOnly: Boolean, request: MortgageBaseRequest): String {
        val viewModel = currentViewModel
        val option = businessOptionOf(request)
        val years = yearsOf(request, LoanType.BUSINESS_LOAN)
        if (!labelOnly && viewModel != null && option != null && option.amount > 0) {
            return viewModel.formatPfInterest(option.amount, option.index, years)
        }
        val index = viewModel?.bIrArrIndexData?.value ?: BENCHMARK_INDEX
        return businessRateTexts?.getOrNull(index) ?: ""
    }

    /**
     * Text of the provident fund rate choice, as [businessRateSummary].
     */
    fun providentRateSummary(labelOnly: Boolean, request: MortgageBaseRequest): String {
        val viewModel = currentViewModel
        val option = providentOptionOf(request)
        val years = yearsOf(request, LoanType.PROVIDENT_FUND_LOAN)
        if (!labelOnly && viewModel != null && option != null && option.amount > 0) {
            return viewModel.formatBInterest(option.amount, option.index, years)
        }
        val index = viewModel?.pfIrArrIndexData?.value ?: 0
        return providentRateTexts?.getOrNull(index) ?: ""
    }

    /**
     * Provident fund benchmark rate for a term: first or second home.
     */
    fun getBenchmarkRate(firstHome: Boolean, years: Int?): Double? =
        currentViewModel?.repository?.getFundRate(firstHome, years)

    // endregion

    // region Listeners

    /**
     * Base of the pages' menu change listeners: accepts the change and updates the result.
     */
    open inner class PreferenceChangeHandler : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            refreshResult()
            return true
        }
    }

    /**
     * Change listener of the loan ratio input: the ratio sets the loan amount from the house
     * price.
     */
    abstract inner class MortgageInputBinder : Preference.OnPreferenceChangeListener {
        abstract fun getAmountPreference(): MortgageInputPreference?
        abstract fun getLoanState(): MortgageBaseRequest

        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            if (restoringFlag.get()) {
                return true
            }
            val state = getLoanState()
            state.loanRatio = newValue?.toString()?.toDoubleOrNull()
            val loanAmount = calcLoanAmount(state.lumpSum, state.loanRatio)
            state.loanAmount = loanAmount
            getAmountPreference()?.setUnit(
                normalizeDecimalString(loanAmount.toString()) + " " + getString(R.string.ten_thousand)
            )
            onLoanRatioChanged()
            return true
        }
    }

    /**
     * Click listener of a date menu: picks a date and hands it over with a 1-based month.
     */
    abstract inner class DatePickerHandler : Preference.OnPreferenceClickListener {
        abstract fun onDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int)

        override fun onPreferenceClick(preference: Preference): Boolean {
            val date = request?.firstRepaymentDate ?: LocalDate.now()
            DatePickerDialog(
                requireContext(),
                { _, year, month, dayOfMonth -> onDateSet(year, month + 1, dayOfMonth) },
                date.year,
                date.monthValue - 1,
                date.dayOfMonth
            ).show()
            return true
        }
    }

    /**
     * Change listener of a menu listing numbers: gets the shown text and the chosen number.
     */
    abstract inner class MenuBase : Preference.OnPreferenceChangeListener {
        abstract fun onSelected(newValue: String, index: Int?)

        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            val value = newValue?.toString() ?: return false
            val menu = preference as? COUIMenuPreference
            val text = menu?.entries?.getOrNull(menu.findIndexOfValue(value))?.toString() ?: value
            onSelected(text, value.toIntOrNull())
            yearsCallbacks[preference]?.invoke(value.toIntOrNull())
            return true
        }
    }

    interface MenuChangeCallback {
        /** The multiplier text typed for a rate, or null for a listed rate. */
        fun onInputChanged(value: String?)

        fun onValueConfirmed(newValue: String, number: Int?, value: Double?)
    }

    data class ValueChangeEvent(
        val request: MortgageBaseRequest,
        val title: String?,
        val loanType: LoanType?,
        val position: Int,
        val value: Any?,
        val newValue: String,
        val menuPreference: COUIMenuPreference
    )

    /**
     * Which amount an input holds; only provident fund amounts are capped to their maximum.
     */
    enum class InputLoanType {
        PROVIDENT_FUND_DOAN_TYPE,
        BUSINESS_DOAN_TYPE,
        TOTAL_DOAN_TYPE
    }

    // endregion

    companion object {
        private const val TAG = "InputDialogHelper"
        private const val MIN_YEARS = 1
        private const val MAX_YEARS = 30
        private const val DEFAULT_YEARS = 30

        /** Position of the unscaled base rate in the business rate list. */
        private const val BENCHMARK_INDEX = 7
        private const val DEFAULT_LPR_1_YEAR = 3.1
        private const val DEFAULT_LPR_OVER_5_YEARS = 3.6
    }


    /**
     * Writes menu selections into the request and forwards confirmed values.
     */
    class MenuValueListener(
        private val request: MortgageBaseRequest,
        private val loanType: LoanType?,
        private val inputDialogHelper: InputDialogHelper,
        private val valueCallback: BinaryFunction<Int, Any>,
        private val preference: Preference,
        private val position: Int,
        private val menuPreference: COUIMenuPreference
    ) : MenuChangeCallback {
        /**
         * The selected text goes into the field that matches the request subtype. For a portfolio
         * request, anything other than BUSINESS_LOAN, including a null loan type, updates the
         * provident repayment method.
         */
        override fun onInputChanged(value: String?) {
            when (request) {
                is MortgageBusinessRequest -> {
                    request.baseRateItem = value
                }
                is MortgagePortfolioRequest -> {
                    when (loanType) {
                        LoanType.BUSINESS_LOAN -> {
                            (request as MortgagePortfolioRequest).businessRepaymentPlan = value
                        }
                        else -> {
                            (request as MortgagePortfolioRequest).providentRepaymentMethod = value
                        }
                    }
                }
                is MortgageProvidentFundRequest -> {
                    request.repaymentMethod = value
                }
            }
        }

        /**
         * The value is converted before anything else sees it, so the callback, the menu and the
         * events all receive the converted value.
         */
        override fun onValueConfirmed(newValue: String, number: Int?, value: Double?) {
            val coerceValue = inputDialogHelper.convertValue(number, loanType, value)
            valueCallback.invoke(number, coerceValue)
            // Business loans update the menu and details directly. Every other loan type,
            // including null, is handled through dispatched events instead.
            when (loanType) {
                LoanType.BUSINESS_LOAN -> {
                    val businessMenuPreference =
                        preference as? MortgageMenuPreference
                    inputDialogHelper.updateMortgageMenu(
                        businessMenuPreference,
                        newValue,
                        coerceValue,
                        request
                    )
                    inputDialogHelper.refreshDetails(
                        newValue,
                        coerceValue,
                        request
                    )
                }
                else -> {
                    val event = ValueChangeEvent(
                        request,
                        inputDialogHelper.getMenuTitle(),
                        loanType,
                        position,
                        coerceValue,
                        newValue,
                        menuPreference
                    )
                    inputDialogHelper.dispatchEvent(event)

                    val event2 = ValueChangeEvent(
                        request,
                        inputDialogHelper.getMenuTitle(),
                        loanType,
                        position,
                        coerceValue,
                        newValue,
                        menuPreference
                    )
                    inputDialogHelper.dispatchEvent(event2)
                }
            }
        }
    }

    /**
     * decimalPart must be non-null; the `!!` throws on null before the watcher exists.
     */
    class InputEnableWatcher(
        editText: COUIEditText?,
        private val textInputLayout: COUIInputView,
        private val btnSend: Button?,
        decimalPart: BigDecimal?,
        inputCallback: InputLoanType
    ) : DecimalInputWatcher(
        editText!!,
        decimalPart!!,
        R.string.please_enter_a_number_less_than_100,
        3,
        3,
        inputCallback
    ) {
        override fun onNumberChanged(string: String?) {
            val mStrVal = normalizeDecimalString(textInputLayout.editText?.text.toString())
            // The send button is disabled only when the normalized text is exactly "0".
            val enable = mStrVal != "0"
            btnSend?.isEnabled = enable
        }

    }

    /**
     * Same rule as InputEnableWatcher. Here btnSend must be non-null whenever the input is not
     * "0".
     */
    class InputDisableWatcher(
        private val textInputLayout: COUIInputView,
        private val btnSend: Button?,
        editText: COUIEditText?,
        decimalPart: BigDecimal?,
        inputCallback: InputLoanType
    ) : DecimalInputWatcher(
        editText!!,
        decimalPart!!,
        R.string.please_enter_a_number_less_than_100,
        3,
        3,
        inputCallback
    ) {
        override fun onNumberChanged(string: String?) {
            val mStrVal = normalizeDecimalString(textInputLayout.editText?.text.toString())
            if (mStrVal == "0") {
                btnSend?.isEnabled = false
            } else {
                btnSend!!.isEnabled = true
            }
        }
    }

    class TextViewBinder(
        private val tvDisplayValue: COUIEditText?,
    ) : InputFocusListener {
        override fun onPositiveInput(input: String) {
            tvDisplayValue?.setText(input)
        }

        /**
         * Both empty and zero input clear the mirrored field.
         */
        override fun onEmptyOrZeroInput(input: String) {
            tvDisplayValue?.setText("")
        }

        /**
         * Re-setting the current text runs the field's TextWatchers again.
         */
        override fun onFocusGained() {
            tvDisplayValue?.setText(tvDisplayValue?.text)
        }
    }
}
