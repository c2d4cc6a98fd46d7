/*
 * Shows one mortgage form row whose content layout is inflated once and moved into each holder's
 * item view when the row binds. The value from setMode decides, at bind time, whether the row
 * shows a decimal edit field (loan ratio, base point, interest rate) or only a title with a spacer
 * (total amount, LPR). Each mode then sets its own title and colors. In the edit modes,
 * bindEditText sets up the field and installs a MortgageDecimalWatcher, which reports parsed
 * numbers through the preference change listener. Setters may run before binding: those that touch
 * contentLayout update it at once, while maxLength and the listeners take effect on the next bind.
 */
package com.android.calculator2.ui.prefrence.mortgage

import android.content.Context
import android.graphics.Rect
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.preference.PreferenceViewHolder

import com.coloros.calculator.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.tooltips.COUIToolTips

import app.calculator.util.LogUtils
import app.decimal.DecimalInputWatcher
import app.format.ensureLeadingZero

import java.math.BigDecimal
import java.math.RoundingMode

class MortgageInputPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : COUIInputPreference(context, attrs, defStyleAttr) {

    /**
     * Holds the watcher made by the latest bindEditText call; setTextSilently, addWatcher and
     * removeWatcher do nothing while it is null.
     */
    private var textWatcher: TextWatcher? = null

    /**
     * Set only in bindEditText, so it stays null in total amount and LPR modes; inputEditText
     * instead looks the field up in contentLayout on every call.
     */
    private var editText: EditText? = null
    private var imeOptions: Int? = null

    /**
     * Becomes the LengthFilter limit in bindEditText, so it must be set before the row binds; with
     * 0, no characters can be typed.
     */
    private var maxLength: Int = 0

    // 最大的十进制整数位数
    private var maxIntegerDigits = 2
    private var maxDecimalDigits = 2

    private var maxValue: BigDecimal =
        BigDecimal(Double.MAX_VALUE).setScale(2, RoundingMode.HALF_UP)
    private var decimalPlaces: Double = Double.MIN_VALUE
    private var defaultValue: String = ""
    private var unit: String = ""
    /**
     * Matched against the mode constants in onBindViewHolder; 0 or any other unmatched value hides
     * the field and sets no title.
     */
    private var mode: Int = 0
    /**
     * Modes 1 (loan ratio), 2 (base point) and 3 (interest rate) show the edit field, while 4
     * (total amount) and 5 (LPR) hide it.
     */
    private val modeLoanRatio = 1
    private var modeTotalAmount = 4
    private val modeBasePoint = 2
    private var modeInterestRate = 3
    private var modeLpr = 5
    private var editorActionListener: TextView.OnEditorActionListener? = null
    /**
     * Once stored, it stays until clearFocusChangeListener resets it, because
     * setOnFocusChangeListener only stores a listener while this is null.
     */
    private var focusChangeListener: View.OnFocusChangeListener? = null
        private set

    private var editable: Boolean = true
    private var text: String = ""

    /**
     * A single instance is shared by every bind, and attachTo moves it from holder to holder.
     */
    private var contentLayout: LinearLayoutCompat? = null

    init {
        layoutResource = R.layout.preference_input_layout
        // Inflated without a parent, so it has no layout params until attachTo adds it with
        // MATCH_PARENT width and WRAP_CONTENT height.
        contentLayout = LayoutInflater.from(context)
            .inflate(
                R.layout.preference_input_content_layout,
                null,
                false
            ) as? LinearLayoutCompat
    }

    /**
     * Passes the limits and the over-maximum string resource to DecimalInputWatcher, and turns
     * each number it reports into a change-listener call on the owning preference.
     */
    class MortgageDecimalWatcher(
        text: EditText,
        private val preference: MortgageInputPreference,
        maxValue: BigDecimal,
        maxIntegerDigits: Int,
        maxDecimalDigits: Int
    ) : DecimalInputWatcher(
        text,
        maxValue,
        R.string.exceeding_maximum_value,
        maxIntegerDigits,
        maxDecimalDigits
    ) {
        override fun onNumberChanged(number: String?) {
            val o = ensureLeadingZero(number ?: "").toDoubleOrNull()

            // A parsed Double is sent as it is, otherwise an empty String, so listeners must
            // accept either type. The Boolean returned by callChangeListener is ignored.
            val s: Any = o ?: ""
            preference.callChangeListener(s)
        }
    }

