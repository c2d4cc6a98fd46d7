/*
 * Restricts an EditText to a non-negative decimal with at most integerDigits whole digits and
 * decimalDigits fraction digits, and checks the value against maxBingDecimal. An input filter
 * drops any insertion that contains a sign. afterTextChanged rewrites the text after each edit: it
 * clears non-numeric text, splits the text at the dot, cuts the integer part and the fraction, and
 * writes the result back. The watcher detaches itself before rewriting, and checkMaxValue
 * re-attaches it, handles values above the maximum and passes the final text to onNumberChanged.
 * The lostFocus flag is shared by these steps, so each pass shows at most one toast.
 */
package app.decimal

import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils
import app.mortgage.InputDialogHelper.InputLoanType as LoanType
import app.mortgage.InputDialogHelper.InputLoanType.PROVIDENT_FUND_DOAN_TYPE
import com.coloros.calculator.R
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode

/**
 * 统一的支持2位小数输入限制 与 限制整数位数最长五位
 */
abstract class DecimalInputWatcher(
    private val editText: EditText,
    private val maxBingDecimal: BigDecimal,
    private val maxErrorResId: Int,
    private val integerDigits: Int = 5,
    private val decimalDigits: Int = 2,
    private val doanType: LoanType = PROVIDENT_FUND_DOAN_TYPE
) : TextWatcher {

    /**
     * Screens insertions before they reach the text, so a sign never gets as far as the clear-all
     * path in afterTextChanged.
     */
    private val inputFilter =
        InputFilter { sequence: CharSequence, start: Int, end: Int, spanned: Spanned?, dstart: Int, dend: Int ->
            rejectSigns(sequence, start, end, spanned, dstart, dend)
        }

    /**
     * Set from the focus state at the start of each afterTextChanged and set to true after any
     * toast. For the rest of that pass, later toasts and the max-value clamp are then skipped.
     */
    private var lostFocus = false
    private var previousLength = 0

    init {
        // With the defaults this is 5 + 2 + 2 = 9 characters. Assigning the array replaces any
        // filters already on the EditText.
        val maxLength = integerDigits + decimalDigits + 2
        LogUtils.debug(TAG, "watcher长度限制:$maxLength")
        // 在初始化时设置一次输入过滤器
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength), inputFilter)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
        lostFocus = !editText.isFocused
        val text = editable.toString()
        // Any character other than a digit or dot clears the whole field, not only the bad
        // character. Empty text passes this check.
        if (isInvalidNumber(text)) {
            editable.replace(0, editable.length, "")
            return
        }

        var doubleValue: Double? = null
        // 解析出错时不做处理
        if (runCatching { doubleValue = text.toDoubleOrNull() }.exceptionOrNull() != null) {
            LogUtils.debug(TAG, "NumberFormatException")
            return
        }

        // Detached so that the replace calls below do not re-enter this method. checkMaxValue adds
        // it back, so every path past this point must reach that call.
        editText.removeTextChangedListener(this)
        // 处理小数位数限制
        val (integerPart, decimalPart) = splitIntegerAndFraction(text)

        if (text.contains(".")) {
            val decimalCount = countDecimals(text)
            // The warning uses the raw count before truncation. For example, "1.234" has 3
            // fraction digits and warns when decimalDigits is 2.
            if (decimalCount > decimalDigits) {
                showPrecisionLimitToast()
            }
            val newText = formatValue(integerPart, decimalPart, maxBingDecimal)
            if (newText != editable.toString()) {
                val originalLength = editable.length
                val trimmed = newText.trim { it <= ' ' }
                editable.replace(0, originalLength, trimmed)
            }
        } else {
            // Without a dot only the integer part is limited, with leading zeros already stripped.
            // For example, "007" becomes "7", and "123456" against a maximum of 99999.99 becomes
            // "12345".
            val newText = limitIntegerPart(integerPart, maxBingDecimal)
            if (newText != editable.toString()) {
                val originalLength = editable.length
                val trimmed = newText.trim { it <= ' ' }
                editable.replace(0, originalLength, trimmed)
            }
        }
        // A value that is zero or unparseable (null counts as 0.0, as for ".") is cleared once the
        // field has no focus. Because the watcher is detached, setText does not re-enter this
        // method.
        if ((doubleValue ?: 0.0) <= 0.0 && !editText!!.isFocused) {
            editText!!.setText(null)
        }
        checkMaxValue(doubleValue)
    }


    /**
     * 检查最大数字
     */
    fun checkMaxValue(doubleValue: Double?) {
        if (runCatching {
                if (doubleValue != null && doubleValue > maxBingDecimal.toDouble() && !lostFocus) {
                    // Only this loan type has its text replaced by the maximum. Other types keep
                    // their text and get only the cursor move and the toast.
                    if (doanType == PROVIDENT_FUND_DOAN_TYPE) {
                        editText!!.setText(maxBingDecimal.toPlainString()) // 更新为最大值
                    }
                    editText!!.setSelection(
                        editText!!.text.length, editText!!.text.length
                    ) // 重新设置光标位置
                    CalculatorUtils.makeStyledToast(
                        editText!!.context, editText!!.context.getString(maxErrorResId)
                    ).show()
                    lostFocus = true
                }
                editText!!.addTextChangedListener(this)
                val newText = editText!!.text.toString()
                previousLength = newText.length
                onNumberChanged(newText)
            }.exceptionOrNull() != null) {
            LogUtils.debug(TAG, "etAddLis NumberFormatException")
        }
    }

    abstract fun onNumberChanged(newText: String?)


    companion object {
        private const val TAG = "DecimalInputTextWatcher"

        // Follows the InputFilter contract: an empty result rejects the whole inserted range, so
        // pasting "1-2" inserts nothing, and null keeps the insertion as it is.
        private fun rejectSigns(
            sequence: CharSequence,
            start: Int,
            end: Int,
            spanned: Spanned?,
            dstart: Int,
            dend: Int,
        ): CharSequence? {
            for (i in start until end) {
                if (sequence[i] == '-' || sequence[i] == '+') {
                    return ""
                }
            }
            return null
        }
    }

    private fun isInvalidNumber(str: String): Boolean {
        // 检查是否只包含数字和点 .
        val regex = "^[\\d.]+$".toRegex()
        return !regex.matches(str) && str.length > 0
    }

    /**
     * For example, "007.25" gives ("7", "25"), ".5" gives ("0", "5"), "000" gives ("0", ""), and
     * "" gives ("", ""). Text after a second dot is ignored.
     */
    private fun splitIntegerAndFraction(value: String): Pair<String, String> {
        val split = value.split('.')
        val integerPart = if (split[0].length == 0 && value.contains('.')) {
            "0"
        } else if (split[0].length == 0 && !value.contains('.')) {
            ""
        } else {
            var existNewPart = "0"
            for (i in 0 until split[0].length) {
                if (split[0][i] != '0') {
                    existNewPart = split[0].trimStart('0')
                    break
                }
            }
            existNewPart
        }
        var decimalPart = ""
        if (1 < split.size) {
            decimalPart = split[1]
        }

        return Pair(integerPart, decimalPart)
    }

    /**
     * 精准计算数字
     */
    private fun computeFraction(integerPart: String, decimalPart: String, maxValue: BigDecimal): String {
        // When the integer part is below the maximum's integer part, the fraction is only
        // truncated. For example, "678" with decimalDigits 2 becomes "67".
        if (integerPart.isEmpty() || BigInteger(integerPart) != maxValue.toBigInteger()) {
            // 不是最大值，取前 decimalDigits 位小数
            var frac = decimalPart
            if (frac.length > decimalDigits) {
                frac = frac.take(decimalDigits)
            }
            return frac
        }

        // 整数部分等于上限时，只允许必要的小数位
        val maxFraction = maxValue.setScale(maxOf(maxValue.scale(), decimalDigits), RoundingMode.DOWN)
        var acceptedDigits = decimalDigits

        // 检查每个小数位是否可以接受
        for (digits in 1..decimalDigits) {
            val fraction = decimalPart.take(digits)
            val testValue = BigDecimal("$integerPart.${fraction.padStart(digits, '0')}")
            if (testValue.setScale(decimalDigits, RoundingMode.DOWN) > maxFraction) {
                acceptedDigits = digits - 1
                break
            }
        }
        return if (acceptedDigits <= 0) "" else decimalPart.take(acceptedDigits)
    }

    /**
     * Keeps the integer within the maximum's digit count and value. With a maximum of 30000,
     * "350000" is cut to "35000", which exceeds it and becomes "3500", and "40000" becomes "4000".
     */
    private fun limitIntegerPart(integerString: String, maxValue: BigDecimal): String {
        val maxInteger = maxValue.toBigInteger()
        val maxIntegerLength = maxInteger.toString().length

        return when {
            integerString.length > maxIntegerLength -> {
                var cutString = integerString.take(maxIntegerLength)
                if (BigInteger(cutString) > maxInteger) {
                    cutString = cutString.dropLast(1)
                }
                cutString
            }
            integerString.length == maxIntegerLength && BigInteger(integerString) > maxInteger -> {
                integerString.dropLast(1)
            }
            else -> integerString
        }.takeIf { it.isNotEmpty() } ?: ""
    }

    /**
     * 计算小数位数
     */
    private fun countDecimals(value: String): Int {
        val parts = value.split(".", limit = 0)
        return if (parts.size > 1) parts[1].length else 0
    }

    /**
     * The dot is always kept. For example, "30000.9" against a maximum of 30000 becomes "30000.",
     * so the user can keep typing.
     */
    private fun formatValue(integerPart: String, decimalPart: String, maxValue: BigDecimal): String {
        val limitedInteger = limitIntegerPart(integerPart, maxValue)
        val decimals = computeFraction(limitedInteger, decimalPart, maxValue)
        return "$limitedInteger.$decimals"
    }

    private fun showPrecisionLimitToast() {
        // Only 2 and 3 fraction digits have a message, and other settings show no toast. The toast
        // sets lostFocus, which also skips checkMaxValue's clamp later in the same pass.
        when (decimalDigits) {
            2 -> {
                if (!lostFocus) {
                    CalculatorUtils.makeStyledToast(
                        editText!!.context, editText!!.context.getString(R.string.supports_2_point)
                    ).show()
                    lostFocus = true
                }
            }
            3 -> {
                if (!lostFocus) {
                    CalculatorUtils.makeStyledToast(
                        editText!!.context, editText!!.context.getString(R.string.supports_3_point)
                    ).show()
                    lostFocus = true
                }
            }
            else -> {}
        }
    }
}
