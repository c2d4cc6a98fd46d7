package app.mortgage

import android.widget.Button
import androidx.preference.Preference
import app.decimal.DecimalInputWatcher
import app.decimal.InputFocusListener
import app.format.normalizeDecimalString
import app.loan.portfolio.LoanType
import app.loan.portfolio.MortgageBaseRequest
import app.loan.portfolio.MortgageBusinessRequest
import app.loan.portfolio.MortgagePortfolioRequest
import app.loan.portfolio.MortgageProvidentFundRequest
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference
import com.coloros.calculator.R
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.edittext.COUIInputView
import com.garberex.appcompat.preference.COUIMenuPreference
import functions.BinaryFunction
import java.math.BigDecimal

class InputDialogHelper {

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
                    request.companyName = value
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
                    request.repaymentOption = value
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
        inputCallback: InputCallback
    ) : DecimalInputWatcher(
        editText,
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
        inputCallback: InputCallback
    ) : DecimalInputWatcher(
        editText,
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
    ) : InputFocusListener() {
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
