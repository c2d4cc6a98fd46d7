package app.mortgage

import androidx.preference.Preference
import com.android.calculator2.ui.prefrence.mortgage.COUIRecyclerViewExt
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.coloros.calculator.R
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import app.decimal.DecimalInputWatcher
import format.normalizeDecimalString
import java.math.BigDecimal
import java.time.LocalDate
import app.loan.portfolio.CalculationMethod
import app.loan.portfolio.MortgageBaseRequest
import app.loan.portfolio.RateType
import menu.InterestRateMenu

class MortgagePortfolioFragment : InputDialogHelper() {

    /**
     * The text and decimal arguments must be non-null; the !! casts throw NullPointerException
     * during construction otherwise.
     */
    inner class InputWatcher(private val inputPreference: COUIInputPreference, text: COUIEditText?, decimal: BigDecimal?, callback: InputDialogHelper.LoanType) :
        DecimalInputWatcher(text!!, decimal!!, R.string.exceeding_maximum_value, loanType = callback) {
        override fun onNumberChanged(s: String?) {
            // Empty or non-numeric input parses to null, which clears houseTotalPrice rather than
            // keeping the previous value.
            val value = s.toString().toDoubleOrNull()
            request.houseTotalPrice = value
            if (inputPreference.editText.isFocused) {
                // Syncing runs only while this field has focus, so text set on it from elsewhere
                // does not trigger it.
                syncFocusedValue()
            }
            refreshResult()
        }

    }

    inner class LimitWatcher(private val inputPreference: COUIInputPreference, text: COUIEditText?, decimal: BigDecimal?) : DecimalInputWatcher(text!!, decimal!!, R.string.loans_shall_not_exceed_2_million) {
        override fun onNumberChanged(s: String?) {
            // Unlike the other fields, an empty or unparsable limit falls back to 0.0 instead of
            // null.
            request.loanLimit = s.toString().toDoubleOrNull() ?: 0.0
            if (inputPreference.editText.isFocused) {
                showLimitDialog(inputPreference.editText, this) {
                    refreshLimitState()
                }
            }
            refreshResult()
        }
    }

    inner class BaseRateWatcher(text: COUIEditText?, decimal: BigDecimal?, callback: InputDialogHelper.LoanType) : DecimalInputWatcher(text!!, decimal!!, R.string.exceeding_maximum_value, loanType = callback) {
        override fun onNumberChanged(s: String?) {
            val inputAmount = s.toString().toDoubleOrNull()
            // Unchanged values, including null to null, skip recalculation entirely.
            if (inputAmount != request.downPayment) {
                request.downPayment = inputAmount
                if (businessFocused) {
                    request.downPaymentRatio = loanRatioPreference?.assignment.toString().toDoubleOrNull()
                    // An unparsable ratio becomes null here, and orEmpty shows it as an empty
                    // field without firing its watcher.
                    loanRatioPreference?.textSilently = request.downPaymentRatio?.toString().orEmpty().normalizeDecimalString()
                }
                recalculate()
                refreshResult()
            }
        }
    }

    inner class MortgageChangeListener(private val mortgagePreference: MortgageInputPreference) :
        PreferenceChangeHandler() {
        override fun onPreferenceChange(
            preference: Preference,
            newValue: Any,
        ): Boolean {
            // Only the display gets the ten-thousand suffix; loanAmount stores the bare number.
            mortgagePreference.assignment = newValue.toString() + getString(R.string.ten_thousand)
            request.loanAmount = newValue.toString().toDoubleOrNull()
            adjustableRateViewModel?.updateFrom(request.loanAmount)
            return super.onPreferenceChange(preference, newValue)
        }
    }

    inner class MenuRateChangeListener(private val menuPreference: COUIMenuPreference) :
        PreferenceChangeHandler() {
        override fun onPreferenceChange(
            preference: Preference,
            newValue: Any,
        ): Boolean {
            menuPreference.assignment = newValue.toString()
            // Any value other than the total-loan label selects TOTAL_HOUSE_PRICE.
            val calculationMethod = if (newValue.toString()
                    == getString(R.string.by_the_total_amount_of_loans)
            ) CalculationMethod.TOTAL_LOAN_AMOUNT else CalculationMethod.TOTAL_HOUSE_PRICE
            // Reselecting the current method keeps the entered total instead of clearing it.
            if (calculationMethod != request.calculationMethod) {
                applyCalculationMethod(calculationMethod)
                totalLoansPreference?.editText?.setText("")
                request.calculationMethod = calculationMethod
                recalculate()
            }
            return super.onPreferenceChange(preference, newValue)
        }
    }

    inner class MenuRateChangeListener2(private val menuPreference: COUIMenuPreference) :
        PreferenceChangeHandler() {
        override fun onPreferenceChange(
            preference: Preference,
            newValue: Any,
        ): Boolean {
            (listView as? COUIRecyclerViewExt)?.scrollToPreference(
                System.currentTimeMillis(),
                InterestRateMenu.MENU_INTEREST_RATE_STANDARD
            )
            (listView as? COUIRecyclerViewExt)?.setHeightAffectParent(true)
            menuPreference.assignment = newValue.toString()
            val rateType = if (newValue.toString() == getString(R.string.l_p_r)) RateType.LPR else RateType.BASE_INTEREST_RATE
            if (newValue.toString() == getString(R.string.l_p_r)) {
                // The LPR rate type always pairs with method index 0 and every other rate type
                // with index 1.
                calculationMethodPreference?.setValueIndex(0)
            } else {
                calculationMethodPreference?.setValueIndex(1)
            }
            applyRateType(businessRatePreference, rateType, request)
            return super.onPreferenceChange(preference, newValue)
        }
    }

    inner class MortgageMenuListener(private val menuPreference: MortgageMenuPreference) : MenuBase() {
        override fun onSelected(newValue: String, index: Int?) {
            menuPreference.setSymbol(newValue)
            // A null index is stored as-is.
            request.numberOfLoanYears = index
        }
    }

    inner class DatePickerListener : DatePickerHandler() {
        override fun onDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int) {
            // LocalDate.of expects months 1 to 12, so monthOfYear must be 1-based here; invalid
            // dates throw DateTimeException.
            val date = calculateDate(datePreference, request, LocalDate.of(year, monthOfYear, dayOfMonth))
            applyDate(date)
        }
    }


    inner class LoanProvider : MortgageInputBinder() {
        override fun getPreference(): MortgageInputPreference {
            return loanAmountPreference
        }

        override fun getModel(): MortgageBaseRequest {
            return request
        }


    }
}
