/*
 * Checks and trims decimal text in an EditText after each change. Text holding characters other
 * than digits and dots is cleared, leading zeros are handled, extra dots are dropped, and digits
 * are cut to integerLimit and decimalLimit. afterTextChanged detaches the watcher, edits the
 * Editable in place, then calls checkMaximum. checkMaximum compares the result with the subclass's
 * maxValue, shows a toast for limitState, re-attaches the watcher and passes the final text to
 * notifyValue.
 */
package app.decimal

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import com.coloros.calculator.R
import app.format.ensureLeadingZero
import java.math.BigDecimal
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils

// 动态最大值输入文本监听器
abstract class DecimalInputWatcher2(
    val editText: EditText,
    val integerLimit: Int = 5,
    val decimalLimit: Int = 2 // 小数点后限制 2位数
) : TextWatcher {

    var lastLength = 0

    // -1 未触发限制，1 超出整数位数，2 超出小数位数，3 超出最大值
    var limitState = -1

    init {
        // Hard cap on total characters, set once: with the defaults 5 and 2 it is 5 + 2 + 3 = 10
        // characters, more than a fully filled value needs, and the watcher trims the rest.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(integerLimit + decimalLimit + 3))
    }

    fun limitDecimals(
        input: String,
        editable: Editable
    ) {

        val dotCount = input.count { it == '.' }
        if (dotCount > 1) {
            val firstDotIndex = input.indexOf(".")
            // Keeps only the first dot: removing every dot and reinserting one at the first dot's
            // index turns "1.2.3" into "1.23".
            val newInput = input.replace(".", "").replaceRange(firstDotIndex, firstDotIndex, ".").toString()
            editable.replace(0, editable.length, newInput)
            return
        }


        // 输入的值同时大于整数和小数点下的位数限制，同时截取两部分
        if (input.substringBefore(".").length > integerLimit && input.substringAfter(".").length > decimalLimit) {
            val integerPart = input.substringBefore(".").take(integerLimit)
            val decimalPart = input.substringAfter(".").take(decimalLimit)
            val limitedInput = integerPart + "." + decimalPart
            editable.replace(0, editable.length, limitedInput)
            limitState = 1
            return
        }


        // 小数点下的位数大于预期
        if (input.substringAfter(".").length > decimalLimit) {
            val integerPart = input.substringBefore(".")
            val decimalPart = input.substringAfter(".").take(decimalLimit)
            val limitedInput = "$integerPart.$decimalPart"
            editable.replace(0, editable.length, limitedInput)
            limitState = 2
            return
        }


        // 小数点前位数大于预期

        if (input.substringBefore(".").length > integerLimit) {
            val integerPart = input.take(integerLimit)
            val decimalPart = if (input.contains(".")) {
                "." + input.substringAfter(".")
            } else {
                ""
            }
            val limitedInput = integerPart + decimalPart
            editable.replace(0, editable.length, limitedInput)
            limitState = 1
            return
        }
    }



    override fun afterTextChanged(s: Editable) {
        // 先尝试调整输入框的值，然后再做更多限制，否则无法以最新值做初步限制
        var input = s.toString().also { if (it.isValidNumber()) { s.replace(0, s.length, ""); return } }

        // Parsed before any trimming below; null when the text is empty or not a number.
        val input2Number = input.toDoubleOrNull()
        limitState = -1

        // Detached so the replace calls below do not recurse; checkMaximum re-attaches it, so
        // every path past here must reach checkMaximum.
        editText.removeTextChangedListener(this)

        // 去掉前置0，除非是 小数
        stripLeadingZero(input, s)


        // stripLeadingZero does not update input, so the checks below still see the unstripped
        // text.
        if (input.contains(".")) {
            limitDecimals(input, s)
        } else {
            if (integerLimit > 0) {
                if (input.length > integerLimit) {
                    input = input.substring(0, integerLimit)
                    s.replace(0, s.length, input.trim { it <= ' ' })
                    limitState = 1
                }
            }
        }

        // A lone dot becomes "0.".
        if(input.trim { it <= ' ' } == ".") {
            val newInput = "0"+input
            s.replace(0, s.length, newInput.trim { it <= ' ' })
        }

        // 内容为小于等于0的浮点值时，清空编辑框避免最终值为 0.00
        if ((input2Number?:0.0) <= 0 && !editText.isFocused) {
            editText.setText(null)
        }

        // Checks the text after all edits above, not input2Number.
        checkMaximum(s.toString().toDoubleOrNull())
    }

    /**
     * 检查是否超过最大值的限制
     */
    fun checkMaximum(number: Double?) {
        number?.let {
            val max = maxValue(it)
            if (it > max.toDouble()) {
                LogUtils.debug("DynamicMaximumInputTextWatcher", "超限制回调数据：${editText.text}")
                onExceedMaximum(it, max)
                // showLimitToast has no branch for state 3, so exceeding the maximum shows no
                // toast.
                limitState = 3
            }
        }

        showLimitToast()
        editText.addTextChangedListener(this)

        lastLength = editText.text.toString().length

        LogUtils.debug("DynamicMaximumInputTextWatcher", "回调数据：${editText.text}")

        notifyValue(editText.text.toString())
    }

    abstract fun onExceedMaximum(raw: Double, max: BigDecimal)
    abstract fun maxValue(raw: Double): BigDecimal
    abstract fun notifyValue(value: String)

    /**
     * 非空且含有数字和小数点以外的字符时返回 true
     */
    fun String.isValidNumber(): Boolean {
        // "12a" gives true and "1.2.3" gives false, since only the set of characters is checked;
        // an empty string gives false.
        return !Regex("^[\\d.]+$").matches(this) && this.isNotEmpty()
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    fun showLimitToast() {
        // Decimal toasts exist only for decimalLimit 2 and 3; other limits with state 2 show
        // nothing.
        if (decimalLimit == 2 && limitState == 2) {
            CalculatorUtils.makeStyledToast(
                editText.context,
                editText.context.getString(R.string.supports_2_point)).show()
        } else if (decimalLimit == 3 && limitState == 2) {
            CalculatorUtils.makeStyledToast(
                editText.context,
                editText.context.getString(R.string.supports_3_point)).show()
        } else if (limitState == 1) {
            CalculatorUtils.makeStyledToast(
                editText.context,
                editText.context.getString(R.string.exceeding_maximum_value)).show()
        }
    }

    fun stripLeadingZero(input: String, s: Editable) {
        if (input.startsWith("0")) {
            // "05" qualifies; "0" and "0.5" are left unchanged.
            if (input.trim { it <= ' ' }.length > 1 && input.substring(1, 2) != ".") {
                s.replace(0, s.length, ensureLeadingZero(input))
            }
        }
    }

    companion object
}
