/*
 * Drives the combined provident-fund plus business loan form. Preferences come from an XML screen,
 * and every field writes into one MortgagePortfolioRequest, inputInfo, whose isValid() decides
 * whether the host activity's calculate button is enabled. Text watchers on the total, provident
 * and business fields split the source amount between the two loans. The method menu switches
 * between a typed loan total and a house price with a ratio. Rates and terms go through
 * AdjustableRateConvertViewModel, whose observers write back into inputInfo and the menu
 * summaries. inputInfo is saved under TAG in the shared view model and read back as loanInfo to
 * restore the fields.
 */
package app.mortgage

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.graphics.Insets
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.android.calculator2.activity.unit.mortgage.MortgageConvertActivity
import com.android.calculator2.ui.prefrence.mortgage.COUIRecyclerViewExt
import com.android.calculator2.ui.prefrence.mortgage.CalculationMethodMenuPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.coloros.calculator.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreference
import app.decimal.DecimalInputWatcher
import app.decimal.InputFocusListener
import app.format.DataCleaner
import app.format.formatRounded
import app.format.normalizeDecimalString
import app.format.roundToDouble
import app.format.trimFractionZeros
import app.format.valueOrDefault
import app.keyboard.CallbackRegistry
import app.loan.portfolio.CalculationMethod
import app.loan.portfolio.MortgageBaseRequest
import app.loan.portfolio.LoanType
import app.loan.portfolio.MortgagePortfolioRequest
import app.loan.portfolio.RateType
import app.loan.portfolio.TxtInputRestReq
import app.calculator.util.CalcConstants
import app.calculator.util.CalculatorUtils
import app.calculator.util.DensityUtils
import app.calculator.util.LogUtils
import app.calculator.util.StatisticsUtils2
import app.menu.MenuType
import app.mortgage2.AdjustableRateConvertViewModel
import app.mortgage2.MortgageRepository
import app.mortgage2.ViewModelFactory
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate

/**
 * Implements CallbackRegistry.StateListener so that a host activity which is a ListenerRegistrar
 * can report IME visibility and insets to onStateChanged.
 */
class MortgagePortfolioFragment : InputDialogHelper(), CallbackRegistry.StateListener {

    /**
     * The live request that every watcher, listener and observer here writes to. The view model
     * receives this same instance through configureRequest, and getLoanInfoRequest hands it out as
     * it is.
     */
    private var inputInfo = MortgagePortfolioRequest()
    /**
     * The request saved under TAG in the shared view model's inputHistory, read once in
     * onCreatePreferences. It is null when nothing was saved or the stored entry has another type.
     * The restore methods return early through isEmptyRequest.
     */
    private var loanInfo: MortgagePortfolioRequest? = null
    /**
     * Cached host activity. It is set in onCreate and, if still null, lazily in refreshResult.
     */
    private var convertActivity: MortgageConvertActivity? = null

    // region Preferences
    private var calculationMethodPreference: CalculationMethodMenuPreference? = null
    /**
     * Each preference is bound by key in onCreatePreferences and stays null if the XML has no such
     * key. The safe calls around them then turn work on a missing one into a no-op.
     */
    private var totalLoansPreference: COUIInputPreference? = null
    private var firstRepaymentDatePreference: MortgageMenuPreference? = null
    private var loanRatioPreference: MortgageInputPreference? = null
    private var loanAmountPreference: MortgageInputPreference? = null
    private var providentFundLoansPreference: COUIInputPreference? = null
    private var providentFundLoanYearsPreference: MortgageMenuPreference? = null
    private var providentFundRatePreference: MortgageMenuPreference? = null
    private var businessLoansPreference: COUIInputPreference? = null
    private var businessLoanYearsPreference: MortgageMenuPreference? = null
    /**
     * Menu for the business rate standard. Item 0 is LPR and item 1 is the base interest rate, as
     * MenuRateChangeListener2 and refreshWithLoanInfo set them.
     */
    private var businessRatePreference: COUIMenuPreference? = null
    private var businessLoanRatePreference: MortgageMenuPreference? = null
    // endregion

    private var firstRepaymentDate: LocalDate? = null

    private var viewModel: AdjustableRateConvertViewModel? = null
    /**
     * Set while the business loans field has focus, through the focus listener installed by
     * setupTotalWatcher. BaseRateWatcher also reads it when the total changes.
     */
    private var businessFocused = false
    /**
     * Set while the provident loans field has focus. Together with businessFocused, it decides
     * whether onStateChanged touches the list padding.
     */
    private var totalFocused = false
    /**
     * A pending padding request. It is set when padding could not be applied yet: onInputFocus ran
     * before any IME height was known, or the IME hid while a loan field kept focus.
     * onStateChanged clears it once it applies the padding.
     */
    private var shouldPad = false
    /**
     * Bottom padding in pixels, derived in onStateChanged from the last visible IME and never
     * negative. It stays 0 until the IME has been shown once.
     */
    private var recyclerPadding = 0

    /**
     * No views beyond the input views are handed to the base helper.
     */
    override fun getExtraViews(): Array<View?> {
        return arrayOf()
    }

    /**
     * The three loan amount fields in the order total, provident, business. An entry is null when
     * its preference was not found.
     */
    override fun getInputViews(): Array<View?> {
        return arrayOf(
            totalLoansPreference?.editText,
            providentFundLoansPreference?.editText,
            businessLoansPreference?.editText
        )
    }

    /**
     * Only the calculation method menu is reported as a calculation preference.
     */
    override fun getCalculationPreferences(): Array<COUIPreference?> {
        return arrayOf(calculationMethodPreference)
    }

    private fun isHousePriceWarning(): Boolean {
        return inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE &&
                (inputInfo.lumpSum ?: 0.0) != 0.0 &&
                (inputInfo.loanRatio == null || inputInfo.loanRatio == 0.0)
    }

    /**
     * Picks the amount that is split between the provident and business loans. In house-price mode
     * it is the derived loanAmount; in loan-total mode it is the typed lumpSum. It is null when no
     * method is set. Example: house-price mode with loanAmount 210 returns 210, whatever the price
     * is.
     */
    private fun getCalcSourceValue(): Double? {
        return when (inputInfo.calculationMethod) {
            CalculationMethod.TOTAL_HOUSE_PRICE -> inputInfo.loanAmount
            CalculationMethod.TOTAL_LOAN_AMOUNT -> inputInfo.lumpSum
            else -> null
        }
    }

    /**
     * Recomputes the calculate button state after input changes. The button is enabled from
     * inputInfo.isValid() for the PORTFOLIO type, and nothing happens while the host is not a
     * MortgageConvertActivity.
     */
    override fun refreshResult() {
        if (convertActivity == null && activity is MortgageConvertActivity) {
            convertActivity = activity as MortgageConvertActivity
        }
        convertActivity?.setCalculateButtonEnabled(inputInfo.isValid(), CalculatorType.PORTFOLIO)
    }