    /**
     * Clears only when the field currently has a listener; if the field has none, the stored
     * focusChangeListener is left in place.
     */
    fun clearFocusChangeListener() {
        inputEditText?.let {
            if (it.onFocusChangeListener != null) {
                it.onFocusChangeListener = null
                focusChangeListener = null
            }
        }

    }

    /**
     * Detaching the watcher keeps this change from reaching callChangeListener. If no watcher
     * exists yet, the text is not set at all.
     */
    fun setTextSilently(text: String) {
        val editText = editText
        editText?.let {
            textWatcher?.let { watcher ->
                editText.removeTextChangedListener(watcher)
                editText.setText(text)
                editText.addTextChangedListener(watcher)
            }
        }
    }


    fun setDefaultValue(defaultValue: String) {
        this.defaultValue = defaultValue
    }

    /**
     * Writes to the symbol view at once, and onBindViewHolder writes the stored unit again on
     * every bind.
     */
    fun setUnit(unit: String) {
        this.unit = unit

        contentLayout?.let {
            LogUtils.debug(
                "DecimalInputTextWatcher.MortgageInputPreference",
                "我的holder:${System.identityHashCode(it)} : ${contentLayout?.findViewById<TextView>(R.id.symbol)?.text}"
            )
            contentLayout?.findViewById<TextView>(R.id.symbol)?.text =
                this.unit
        }

    }

    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
    }

    fun setMaxValue(maxValue: Double, decimalPlaces: Int) {
        this.maxValue = BigDecimal(maxValue).setScale(0, RoundingMode.HALF_UP)
        this.decimalPlaces = decimalPlaces.toDouble()
    }

    fun setImeOptions(imeOptions: Int) {
        this.imeOptions = imeOptions
        contentLayout?.let {
            it.findViewById<EditText>(R.id.editText)?.imeOptions = imeOptions
        }
    }


    // 设置文本
    fun setText(text: String, editable: Boolean? = true) {
        // A null editable counts as true. The text goes into the field now and is also kept, so
        // loan ratio mode can show it again on bind.
        this.editable = editable ?: true
        this.text = text
        if (contentLayout != null) {
            contentLayout?.findViewById<EditText>(R.id.editText)?.setText(this.text)

        }
    }

    fun setOnEditorActionListener(actionListener: TextView.OnEditorActionListener) {
        // Stored so that bindEditText applies it again after a rebind.
        this.editorActionListener = actionListener
        val editText = inputEditText
        editText?.setOnEditorActionListener(actionListener)

    }

    fun setOnFocusChangeListener(listener: View.OnFocusChangeListener?) {
        // Only the first stored listener is kept until it is cleared. It is put on the field only
        // when the field has no listener, though bindEditText later sets it unconditionally.
        if (focusChangeListener == null) {
            this.focusChangeListener = listener
        }

        if (inputEditText?.onFocusChangeListener == null) {
            inputEditText?.onFocusChangeListener = focusChangeListener
        }

    }


    /**
     * TextView allows the same watcher to be added twice, so calls should be paired with
     * removeWatcher.
     */
    fun addWatcher() {
        val editText = editText
        editText?.let {
            textWatcher?.let { watcher ->
                editText.addTextChangedListener(watcher)
            }
        }
    }

    fun removeWatcher() {
        val editText = editText
        editText?.let {
            textWatcher?.let { watcher ->
                editText.removeTextChangedListener(watcher)
            }
        }
    }

    // 设置模式
    fun setMode(mode: Int) {
        this.mode = mode
    }


    /**
     * Compares contentLayout with whatever the container holds under mortgage_content_layout. Only
     * when they differ does it detach contentLayout from its old parent, empty the container and
     * add it. Detaching must come first, because Android throws IllegalStateException when a view
     * that already has a parent is added again.
     */
    fun attachTo(colorPreferenceContentLayout: ViewGroup?) {
        if (colorPreferenceContentLayout == null)
            return

        val oldContentLayout: View? =
            colorPreferenceContentLayout.findViewById(R.id.mortgage_content_layout)
        if (contentLayout != oldContentLayout) {
            // 从原始容器移走
            val parent = contentLayout?.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(contentLayout)
            }
            // 清空容器
            colorPreferenceContentLayout.removeAllViews()
            // 把内容布局放到容器里
            colorPreferenceContentLayout.addView(
                contentLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }


    fun bindEditText(holder: PreferenceViewHolder) {
        editText = contentLayout?.findViewById(R.id.editText)
        editText?.visibility = View.VISIBLE
        editText?.let { editorText ->
            val parentGroup = editorText.parent as ViewGroup
            // 展开触摸范围
            parentGroup.post {
                // Posting waits until layout has run, so the hit rect holds real bounds; the
                // parent's area is then delegated to the field to enlarge its touch target.
                val outerRect = Rect() // 外部容器的边界

                parentGroup.getHitRect(outerRect)

                val touchDelegate = TouchDelegate(outerRect, editText)

                LogUtils.debug("DecimalInputTextWatcher.MortgageInputPreference", "区域：$outerRect")
                parentGroup.touchDelegate = touchDelegate // 设置触摸委托
            }
            editorText.isFocusable = true
            // The field stays focusable but not clickable; touches reach it through the delegate
            // set up above.
            editorText.isClickable = false
            editorText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // This replaces any filters set earlier on the field.
            editorText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            imeOptions?.let {
                editorText.imeOptions = it
            }

            editorActionListener?.let { editorText.setOnEditorActionListener(it) }
            editorText.setOnFocusChangeListener(focusChangeListener)

            // Removing the previous watcher first keeps repeated binds from leaving older watchers
            // running alongside the new one.
            editorText.removeTextChangedListener(textWatcher)

            // Gets a fixed maximum of 10, plus maxIntegerDigits and maxDecimalDigits, both 2 as
            // declared.
            val watcher = MortgageDecimalWatcher(
                editorText,
                this,
                BigDecimal(10).setScale(0, RoundingMode.HALF_UP),
                maxIntegerDigits,
                maxDecimalDigits
            )
            textWatcher = watcher
            editorText.addTextChangedListener(watcher)
        }

    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The cast requires the root of the preference layout to be a ViewGroup.
        val preferenceContentLayout = holder.itemView as ViewGroup

        // 附加我方容器
        attachTo(preferenceContentLayout)

        val titleTV = contentLayout?.findViewById<TextView>(R.id.title_mo)
        val unitTV = contentLayout?.findViewById<TextView>(R.id.symbol)
        unitTV?.text = unit

        LogUtils.debug(
            "DecimalInputTextWatcher.MortgageInputPreference",
            "我的holder onBind:${System.identityHashCode(holder)} : ${unitTV?.text}"
        )

        val imageView = contentLayout?.findViewById<ImageView>(R.id.img_icon)
        imageView?.visibility = View.GONE

        if (mode == modeLoanRatio || mode == modeBasePoint || mode == modeInterestRate) {
            // The field is bound before the mode step, since those steps work on the editText
            // field that bindEditText sets.
            contentLayout?.findViewById<Space>(R.id.space)?.visibility = View.GONE
            bindEditText(holder)

            if (mode == modeLoanRatio) {
                applyLoanRatioMode(titleTV, unitTV, editText)
            } else if (mode == modeBasePoint) {
                applyBasePointMode(titleTV, editText, unitTV)
            } else if (mode == modeInterestRate) {
                applyInterestRateMode(titleTV, editText)
            }
        } else {
            // Hidden by lookup rather than through editText, because editText may be null or left
            // over from an earlier bind.
            contentLayout?.findViewById<EditText>(R.id.editText)?.visibility = View.GONE
            contentLayout?.findViewById<android.widget.Space>(R.id.space)?.visibility =
                View.VISIBLE

            if (mode == modeTotalAmount) {
                applyTotalAmountMode(titleTV)
            } else if (mode == modeLpr) {
                applyLprMode(titleTV)
            }
        }

    }

    /**
     * Reads the symbol view whenever contentLayout exists, so it reflects that view instead of the
     * stored unit; if the view is missing, toString on the null text gives "null".
     */
    val unitText: String get() {
        contentLayout?.let {
            return it.findViewById<TextView>(R.id.symbol)?.text.toString()
        }

        return this.unit
    }

    fun getModeTotalAmount(): Int {
        return modeTotalAmount
    }

    /**
     * Looks the field up on every call and returns null when contentLayout is null or the id does
     * not resolve to an EditText; this works even in modes where bindEditText never ran.
     */
    val inputEditText: EditText? get() {
        LogUtils.debug(
            "ActivityKeyBoardProxy",
            "mLinearLayoutCompat:${contentLayout != null}"
        )
        LogUtils.debug(
            "ActivityKeyBoardProxy",
            "mLinearLayoutCompat2:${contentLayout?.findViewById<View>(R.id.editText) != null}"
        )
        LogUtils.debug(
            "ActivityKeyBoardProxy",
            "  ${contentLayout?.findViewById<View>(R.id.editText) is EditText}"
        )
        return if (contentLayout != null && contentLayout?.findViewById<View>(R.id.editText) is EditText) {
            contentLayout!!.findViewById<View>(R.id.editText) as EditText
        } else {
            null
        }

    }

    fun getFocusChangeListener(): View.OnFocusChangeListener? {
        return focusChangeListener
    }



    fun getModeLoanRatio(): Int {
        return modeLoanRatio
    }

    companion object

    /**
     * Only LPR mode shows the icon, and clicking it opens the privacy tooltip.
     */
    fun applyLprMode(titleTV: TextView?) {
        titleTV?.setText(R.string.l_p_r)
        val imageView = contentLayout?.findViewById<ImageView>(R.id.img_icon)
        imageView?.visibility = View.VISIBLE
        if (imageView?.visibility == View.VISIBLE) {
            imageView.setOnClickListener { view -> showPrivacyTips(view) }
        }

    }

    fun applyInterestRateMode(
        titleTV: TextView?,
        editText: EditText?
    ) {
        editText?.let {

            // INVISIBLE rather than GONE keeps the field's space, so the row keeps its layout
            // while nothing can be entered.
            it.isEnabled = false
            it.visibility = View.INVISIBLE


        }
        titleTV?.setText(R.string.loan_interest_rate)

    }

    fun applyBasePointMode(
        titleTV: TextView?,
        editText: EditText?,
        unitTV: TextView?
    ) {
        titleTV?.setText(R.string.base_point)
        editText?.setTextColor(
            COUIContextUtil.getAttrColor(
                context,
                R.attr.couiColorLabelPrimary
            )
        )
        // bindEditText has already installed the watcher at this point, so this "0" passes through
        // it.
        editText?.setText("0")

        editable = false
        unitTV?.setTextColor(
            COUIContextUtil.getAttrColor(
                context,
                R.attr.couiColorLabelPrimary
            )
        )

    }

    fun applyLoanRatioMode(
        titleTV: TextView?,
        unitTV: TextView?,
        editText: EditText?
    ) {
        titleTV?.setText(R.string.loan_ratio)

        unitTV?.setTextColor(
            COUIContextUtil.getAttrColor(
                context,
                R.attr.couiColorLabelPrimary
            )
        )
        // Shows the text stored by setText, or assignment while no text has been stored.
        editText?.setText(
            this.text.ifEmpty {
                this.assignment
            }
        )


    }

    fun applyTotalAmountMode(titleTV: TextView?) {
        val tv = contentLayout?.findViewById<TextView>(R.id.symbol)
        tv?.setTextColor(
            COUIContextUtil.getAttrColor(
                context,
                R.attr.couiColorLabelPrimary
            )
        )
        titleTV?.setText(R.string.total_loan_amount)
    }

    /**
     * Anchors a tooltip to the clicked view; the whole policy string is tinted with the secondary
     * label color, and a touch outside dismisses it.
     */
    fun showPrivacyTips(anchorView: View) {
        val coUIToolTips = COUIToolTips(context, 1)
        val colorStateList = ForegroundColorSpan(
            COUIContextUtil.getAttrColor(
                context,
                R.attr.couiColorLabelSecondary
            )
        )
        val spannableString = SpannableString(
            context.getString(R.string.user_privacy_policy_declare_dialog_content)
        )
        spannableString.setSpan(
            colorStateList,
            0,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        coUIToolTips.setContent(spannableString)
        coUIToolTips.setDismissOnTouchOutside(true)
        coUIToolTips.show(anchorView)
    }
}