    /**
     * Runs when a loan field gains focus. In compact-height windows it applies the bottom padding
     * measured from the IME. If no padding is known yet (recyclerPadding is 0), it only sets
     * shouldPad, so onStateChanged pads once the IME insets arrive. Without a list it does
     * nothing.
     */
    fun onInputFocus() {
        val recyclerView: RecyclerView = findRecyclerView() ?: return
        LogUtils.debug(
            TAG,
            "onFocus!screenMode:${CalculatorUtils.isScreenHeightCompact(activity)},recyclerViewPadding:${recyclerPadding}"
        )
        if (CalculatorUtils.isScreenHeightCompact(activity)) {
            if (recyclerPadding > 0) {
                recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    recyclerView.paddingTop,
                    recyclerView.paddingRight,
                    recyclerPadding
                )
                recyclerView.requestLayout()
            } else {
                shouldPad = true
            }
        }
    }

    /**
     * Runs when a loan field reports its input on losing focus. It removes the bottom padding, but
     * only in compact-height windows and only when some padding is present; otherwise the padding
     * is left alone.
     */
    fun clearRecyclerFocus() {
        val recyclerView: RecyclerView = findRecyclerView() ?: return
        LogUtils.debug(
            TAG,
            "lost Focus!screenMode:${CalculatorUtils.isScreenHeightCompact(activity)},paddingBottom${recyclerView.paddingBottom}"
        )
        if (recyclerView.paddingBottom != 0 && CalculatorUtils.isScreenHeightCompact(activity)) {
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                recyclerView.paddingTop,
                recyclerView.paddingRight,
                0
            )
            recyclerView.requestLayout()
        }
    }

    /**
     * Inputs are copied into inputInfo and the shared view model before the base class handles the
     * change, so they are stored while the fields still hold them.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        saveInputsToInfo()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is MortgageConvertActivity) {
            convertActivity = activity as MortgageConvertActivity
        }
        // The base helper receives the same inputInfo instance that this fragment mutates, so both
        // see every change.
        setRequest(inputInfo)
    }

    /**
     * Every preference is looked up before initCalculationMethod and setupInputs run, because both
     * read these fields. loanInfo is also read here so that restoreFromInfo has it when
     * onViewCreated calls it.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(
            R.xml.fragment_mortgage_convert_portfolio,
            rootKey
        )
        calculationMethodPreference =
            findPreference("menu_calculation_portfolio_method")
        totalLoansPreference =
            findPreference("input_total_loans")
        loanRatioPreference =
            findPreference("editText_loan_ratio")
        loanAmountPreference =
            findPreference("editText_loan_amount")
        firstRepaymentDatePreference =
            findPreference("menu_first_repayment_date")
        providentFundLoansPreference =
            findPreference("input_total_provident_fund_loans")
        providentFundLoanYearsPreference =
            findPreference("menu_provident_fund_loan_years")
        providentFundRatePreference =
            findPreference("menu_provident_fund_loan_interest_rate")
        businessLoansPreference =
            findPreference("input_total_business_loans")
        businessLoanYearsPreference =
            findPreference("menu_business_loan_years")
        businessRatePreference =
            findPreference<COUIMenuPreference>("business_menu_interest_rate_standard")
        businessLoanRatePreference =
            findPreference("menu_business_loan_interest_rate")

        // A safe cast: no entry, or an entry of another type, leaves loanInfo null.
        loanInfo = sharedViewModel()?.inputHistory?.get(TAG) as? MortgagePortfolioRequest

        initCalculationMethod()
        setupInputs()
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // The base list is cast to COUIRecyclerViewExt; any other type would throw
        // ClassCastException. The list is told the fragment type and the current method (loan
        // total when unset). It keeps up to 15 off-screen item views cached and starts with no
        // bottom padding, which the IME handling adds later.
        val recyclerView =
            super.onCreateRecyclerView(inflater, parent, savedInstanceState) as COUIRecyclerViewExt
        recyclerView.fragmentType = CalculatorType.PORTFOLIO
        recyclerView.calculationMethod = inputInfo.calculationMethod ?: CalculationMethod.TOTAL_LOAN_AMOUNT
        recyclerView.setItemViewCacheSize(15)
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            0
        )
        return recyclerView
    }

    /**
     * Starts the form in loan-total mode. The method is fixed to TOTAL_LOAN_AMOUNT, so the menu
     * label and index are always item 0. It then applies field visibility, binds the method, sets
     * today's date as the first repayment date and styles both loan sections. Finally it builds
     * the rate menus, restricts the loan amount and business rate inputs, and refreshes the button
     * state.
     */
    private fun initCalculationMethod() {
        val method = CalculationMethod.TOTAL_LOAN_AMOUNT
        calculationMethodPreference?.setAssignment(
            when (method) {
                CalculationMethod.TOTAL_HOUSE_PRICE ->
                    resources.getStringArray(R.array.menu_calculation_method_item)[1]
                else -> resources.getStringArray(R.array.menu_calculation_method_item)[0]
            }
        )
        calculationMethodPreference?.setValueIndex(
            when (method) {
                CalculationMethod.TOTAL_HOUSE_PRICE -> 1
                else -> 0
            }
        )
        inputInfo.calculationMethod = method
        applyCalculationMethod(method)
        bindCalculationMethod(totalLoansPreference, method)
        firstRepaymentDate =
            setupFirstRepaymentDate(firstRepaymentDatePreference, inputInfo, LocalDate.now())
        setupProvidentFundViews()
        setupBusinessViews()
        refreshPreferences()
        // Restriction for the loan amount input. The last argument comes from getModeTotalAmount,
        // or is -1 when the preference is missing.
        val restriction = TxtInputRestReq(
            8,
            99999.999,
            0,
            com.heytap.reflect.R.string.app_name,
            "0" + getString(R.string.ten_thousand),
            loanAmountPreference?.getModeTotalAmount() ?: -1
        )
        DataCleaner.restrictAmountInput(context, loanAmountPreference, restriction)
        // The business rate field receives the rate input restriction from DataCleaner.
        DataCleaner.applyRateRestriction(context, businessLoanRatePreference)
        refreshResult()
    }

    override fun onResume() {
        super.onResume()
        // providentReady is consumed once: the refresh runs and the flag is reset in the same pass.
        if (sharedViewModel()?.providentReady == true) {
            // The preferences are rebuilt before onResumeRefresh restores terms and rates into
            // them.
            refreshPreferences()
            onResumeRefresh()
            sharedViewModel()?.providentReady = false
        }
    }

    /**
     * Inputs are saved after the base class has written its own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveInputsToInfo()
    }

    /**
     * Registers for IME state callbacks only when the activity supports it. Saved inputs are
     * restored here because the views now exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity is CallbackRegistry.ListenerRegistrar) {
            (activity as CallbackRegistry.ListenerRegistrar).addStateListener(this)
        }
        restoreFromInfo()
    }

    // region Setup
    override fun getInputPreferences(): Array<COUIInputPreference?> {
        return arrayOf(loanRatioPreference)
    }

    /**
     * Order matters here: setupLoanRatioInput also installs the total field's watcher and the
     * method menu listener.
     */
    private fun setupInputs() {
        setupProvidentFundInput()
        setupBusinessInput()
        setupLoanRatioInput()
    }

    /**
     * Sets up the provident loans field. It gets a 9-character limit, a focus listener that checks
     * the source amount, and a LimitWatcher capping the value at 200. Enter or Done clears focus.
     * The term menu gets its own listener.
     */
    fun setupProvidentFundInput() {
        providentFundLoansPreference?.let { pref ->
            pref.editText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
            focusMonitor().register(pref.editText, object : InputFocusListener {
                override fun onPositiveInput(value: String) {
                    pref.editText?.setText(value)
                    // After the text is written back, a toast may follow. In loan-total mode it
                    // shows when the source amount is missing or 0. In house-price mode it shows
                    // when the price, or else the loan amount, is missing or 0. Toasts are skipped
                    // while toastSuppressed is set.
                    if ((getCalcSourceValue() != null && (getCalcSourceValue() != 0.0) || inputInfo.calculationMethod != CalculationMethod.TOTAL_LOAN_AMOUNT)) {
                        if ((inputInfo.lumpSum == null || inputInfo.lumpSum == 0.0) && inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
                            if (toastSuppressed().get().not()) {
                                CalculatorUtils.makeStyledToast(
                                    requireContext(),
                                    getString(R.string.house_total_price_cannot_0)
                                ).show()
                            }
                        } else if ((inputInfo.loanAmount == null || inputInfo.loanAmount == 0.0) && inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
                            if (toastSuppressed().get().not())
                                CalculatorUtils.makeStyledToast(
                                    requireContext(),
                                    getString(R.string.total_loan_cannot_0)
                                ).show()
                        }
                    } else {
                        if (toastSuppressed().get().not()) {
                            CalculatorUtils.makeStyledToast(
                                requireContext(),
                                getString(R.string.total_loan_cannot_0)
                            ).show()
                        }
                    }
                    // Clearing totalFocused stops onStateChanged from padding for this field, and
                    // any padding is removed right away.
                    totalFocused = false
                    clearRecyclerFocus()
                }

                // Empty or zero input runs the same source checks as positive input, but leaves
                // the text as entered.
                override fun onEmptyOrZeroInput(value: String) {
                    if ((getCalcSourceValue() != null && (getCalcSourceValue() != 0.0) || inputInfo.calculationMethod != CalculationMethod.TOTAL_LOAN_AMOUNT)) {
                        if ((inputInfo.lumpSum == null || inputInfo.lumpSum == 0.0) && inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
                            if (toastSuppressed().get().not())
                                CalculatorUtils.makeStyledToast(
                                    requireContext(),
                                    getString(R.string.house_total_price_cannot_0)
                                ).show()
                        } else if ((inputInfo.loanAmount == null || inputInfo.loanAmount == 0.0) && inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
                            if (toastSuppressed().get().not()) {
                                CalculatorUtils.makeStyledToast(
                                    requireContext(),
                                    getString(R.string.total_loan_cannot_0)
                                ).show()
                            }
                        }
                    } else {
                        if (toastSuppressed().get().not()) {
                            CalculatorUtils.makeStyledToast(
                                requireContext(),
                                getString(R.string.total_loan_cannot_0)
                            ).show()
                        }
                    }
                    totalFocused = false
                    clearRecyclerFocus()
                }

                override fun onFocusGained() {
                    // Re-assigning the field's own text makes its text watchers run again. The
                    // flag and onInputFocus then prepare list padding for the keyboard.
                    pref.editText?.setText(pref.editText?.text)
                    totalFocused = true
                    onInputFocus()
                }
            })
            // 200 at scale 0 is the upper limit. LimitWatcher.onNumberChanged then redoes the
            // business share while this field has focus.
            val watcher = LimitWatcher(
                pref, pref.editText, BigDecimal(200.0).setScale(0, RoundingMode.HALF_UP)
            )
            inputWatchers().attach(providentFundLoansPreference, watcher)
            pref.editText.imeOptions = EditorInfo.IME_ACTION_DONE
            // The Enter key or the Done action clears focus in the fragment's view. Returning
            // false leaves the event to default handling.
            pref.editText?.setOnEditorActionListener { _, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    view?.clearFocus()
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    view?.clearFocus()
                }
                false
            }
        }
        // A term chosen in this menu is shown, and its index is stored in numberOfLoanYears
        // through MortgageMenuListener.
        providentFundLoanYearsPreference?.let {
            it.onPreferenceChangeListener = MortgageMenuListener(it)
        }
    }

    /**
     * Styles the business loans field: a title with the ten-thousand unit, a decimal keypad, hint
     * 0, and 24 sp bold text in the theme's label color. It then sets the default 30-year term and
     * the LPR rate standard, item 0 of its menu.
     */
    fun setupBusinessViews() {
        businessLoansPreference?.inputView?.setTitle(
            String.format(
                getString(R.string.total_business_loans_new), getString(R.string.ten_thousand)
            )
        )
        businessLoansPreference?.inputView?.editText?.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        businessLoansPreference?.inputView?.editText?.hint = "0"
        businessLoansPreference?.inputView?.editText?.textSize = 24f
        businessLoansPreference?.inputView?.editText?.setTextColor(
            COUIContextUtil.getAttrColor(
                context, R.attr.couiColorLabelTheme
            )
        )
        businessLoansPreference?.inputView?.editText?.typeface =
            Typeface.create("sans-serif-medium", Typeface.BOLD)
        applyBusinessYears(DEFAULT_LOAN_YEARS)
        inputInfo.businessNumberOfLoanYears = DEFAULT_LOAN_YEARS
        businessRatePreference?.setAssignment(
            resources.getStringArray(R.array.menu_interest_rate_standard_item)[0]
        )
        businessRatePreference?.setValueIndex(0)
        inputInfo.businessInterestRateStandard = RateType.LPR
    }

    /**
     * Sets up the business loans field with a 9-character limit and the focus listener from
     * setupTotalWatcher. Its InputWatcher is capped at 99999.99; it stores businessLoanAmount and,
     * while the field has focus, recomputes the provident share.
     */
    fun setupBusinessInput() {
        businessLoansPreference?.let { pref ->
            pref.editText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
            setupTotalWatcher(pref.editText)
            val watcher = InputWatcher(
                pref, pref.editText, BigDecimal(99999.99).setScale(
                    2,
                    RoundingMode.HALF_UP
                ), InputDialogHelper.InputLoanType.BUSINESS_DOAN_TYPE
            )
            inputWatchers().attach(businessLoansPreference, watcher)
            pref.editText?.setOnEditorActionListener { _, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    view?.clearFocus()
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    view?.clearFocus()
                }
                false
            }
        }
        // The rate standard menu is wired last, after the field itself.
        setupRateMenuSetup()
    }

    fun setupRateMenuSetup() {
        businessRatePreference?.let {
            it.onPreferenceChangeListener = MenuRateChangeListener2(it)
        }
    }

    /**
     * Sets up the total field, which holds the house price or the loan total depending on the
     * method. Its BaseRateWatcher, capped at 99999.99, stores lumpSum and re-splits the loans.
     */
    fun setupTotalInput() {
        totalLoansPreference?.let { pref ->
            pref.editText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
            pref.editText?.imeOptions = EditorInfo.IME_ACTION_NEXT
            val totalWatcher = BaseRateWatcher(
                pref.editText, BigDecimal(99999.99).setScale(
                    2,
                    RoundingMode.HALF_UP
                ), InputDialogHelper.InputLoanType.TOTAL_DOAN_TYPE
            )
            pref.editText?.imeOptions = EditorInfo.IME_ACTION_DONE
            inputWatchers().attach(totalLoansPreference, totalWatcher)
            pref.editText?.setOnEditorActionListener { _, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    view?.clearFocus()
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    view?.clearFocus()
                }
                false
            }
        }
    }

    /**
     * setupBusinessInput calls this with the business loans field. In the positive branch the text
     * is rewritten only when it differs, which avoids a needless watcher run.
     */
    fun setupTotalWatcher(totalWatcher: EditText) {
        focusMonitor().register(totalWatcher, object : InputFocusListener {
            override fun onPositiveInput(value: String) {
                if (totalWatcher.text.toString() != value) {
                    totalWatcher.setText(value)
                }

                // The checks form one chain, so at most one toast shows. First comes loan-total
                // mode with a missing or zero source, then house-price mode with no price, then
                // house-price mode with no loan amount. Example: house-price mode with price 300
                // and loanAmount 0 shows total_loan_cannot_0.
                if ((getCalcSourceValue() == null || getCalcSourceValue() == 0.0) && (inputInfo.calculationMethod == CalculationMethod.TOTAL_LOAN_AMOUNT)) {
                    if (toastSuppressed().get().not()) {
                        CalculatorUtils.makeStyledToast(
                            requireContext(),
                            getString(R.string.total_loan_cannot_0)
                        ).show()
                    }
                } else if ((inputInfo.lumpSum == null || inputInfo.lumpSum == 0.0) && (inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE)) {
                    if (toastSuppressed().get().not()) {
                        CalculatorUtils.makeStyledToast(
                            requireContext(),
                            getString(R.string.house_total_price_cannot_0)
                        ).show()
                    }
                } else if ((inputInfo.loanAmount == null || inputInfo.loanAmount == 0.0) && (inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE)) {
                    if (toastSuppressed().get().not()) {
                        CalculatorUtils.makeStyledToast(
                            requireContext(),
                            getString(R.string.total_loan_cannot_0)
                        ).show()
                    }
                }

                // Records when this field last reported input, as epoch milliseconds from
                // System.currentTimeMillis.
                setLastInputTime(System.currentTimeMillis())

                businessFocused = false
                clearRecyclerFocus()
            }

            override fun onEmptyOrZeroInput(value: String) {
                if ((getCalcSourceValue() == null || getCalcSourceValue() == 0.0) && (inputInfo.calculationMethod == CalculationMethod.TOTAL_LOAN_AMOUNT)) {
                    if (toastSuppressed().get().not()) {
                        CalculatorUtils.makeStyledToast(
                            requireContext(),
                            getString(R.string.total_loan_cannot_0)
                        ).show()
                    }
                } else if ((inputInfo.lumpSum == null || inputInfo.lumpSum == 0.0) && (inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE)) {
                    if (toastSuppressed().get().not()) {
                        CalculatorUtils.makeStyledToast(
                            requireContext(),
                            getString(R.string.house_total_price_cannot_0)
                        ).show()
                    }
                } else if ((inputInfo.loanAmount == null || inputInfo.loanAmount == 0.0) && (inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE)) {
                    if (toastSuppressed().get().not()) {
                        CalculatorUtils.makeStyledToast(
                            requireContext(),
                            getString(R.string.total_loan_cannot_0)
                        ).show()
                    }
                }

                setLastInputTime(System.currentTimeMillis())

                businessFocused = false
                clearRecyclerFocus()
            }

            override fun onFocusGained() {
                // As with the provident field: re-setting the text runs the watchers, then the
                // focus flag is set and padding is prepared.
                totalWatcher.setText(totalWatcher.text)
                businessFocused = true

                onInputFocus()
            }
        })
    }

    /**
     * Besides the ratio field, this also wires the calculation method menu, the total field, the
     * date picker and the loan amount listener.
     */
    fun setupLoanRatioInput() {
        calculationMethodPreference?.let { calcPref ->
            calcPref.onPreferenceChangeListener =
                createMethodChangeListener(calcPref)
        }
        setupTotalInput()

        firstRepaymentDatePreference?.onPreferenceClickListener =
            DatePickerListener()

        // percentUnit is the percents format with an empty argument and serves as the unit label.
        // defaultRatio is the integer part of CalcConstants.defaultSeven as text.
        val percentUnit = String.format(getString(R.string.percents), "")
        val ratioIndex = loanRatioPreference?.getModeLoanRatio() ?: -1
        val defaultRatio = CalcConstants.defaultSeven.toInt().toString()
        val restriction = TxtInputRestReq(
            8,
            10.0,
            1,
            R.string.number_greater_than_0_and_than_equal_10,
            percentUnit,
            ratioIndex,
            defaultRatio
        )
        DataCleaner.restrictRatioInput(context, loanRatioPreference, restriction)

        loanRatioPreference?.let { ratioPref ->
            inputWatchers().attach(ratioPref, null)
            focusMonitor().register(ratioPref, object : InputFocusListener {
                override fun onPositiveInput(value: String) {
                    ratioPref.inputEditText?.setText(value)
                }

                // An empty or zero ratio is rejected. After the toast, both inputInfo.loanRatio
                // and the field text are reset to CalcConstants.defaultSeven.
                override fun onEmptyOrZeroInput(value: String) {
                    if (toastSuppressed().get().not()) {
                        CalculatorUtils.makeStyledToast(
                            ratioPref.context,
                            getString(R.string.number_greater_than_0_and_than_equal_10)
                        ).show()
                    }
                    val defaultValue = CalcConstants.defaultSeven
                    inputInfo.loanRatio = defaultValue
                    ratioPref.inputEditText?.setText(normalizeDecimalString(defaultValue.toString()))
                }

                override fun onFocusGained() {
                    // Moves the caret to the end of the current text.
                    ratioPref.inputEditText?.let { edit ->
                        edit.setSelection(edit.text.length, edit.text.length)
                    }
                }
            })
            ratioPref.onPreferenceChangeListener = LoanProvider()

            ratioPref.setImeOptions(EditorInfo.IME_ACTION_DONE)
            ratioPref.setOnEditorActionListener { _, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    ratioPref.inputEditText?.clearFocus()
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ratioPref.inputEditText?.clearFocus()
                }
                false
            }
        }

        // Edits of the loan amount go through MortgageChangeListener, which stores loanAmount and
        // forwards it to the view model.
        loanAmountPreference?.let {
            it.onPreferenceChangeListener = MortgageChangeListener(it)
        }
    }

    /**
     * Styles the provident field the same way as the business field. It also sets the default
     * 30-year term in the menu and in inputInfo.
     */
    fun setupProvidentFundViews() {
        providentFundLoansPreference?.inputView?.setTitle(
            String.format(
                getString(R.string.total_provident_fund_loans_new),
                getString(R.string.ten_thousand)
            )
        )
        providentFundLoansPreference?.inputView?.editText?.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        providentFundLoansPreference?.inputView?.editText?.hint = "0"
        providentFundLoansPreference?.inputView?.editText?.textSize = 24f
        providentFundLoansPreference?.inputView?.editText?.setTextColor(
            COUIContextUtil.getAttrColor(
                context, R.attr.couiColorLabelTheme
            )
        )
        providentFundLoansPreference?.inputView?.editText?.typeface =
            Typeface.create("sans-serif-medium", Typeface.BOLD)
        providentFundLoansPreference?.inputView?.editText?.imeOptions = EditorInfo.IME_NULL
        refreshProvidentFundYears(DEFAULT_LOAN_YEARS)
        inputInfo.providentNumberOfLoanYears = DEFAULT_LOAN_YEARS
    }
    // endregion

    fun refreshProvidentFundYears(savedValue: Int) {
        // Builds the provident term menu with savedValue selected. A selection calls
        // onProvidentYearsSelected, which passes the term to the view model.
        setupYearsMenu(
            R.string.provident_fund_loan_years,
            providentFundLoanYearsPreference,
            LoanType.PROVIDENT_FUND_LOAN,
            savedValue,
            inputInfo
        ) { onProvidentYearsSelected(it as Int?) }
    }

    fun applyBusinessYears(defaultYears: Int) {
        // Builds the business term menu in the same way. Selections go to
        // businessLoanYearsPreference, which also refreshes a base-standard rate.
        setupYearsMenu(
            R.string.business_loan_term,
            businessLoanYearsPreference,
            LoanType.BUSINESS_LOAN,
            defaultYears,
            inputInfo
        ) { businessLoanYearsPreference(it as Int?) }
    }

    /**
     * The view model is scoped to this fragment and built with a repository over the application.
     * It receives inputInfo itself, then default indexes: 7 for the business rate list and 0 for
     * the provident list. refreshWithLoanInfo falls back to the same 7 and 0.
     */
    override fun initViewModel() {
        val application = requireActivity().application
        val repository = MortgageRepository(application)
        val factory = ViewModelFactory(repository)
        setCurrentViewModel(ViewModelProvider(this, factory).get(AdjustableRateConvertViewModel::class.java))
        viewModel = currentViewModel() as AdjustableRateConvertViewModel
        viewModel?.configureRequest(inputInfo)
        viewModel?.setBIRArrIndex(7)
        viewModel?.setPfIRArrIndex(0)
    }

    fun setBusinessLoansWatcher(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // When the view model posts a loan amount that differs from inputInfo.loanAmount, the
        // whole amount goes to the business loan and the provident loan is reset to 0. Callers
        // here assign inputInfo.loanAmount before setLoanAmount, so a posted value equal to it
        // leaves the split alone. Example: posting 210 while inputInfo holds 180 gives provident 0
        // and business 210.
        model.loanAmountData.observe(fragment) { amount ->
            if (amount != null) {
                if (inputInfo.loanAmount != amount) {
                    inputInfo.providentLoanAmount = 0.0
                    inputInfo.businessLoanAmount = amount
                    providentFundLoansPreference?.inputView?.editText?.setText("0")
                    businessLoansPreference?.inputView?.editText?.setText(trimFractionZeros(amount))
                }
            }
        }
    }

    /**
     * Subscribes each LiveData with the fragment as lifecycle owner. Nothing is observed before
     * initViewModel has set viewModel.
     */
    override fun observeViewModel() {
        viewModel?.let { model ->
            observeWarnings(model, this)
            observeErrorText(model, this)
            observeTotalHouse(model, this)
            observeTotalSum(model, this)
            observeYears(model, this)
            observeRepaymentYears(model, this)
            observeRate(model, this)
            observeLoanAmount(model, this)
            observeYearsDisplay(model, this)
            observeRateDisplay(model, this)
            setBusinessLoansWatcher(model, this)
        }
    }

    fun observeTotalSum(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // arrIrStrData lists are stored as provident rate texts and applied, then the provident
        // summary is rebuilt. Null or empty lists are ignored.
        model.arrIrStrData.observe(fragment) { texts ->
            if (texts != null && texts.isNotEmpty()) {
                setProvidentRateTexts(texts)
                applyRateTexts(texts)
                providentFundRatePreference?.setSymbol(
                    providentRateSummary(false, inputInfo).toString())
            }
        }
    }

    fun observeErrorText(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // pfRateArrStrData lists are stored as business rate texts and applied. The business
        // summary is rewritten only under the base rate standard; under LPR the field keeps the
        // LPR text.
        model.pfRateArrStrData.observe(fragment) { texts ->
            if (texts != null && texts.isNotEmpty()) {
                setBusinessRateTexts(texts)
                applyRateTexts(texts)
                if (inputInfo.businessInterestRateStandard == RateType.BASE_INTEREST_RATE) {
                    businessLoanRatePreference?.setSymbol(
                        businessRateSummary(false, inputInfo).toString())
                }
            }
        }
    }

    fun observeTotalHouse(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // arrIrData lists are stored as provident base rates. The provident rate is then
        // recomputed from the current provident index and the saved option amount, which is 1.0
        // when there is none.
        model.arrIrData.observe(fragment) { texts ->
            if (texts != null && texts.isNotEmpty()) {
                setProvidentBaseRateTexts(texts)
                applyBaseRateTexts(texts)
                model.updateRateFromIndex(
                    model.pfIrArrIndexData.value,
                    valueOrDefault(inputInfo.providentRateOption?.amount, 1.0)
                )
            }
        }
    }

    fun observeWarnings(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // pfRateArrData lists are stored as business base rates. Under the base standard, the
        // business rate is recomputed from the business index (0 when unset) and the option amount
        // (1.0 when none).
        model.pfRateArrData.observe(fragment) { texts ->
            if (texts != null && texts.isNotEmpty()) {
                setBusinessBaseRateTexts(texts)
                applyBaseRateTexts(texts)
                if (inputInfo.businessInterestRateStandard == RateType.BASE_INTEREST_RATE) {
                    val index = model.bIrArrIndexData.value ?: 0
                    model.updateLoanAmount(
                        index,
                        valueOrDefault(inputInfo.businessRateOption?.amount, 1.0)
                    )
                }
            }
        }
    }

    fun observeYears(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // arrIndexData feeds the business term into inputInfo.
        model.arrIndexData.observe(fragment) { years ->
            onBusinessYearsChanged(years)
        }
    }

    fun observeRepaymentYears(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // rateData feeds the provident term into inputInfo.
        model.rateData.observe(fragment) { years ->
            onRepaymentYearsChanged(years)
        }
    }

    fun observeRate(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // pfInterestRateData feeds the provident rate.
        model.pfInterestRateData.observe(fragment) { rate ->
            onProvidentRateChanged(rate)
        }
    }

    fun observeLoanAmount(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // bInterestRateData feeds the business rate.
        model.bInterestRateData.observe(fragment) { amount ->
            onLoanAmountChanged(amount)
        }
    }

    fun observeYearsDisplay(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // A new business rate index rewrites the business summary, under the base standard only.
        model.bIrArrIndexData.observe(fragment) { index ->
            onRateMenuChanged(index)
        }
    }

    fun observeRateDisplay(
        model: AdjustableRateConvertViewModel,
        fragment: MortgagePortfolioFragment
    ) {
        // A new provident rate index rewrites the provident summary.
        model.pfIrArrIndexData.observe(fragment) { index ->
            onBusinessMenuUpdated(index)
        }
    }

    override fun refreshPreferences() {
        // Rebuilds both rate menus. A provident selection sends its index and rate to the view
        // model through onProvidentRateAndYears.
        setupRateMenu(
            providentFundRatePreference, inputInfo, LoanType.PROVIDENT_FUND_LOAN
        ) { times, rate -> onProvidentRateAndYears(times as Int?, rate as Double?) }
        inputInfo.businessLoanInterestRate = getProvidentFundAmount()

        setupRateMenu(businessLoanRatePreference, inputInfo, LoanType.BUSINESS_LOAN)
    }

    /** The server's rates can arrive after the form is built; both terms' rates are read again. */
    override fun updateRatePreference() {
        onProvidentYearsSelected(inputInfo.providentNumberOfLoanYears)
        businessLoanYearsPreference(inputInfo.businessNumberOfLoanYears)
        super.updateRatePreference()
    }

    /**
     * Each value is forwarded only when it is not null. A callback carrying just one of them
     * leaves the other view model value unchanged.
     */
    private fun onProvidentRateAndYears(times: Int?, rate: Double?) {
        if (times != null) {
            viewModel?.setPfIRArrIndex(times)
        }
        if (rate != null) {
            viewModel?.setPfInterestRate(rate)
        }
    }

    // Stores the current inputs in the shared view model so they survive recreation.
    private fun saveInputsToInfo() {
        // The total field text is stored as shown. The loan amount text loses its ten-thousand
        // unit, so restoreFromInfo can append the unit again without doubling it.
        inputInfo.lumpSumText = totalLoansPreference?.editText?.text.toString()
        inputInfo.loanRatioText = loanRatioPreference?.inputEditText?.text.toString()
        inputInfo.loanAmountText = loanAmountPreference?.unitText.toString()
            .replace(getString(R.string.ten_thousand), "")
        inputInfo.providentLoanAmountText = providentFundLoansPreference?.editText?.text.toString()
        inputInfo.providentRateText = providentFundRatePreference?.getSymbol()
        // Rate indexes come from the view model and rate texts from the menu summaries. The
        // indexes stay null while the view model is not created.
        inputInfo.providentRateIndex = viewModel?.pfIrArrIndexData?.value
        inputInfo.businessLoanAmountText =
            businessLoansPreference?.inputView?.editText?.text.toString()
        inputInfo.businessRateIndex = viewModel?.bIrArrIndexData?.value
        inputInfo.businessRateText = businessLoanRatePreference?.getSymbol()
        sharedViewModel()?.inputHistory?.put(TAG, inputInfo)
        // Clearing the flag makes onResume skip its refresh unless something sets providentReady
        // again.
        sharedViewModel()?.providentReady = false
    }

    /**
     * Returns the live request, not a copy, so changes made by the caller become the form's state.
     */
    fun getLoanInfoRequest(): MortgagePortfolioRequest {
        return inputInfo
    }

    /**
     * Runs while the business field has focus. The provident share is source minus business,
     * rounded to 2 places and capped at 200 (the LimitWatcher limit). It is 0 when the source is 0
     * or business exceeds it. Example: source 100 and business 30 give 70; source 250 and business
     * 30 give 220, capped to 200. The result goes to the provident field through
     * trimFractionZeros.
     */
    private fun updateLoanAmountByRatio() {
        val loanTotalValue = getCalcSourceValue() ?: 0.0

        val userInputBusinessLoan =
            businessLoansPreference?.editText?.text.toString().toDoubleOrNull() ?: 0.0

        val businessLoanAmount = inputInfo.businessLoanAmount
        inputInfo.providentEnabled = businessLoanAmount != null && businessLoanAmount > loanTotalValue
        inputInfo.businessEnabled = inputInfo.providentEnabled.not()
        val businessLoan: Double =
            if (loanTotalValue == 0.0 || ((loanTotalValue - userInputBusinessLoan) < 0.0)) {
                0.0
            } else {
                subtractBigDecimal(loanTotalValue, userInputBusinessLoan)?.coerceAtMost(200.0) ?: 0.0
            }

        if ((loanTotalValue - businessLoan) < 0.0) {
            inputInfo.businessEnabled = true
            inputInfo.providentEnabled = false
        } else {
            inputInfo.businessEnabled = false
        }

        providentFundLoansPreference?.editText?.setCouiEditTexttNoEllipsisText(
            trimFractionZeros(businessLoan)
        )
    }

    /**
     * BigDecimal(Double) takes the exact binary value, and rounding to 2 places with HALF_UP
     * removes the noise. Example: 3.3 minus 1.1 gives 2.20, returned as 2.2. The result is never
     * null.
     */
    fun subtractBigDecimal(loanTotalValue: Double, userInputBusinessLoan: Double): Double? {
        return BigDecimal(loanTotalValue).subtract(BigDecimal(userInputBusinessLoan))
            .setScale(2, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * Runs after source changes and, while the provident field has focus, from LimitWatcher. The
     * business share is source minus provident through subtractPrecise. It is 0 when the source is
     * 0 or provident exceeds it, and a 0 result empties the field instead of showing 0. Example:
     * source 100 with provident 30.5 gives 69.5.
     */
    private fun updateBusinessLoans() {
        val calcSourceValue = getCalcSourceValue() ?: 0.0

        val userInputProvidentLoan =
            providentFundLoansPreference?.editText?.text.toString().toDoubleOrNull() ?: 0.0

        // Business loan = total loan - provident fund loan
        val businessLoan: Double =
            if ((calcSourceValue == 0.0) || ((calcSourceValue - userInputProvidentLoan) < 0.0)) {
                0.0
            } else {
                subtractPrecise(calcSourceValue, userInputProvidentLoan)
            }
        if ((calcSourceValue - userInputProvidentLoan) < 0.0) {
            inputInfo.businessEnabled = true
            inputInfo.providentEnabled = false
        } else {
            inputInfo.businessEnabled = false
        }
        if (businessLoan == 0.0) {
            businessLoansPreference?.editText?.setCouiEditTexttNoEllipsisText("")
        } else {
            businessLoansPreference?.editText?.setCouiEditTexttNoEllipsisText(
                trimFractionZeros(businessLoan)
            )
        }
    }

    /**
     * In house-price mode the loan amount is first recomputed from price and ratio. A negative
     * result is neither stored nor sent to the view model, but it still appears in the unit label.
     * The provident field is then emptied, so updateBusinessLoans gives the whole source to the
     * business loan. Example: a source of 150 leaves provident empty and business at 150.
     */
    private fun updateProvidentFundLoans() {
        if (inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
            val loanAmount = calcLoanAmount(inputInfo.lumpSum, inputInfo.loanRatio)
            if (loanAmount >= 0.0) {
                inputInfo.loanAmount = loanAmount
                viewModel?.setLoanAmount(inputInfo.loanAmount)
            }
            loanAmountPreference?.setUnit(
                formatRounded(loanAmount) + " " + getString(R.string.ten_thousand)
            )
        }

        providentFundLoansPreference?.editText?.setCouiEditTexttNoEllipsisText("")

        updateBusinessLoans()
    }

    /**
     * The watcher is detached while action runs and attached again afterwards, so edits that
     * action makes to text do not reach it.
     */
    private fun runWithoutWatcher(text: EditText, watcher: TextWatcher, action: () -> Unit) {
        text.removeTextChangedListener(watcher)
        action.invoke()
        text.addTextChangedListener(watcher)
    }

    /**
     * When both operands have exactly one decimal, the difference is rounded to one place.
     * Example: 0.3 - 0.1 is 0.19999999999999998 as a double and becomes 0.2. All other cases use
     * roundToDouble with its default scale.
     */
    fun subtractPrecise(num1: Double, num2: Double): Double {
        return if (countDecimals(num1) == 1 && countDecimals(num2) == 1) {
            roundToDouble(num1 - num2, 1)
        } else {
            roundToDouble(num1 - num2)
        }
    }

    /**
     * Counts the fraction digits in Double.toString once trailing zeros are dropped. Examples:
     * 12.5 gives 1, 30.0 gives 0, 1.25 gives 2.
     */
    fun countDecimals(value: Double): Int {
        val str = value.toString()
        return if (str.contains(".")) {
            str.substringAfter(".").trimEnd('0').length
        } else {
            0
        }
    }

    fun getProvidentFundAmount(): Double? {
        return rateValues(inputInfo)[0]
    }

    /**
     * The listener returned here switches the form between loan-total and house-price modes.
     */
    fun createMethodChangeListener(calcPref: COUIMenuPreference): Preference.OnPreferenceChangeListener {
        return MenuRateChangeListener(calcPref)
    }

    /**
     * IME callback, ignored unless the fragment is resumed. A visible IME sets recyclerPadding to
     * imeHeight minus the bottom bar minus 116 dp in pixels, floored at 0. Example: a 900 px IME,
     * a 100 px bar and 348 px for 116 dp give 452. If the IME hides while a loan field has focus,
     * bottom padding drops to 0 and shouldPad is set. When the IME then shows in a compact-height
     * window with a focused loan field, the padding is applied and shouldPad is cleared.
     */
    override fun onStateChanged(
        isImeVisible: Boolean,
        systemBars: Insets,
        imeHeight: Int
    ) {
        if (!isResumed) {
            return
        }
        if (isImeVisible) {
            recyclerPadding =
                (imeHeight - systemBars.bottom - DensityUtils.dpToPx(context, 116f)).coerceAtLeast(0)
        }
        LogUtils.debug(
            TAG,
            ("isImeVisible:$isImeVisible,recyclerViewPadding:${recyclerPadding},businessLoansHasFocus$businessFocused,shouldPadding$shouldPad")
        )

        val recyclerView: RecyclerView = findRecyclerView() ?: return

        if (!isImeVisible && (businessFocused || totalFocused)) {
            LogUtils.debug(
                TAG,
                "resetPadding from windowInsets"
            )
            // The side padding takes the system bar insets, and the top padding is set to 0 here.
            recyclerView.setPadding(
                systemBars.left, 0,
                systemBars.right, 0
            )
            shouldPad = true
        }
        val shouldProcess = businessFocused || totalFocused
        if (isImeVisible && shouldPad && shouldProcess && CalculatorUtils.isScreenHeightCompact(activity)) {
            LogUtils.debug(
                TAG,
                "setPadding from windowInsets"
            )
            recyclerView.setPadding(
                systemBars.left, 0,
                systemBars.right, recyclerPadding
            )
            shouldPad = false
        }
    }

    override fun resetInputs() {}

    /**
     * Returns true when calculation must stop, after a toast naming the first problem. House-price
     * mode needs a price, then a loan amount; loan-total mode needs a total.
     * isLoanAmountConsistent is checked only when those pass, with its own toast. Example: in
     * loan-total mode, a total of 100 with inconsistent loans shows total_loan_amount_sum and
     * returns true.
     */
    override fun validateInputs(): Boolean {
        var shouldReturn = false
        if ((inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE)) {
            if ((inputInfo.lumpSum == null) || (inputInfo.lumpSum == 0.0)) {
                shouldReturn = true
                CalculatorUtils.makeStyledToast(
                    context, getString(R.string.house_total_price_cannot_0)
                ).show()
            } else if (inputInfo.loanAmount == null || inputInfo.loanAmount == 0.0) {
                shouldReturn = true
                CalculatorUtils.makeStyledToast(
                    context, getString(R.string.total_loan_cannot_0)
                ).show()
            }
        } else {
            if ((inputInfo.lumpSum == null) || (inputInfo.lumpSum == 0.0)) {
                shouldReturn = true
                CalculatorUtils.makeStyledToast(
                    context, getString(R.string.total_loan_cannot_0)
                ).show()
            }
        }

        if (inputInfo.isLoanAmountConsistent() && shouldReturn.not()) {
            shouldReturn = false
        } else if (shouldReturn.not()) {
            shouldReturn = true
            CalculatorUtils.makeStyledToast(
                requireContext(),
                getString(R.string.total_loan_amount_sum)
            ).show()
        }
        return shouldReturn
    }

    override fun onResumeRefresh() {
        // restoringFlag marks the refresh as a restore while refreshWithLoanInfo runs.
        restoringFlag().set(true)
        refreshWithLoanInfo()
        restoringFlag().set(false)
    }

    /**
     * The LPR rate text goes to the business rate field even when nothing is saved. With saved
     * input, restoringFlag is set here and cleared at the end of applyInfo. The method is restored
     * first, so field visibility and titles match before any text is filled in.
     */
    fun restoreFromInfo() {
        if (inputInfo.businessInterestRateStandard == RateType.LPR) {
            val rate = getLprRateInfo(inputInfo)
            applyLprRate(businessLoanRatePreference, rate.second as String?, rate.first as Double?, inputInfo)
        }

        if (isEmptyRequest(loanInfo)) return

        restoringFlag().set(true)
        loanInfo?.calculationMethod?.let {
            calculationMethodPreference?.setAssignment(
                when (it) {
                    CalculationMethod.TOTAL_HOUSE_PRICE ->
                        resources.getStringArray(R.array.menu_calculation_method_item)[1]
                    else -> resources.getStringArray(R.array.menu_calculation_method_item)[0]
                }
            )
            calculationMethodPreference?.setValueIndex(
                when (it) {
                    CalculationMethod.TOTAL_HOUSE_PRICE -> 1
                    else -> 0
                }
            )
            inputInfo.calculationMethod = it
            applyCalculationMethod(it)
        }
        loanInfo?.validLumpSumText?.let {
            // lumpSum is assigned before setText, so if the watcher parses the text to the same
            // number it skips re-splitting the loans.
            inputInfo.lumpSum = loanInfo?.lumpSum
            totalLoansPreference?.editText?.setText(it)
        }
        // The ratio and loan amount are restored only in house-price mode, the only mode where
        // those fields are visible.
        if (inputInfo.calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
            loanInfo?.validLoanRatioText?.let {
                inputInfo.loanRatio = loanInfo?.loanRatio
                loanRatioPreference?.setText(it)
                loanRatioPreference?.setAssignment(it)
            }
            loanInfo?.validLoanAmountText?.let {
                inputInfo.loanAmount = loanInfo?.loanAmount
                viewModel?.setLoanAmount(inputInfo.loanAmount, true)
                // The unit is appended here, matching the suffix that saveInputsToInfo removes.
                loanAmountPreference?.setUnit(it + getString(R.string.ten_thousand))
            }
        }
        applyInfo()
    }

    /**
     * Restores the date, the rate icon, and both loan amounts with their enabled flags, then terms
     * and rates through refreshWithLoanInfo. restoringFlag is cleared at the end, even when
     * nothing set it before the call.
     */
    fun applyInfo() {
        loanInfo?.firstRepaymentDate?.let {
            firstRepaymentDate =
                setupFirstRepaymentDate(firstRepaymentDatePreference, inputInfo, it)
            inputInfo.firstRepaymentDate = it
        }
        businessLoanRatePreference?.setIconVisible(
            inputInfo.businessInterestRateStandard == RateType.LPR
        )
        // The provident text is set as saved, while the business text is parsed and re-formatted.
        // Non-numeric business text leaves the field unchanged, but the amount and flag are still
        // restored.
        loanInfo?.providentLoanAmountText?.let { amount ->
            providentFundLoansPreference?.inputView?.editText?.setText(amount)
            inputInfo.providentLoanAmount = loanInfo?.providentLoanAmount
            inputInfo.providentEnabled = loanInfo?.providentEnabled ?: false
        }
        loanInfo?.businessLoanAmountText?.let { amount ->
            amount.toDoubleOrNull()?.let {
                businessLoansPreference?.inputView?.editText?.setText(
                    trimFractionZeros(it)
                )
            }
            inputInfo.businessLoanAmount = loanInfo?.businessLoanAmount
            inputInfo.businessEnabled = loanInfo?.businessEnabled ?: false
        }
        refreshWithLoanInfo()

        restoringFlag().set(false)
    }

    // Restores years and interest rate menus from the saved request.
    private fun refreshWithLoanInfo() {
        if (isEmptyRequest(loanInfo)) {
            return
        }
        // Each term is restored only when it was saved. Otherwise the menus keep their defaults.
        loanInfo?.providentNumberOfLoanYears?.let {
            refreshProvidentFundYears(it)
        }
        loanInfo?.businessNumberOfLoanYears?.let {
            applyBusinessYears(it)
            inputInfo.businessNumberOfLoanYears = it
        }
        // When a provident rate text was saved, the repayment method and rate are copied. The rate
        // index (0 if none) is restored only when no repayment method was saved. A saved rate
        // option also sets the provident summary through formatBInterest.
        loanInfo?.let { info ->
            if (info.providentRateText != null) {
                inputInfo.providentRepaymentMethod = info.providentRepaymentMethod
                if (inputInfo.providentRepaymentMethod == null) {
                    viewModel?.setPfIRArrIndex(info.providentRateIndex ?: 0)
                }
                inputInfo.providentLoanInterestRate = info.providentLoanInterestRate
            }
            info.providentRateOption?.let { option ->
                inputInfo.providentRateOption = option
                providentFundRatePreference?.setSymbol(viewModel?.formatBInterest(
                    option.amount,
                    option.index,
                    loanInfo?.providentNumberOfLoanYears
                ) ?: "")
            }
            // LPR maps to menu item 0 and any other standard to item 1. Under LPR the saved text
            // is shown as it is. Under another standard the repayment plan is copied and, if none
            // was saved, the business index is restored, 7 by default as in initViewModel. Text
            // from a saved option is shown only under BASE_INTEREST_RATE.
            info.businessInterestRateStandard?.let { standard ->
                val index = if (standard == RateType.LPR) 0 else 1
                businessRatePreference?.setAssignment(
                    resources.getStringArray(R.array.menu_interest_rate_standard_item)[index]
                )
                businessRatePreference?.setValueIndex(index)
                inputInfo.businessInterestRateStandard = standard
                businessLoanRatePreference?.setIconVisible(standard == RateType.LPR)
                info.businessRateText?.let { text ->
                    if (standard == RateType.LPR) {
                        businessLoanRatePreference?.setSymbol(text)
                    } else {
                        inputInfo.businessRepaymentPlan = info.businessRepaymentPlan
                        if (inputInfo.businessRepaymentPlan == null) {
                            viewModel?.setBIRArrIndex(info.businessRateIndex ?: 7)
                        }
                    }
                    inputInfo.businessLoanInterestRate = info.businessLoanInterestRate
                }
                info.businessRateOption?.let { option ->
                    inputInfo.businessRateOption = option
                    val text = viewModel?.formatPfInterest(
                        option.amount,
                        option.index,
                        loanInfo?.businessNumberOfLoanYears
                    )
                    if (text != null && info.businessInterestRateStandard == RateType.BASE_INTEREST_RATE) {
                        businessLoanRatePreference?.setSymbol(text)
                    }
                }
            }
        }
        // The button state is refreshed at the end, since restored values can change validity.
        refreshResult()
    }

    /**
     * Focus monitoring is detached while visibility, focusability and the box background change,
     * and restored afterwards. The ratio and loan amount fields are visible and focusable only in
     * house-price mode, and the ratio text is cleared in loan-total mode. Each call also reports a
     * statistics event, including calls made at startup and on restore.
     */
    private fun applyCalculationMethod(method: CalculationMethod) {
        focusMonitor().detachAll()
        loanRatioPreference?.isVisible = method == CalculationMethod.TOTAL_HOUSE_PRICE
        loanAmountPreference?.isVisible = method == CalculationMethod.TOTAL_HOUSE_PRICE
        if (method == CalculationMethod.TOTAL_HOUSE_PRICE) {
            loanRatioPreference?.setUnit(String.format(getString(R.string.percents), ""))
        } else {
            loanRatioPreference?.setText("")
        }
        loanAmountPreference?.inputEditText?.isFocusable =
            method == CalculationMethod.TOTAL_HOUSE_PRICE
        loanAmountPreference?.inputEditText?.isFocusableInTouchMode =
            method == CalculationMethod.TOTAL_HOUSE_PRICE
        loanRatioPreference?.inputEditText?.isFocusable =
            method == CalculationMethod.TOTAL_HOUSE_PRICE
        loanRatioPreference?.inputEditText?.isFocusableInTouchMode =
            method == CalculationMethod.TOTAL_HOUSE_PRICE
        totalLoansPreference?.editText?.setBoxBackgroundMode(
            if (method == CalculationMethod.TOTAL_HOUSE_PRICE) 1 else 3
        )
        focusMonitor().restoreAll()
        totalLoansPreference?.inputView?.setTitle(
            if (method == CalculationMethod.TOTAL_HOUSE_PRICE) {
                String.format(
                    getString(R.string.total_price_of_the_house),
                    getString(R.string.ten_thousand)
                )
            } else {
                String.format(
                    getString(R.string.total_loans),
                    getString(R.string.ten_thousand)
                )
            }
        )
        (findRecyclerView() as? COUIRecyclerViewExt)?.calculationMethod = method
        StatisticsUtils2.reportMortgageCalculator(context, "mortgage_calculator_method_clicks")
    }

    /**
     * Stores the provident term. For a non-null term, the view model computes the rate using the
     * option amount, or 1.0 when there is none.
     */
    private fun onProvidentYearsSelected(value: Int?) {
        StatisticsUtils2.reportMortgageCalculator(context, "mortgage_calculator_years")
        inputInfo.providentNumberOfLoanYears = value
        if (value != null) {
            viewModel?.setRate(
                value,
                valueOrDefault(inputInfo.providentRateOption?.amount, 1.0)
            )
        }
    }

    /**
     * Stores the business term. For a non-null term, the updateRate callback recomputes the
     * business rate under the base standard, using the current index (0 when unset).
     */
    private fun businessLoanYearsPreference(years: Int?) {
        StatisticsUtils2.reportMortgageCalculator(context, "mortgage_calculator_years")
        inputInfo.businessNumberOfLoanYears = years
        if (years != null) {
            viewModel?.updateRate(years) {
                if (inputInfo.businessInterestRateStandard == RateType.BASE_INTEREST_RATE) {
                    viewModel?.let { model ->
                        model.updateLoanAmount(
                            model.bIrArrIndexData.value ?: 0,
                            valueOrDefault(inputInfo.businessRateOption?.amount, 1.0)
                        )
                    }
                }
            }
        }
    }

    /**
     * Stores the business rate and refreshes the button state.
     */
    private fun onLoanAmountChanged(amount: Double?) {
        inputInfo.businessLoanInterestRate = amount
        refreshResult()
    }

    /**
     * The index argument is not read; the summary is rebuilt from inputInfo, under the base
     * standard only.
     */
    private fun onRateMenuChanged(index: Int?) {
        if (inputInfo.businessInterestRateStandard == RateType.BASE_INTEREST_RATE) {
            businessLoanRatePreference?.setSymbol(
                businessRateSummary(false, inputInfo).toString())
        }
    }

    /**
     * Term observers store the term and then refresh the button state.
     */
    private fun onBusinessYearsChanged(value: Int?) {
        inputInfo.businessNumberOfLoanYears = value
        refreshResult()
    }

    private fun onBusinessMenuUpdated(value: Int?) {
        providentFundRatePreference?.setSymbol(
            providentRateSummary(false, inputInfo).toString())
    }

    private fun onRepaymentYearsChanged(years: Int?) {
        inputInfo.providentNumberOfLoanYears = years
        refreshResult()
    }

    /**
     * A null rate is ignored and the previous provident rate is kept.
     */
    private fun onProvidentRateChanged(rate: Double?) {
        if (rate != null) {
            inputInfo.providentLoanInterestRate = rate
            refreshResult()
        }
    }

    /**
     * A new loan ratio changes the loan amount, so the split between the two loans is redone.
     */
    override fun onLoanRatioChanged() {
        updateProvidentFundLoans()
        refreshResult()
    }

    /**
     * Watcher for the business loan field. The provident share is recomputed only while this field
     * has focus. Writes made by updateBusinessLoans while another field has focus therefore do not
     * recompute it in return.
     */
    inner class InputWatcher(private val inputPreference: COUIInputPreference, text: COUIEditText?, decimal: BigDecimal?, callback: InputDialogHelper.InputLoanType) :
        DecimalInputWatcher(text!!, decimal!!, R.string.exceeding_maximum_value, doanType = callback) {
        override fun onNumberChanged(s: String?) {
            // Empty or non-numeric input parses to null, which clears businessLoanAmount rather
            // than keeping the previous value.
            val value = s.toString().toDoubleOrNull()
            inputInfo.businessLoanAmount = value
            if (inputPreference.editText.isFocused) {
                updateLoanAmountByRatio()
            }
            refreshResult()
        }

    }

    /**
     * Watcher for the provident loan field, with a limit of 200. Unlike the business watcher,
     * empty or invalid text counts as 0.0. While the field has focus, it recomputes the business
     * share with itself detached.
     */
    inner class LimitWatcher(private val inputPreference: COUIInputPreference, text: COUIEditText?, decimal: BigDecimal?) : DecimalInputWatcher(text!!, decimal!!, R.string.loans_shall_not_exceed_2_million) {
        override fun onNumberChanged(s: String?) {
            inputInfo.providentLoanAmount = s.toString().toDoubleOrNull() ?: 0.0
            if (inputPreference.editText.isFocused) {
                runWithoutWatcher(inputPreference.editText, this) {
                    updateBusinessLoans()
                }
            }
            refreshResult()
        }
    }

    /**
     * Watcher for the total field. Text that parses to the current lumpSum is ignored, so restores
     * and repeated writes do not re-split the loans. While businessFocused is set, loanRatio is
     * re-read from the ratio preference's assignment and written back silently. Then the split is
     * redone: the provident field is emptied and the business loan gets the whole source.
     */
    inner class BaseRateWatcher(text: COUIEditText?, decimal: BigDecimal?, callback: InputDialogHelper.InputLoanType) : DecimalInputWatcher(text!!, decimal!!, R.string.exceeding_maximum_value, doanType = callback) {
        override fun onNumberChanged(s: String?) {
            val inputAmount = s.toString().toDoubleOrNull()
            if (inputAmount != inputInfo.lumpSum) {
                inputInfo.lumpSum = inputAmount
                if (businessFocused) {
                    inputInfo.loanRatio = loanRatioPreference?.assignment.toString().toDoubleOrNull()
                    loanRatioPreference?.setTextSilently(normalizeDecimalString(inputInfo.loanRatio?.toString().orEmpty()))
                }
                updateProvidentFundLoans()
                refreshResult()
            }
        }
    }

    /**
     * Shows the value with the ten-thousand unit, then stores loanAmount (null if not numeric)
     * before telling the view model.
     */
    inner class MortgageChangeListener(private val mortgagePreference: MortgageInputPreference) :
        PreferenceChangeHandler() {
        override fun onPreferenceChange(
            preference: Preference,
            newValue: Any,
        ): Boolean {
            mortgagePreference.assignment = newValue.toString() + getString(R.string.ten_thousand)
            inputInfo.loanAmount = newValue.toString().toDoubleOrNull()
            viewModel?.setLoanAmount(inputInfo.loanAmount)
            return super.onPreferenceChange(preference, newValue)
        }
    }

    /**
     * Any label other than the loan-total label selects house-price mode. Choosing the same mode
     * again changes nothing. Otherwise the total text is cleared and the method is stored before
     * updateProvidentFundLoans, so the split uses the new source value.
     */
    inner class MenuRateChangeListener(private val menuPreference: COUIMenuPreference) :
        PreferenceChangeHandler() {
        override fun onPreferenceChange(
            preference: Preference,
            newValue: Any,
        ): Boolean {
            menuPreference.assignment = newValue.toString()
            val calculationMethod = if (newValue.toString()
                    == getString(R.string.by_the_total_amount_of_loans)
            ) CalculationMethod.TOTAL_LOAN_AMOUNT else CalculationMethod.TOTAL_HOUSE_PRICE
            if (calculationMethod != inputInfo.calculationMethod) {
                applyCalculationMethod(calculationMethod)
                totalLoansPreference?.editText?.setText("")
                inputInfo.calculationMethod = calculationMethod
                updateProvidentFundLoans()
            }
            return super.onPreferenceChange(preference, newValue)
        }
    }

    /**
     * Scrolls the list for the rate standard menu and marks its height as affecting the parent. It
     * then maps the label to LPR or base rate and lets switchRateStandard update the business rate
     * field.
     */
    inner class MenuRateChangeListener2(private val menuPreference: COUIMenuPreference) :
        PreferenceChangeHandler() {
        override fun onPreferenceChange(
            preference: Preference,
            newValue: Any,
        ): Boolean {
            (listView as? COUIRecyclerViewExt)?.scrollTo(
                System.currentTimeMillis(),
                MenuType.MENU_INTEREST_RATE_STANDARD
            )
            (listView as? COUIRecyclerViewExt)?.heightAffectParent = true
            menuPreference.assignment = newValue.toString()
            val rateType = if (newValue.toString() == getString(R.string.l_p_r)) RateType.LPR else RateType.BASE_INTEREST_RATE
            if (newValue.toString() == getString(R.string.l_p_r)) {
                // LPR is item 0 of the rate standard menu and every other rate type item 1, as in
                // refreshWithLoanInfo.
                businessRatePreference?.setValueIndex(0)
            } else {
                businessRatePreference?.setValueIndex(1)
            }
            switchRateStandard(businessLoanRatePreference, rateType, inputInfo)
            return super.onPreferenceChange(preference, newValue)
        }
    }

    /**
     * Shows the chosen label and stores the selected index, not a year count, in
     * numberOfLoanYears.
     */
    inner class MortgageMenuListener(private val menuPreference: MortgageMenuPreference) : MenuBase() {
        override fun onSelected(newValue: String, index: Int?) {
            menuPreference.setSymbol(newValue)
            inputInfo.numberOfLoanYears = index
        }
    }

    /**
     * The picked date is passed with the menu and inputInfo to setupFirstRepaymentDate, and the
     * date it returns is kept.
     */
    inner class DatePickerListener : DatePickerHandler() {
        override fun onDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int) {
            val date = setupFirstRepaymentDate(firstRepaymentDatePreference, inputInfo, LocalDate.of(year, monthOfYear, dayOfMonth))
            firstRepaymentDate = date
        }
    }


    /**
     * Gives MortgageInputBinder the loan amount preference and the live request for its ratio
     * change handling.
     */
    inner class LoanProvider : MortgageInputBinder() {
        override fun getAmountPreference(): MortgageInputPreference? {
            return loanAmountPreference
        }

        override fun getLoanState(): MortgageBaseRequest {
            return inputInfo
        }


    }

    /**
     * TAG is both the log tag and the inputHistory key, which saveInputsToInfo writes and
     * onCreatePreferences reads.
     */
    companion object {
        private const val TAG = "MortgageConvertPortfolioFragment"
        /**
         * Default term in years for both loans at startup.
         */
        private const val DEFAULT_LOAN_YEARS = 30
    }
}
