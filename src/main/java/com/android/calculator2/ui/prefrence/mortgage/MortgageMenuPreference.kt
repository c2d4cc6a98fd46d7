/*
 * Shows a menu preference row whose title, symbol text and optional tooltip icon live in one
 * content view, inflated once at construction and moved into whichever item view the list binds.
 * Styled attributes set the starting icon visibility and title. setSymbol and setIconVisible store
 * the new value and update the content view at once. onBindViewHolder reattaches the view,
 * reapplies the stored state and, after layout, limits the title to half the row's width.
 */
package com.android.calculator2.ui.prefrence.mortgage

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.preference.PreferenceViewHolder
import com.coloros.calculator.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.tooltips.COUIToolTips
import ui.res.Styleable

class MortgageMenuPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUIMenuPreference(context, attrs, defStyleAttr) {

    /**
     * When non-empty, this takes priority over the symbol view's text in getSymbol, and it is
     * written back to the view on every bind.
     */
    var symbolText: String = ""
    private var iconVisible: Boolean = true
    /**
     * Null falls back to the loan_interest_rate string at bind, but an empty string is shown as
     * is.
     */
    var titleText: String? = ""
    private var contentLayout: LinearLayoutCompat? = null

    init {
        layoutResource = R.layout.preference_menu_layout
        // Inflated once with no parent, so the same instance moves between item views instead of
        // being inflated again on each bind.
        contentLayout = LayoutInflater.from(context).inflate(R.layout.preference_menu_content_layout, null, false) as? LinearLayoutCompat

        context.obtainStyledAttributes(
            attrs,
            Styleable.MortgageMenuPreference, defStyleAttr, 0
        ).apply {
            // Indexes 0 and 1 follow the order of the Styleable.MortgageMenuPreference array, and
            // the icon is visible by default.
            iconVisible = getBoolean(0, true)
            titleText = getString(1)
            recycle()
        }
    }

    /**
     * 把当前 contentLayout 挂到宿主 container 里
     */
    private fun attachContentLayout(parent: ViewGroup) {
        val current = parent.findViewById<View>(R.id.mortgage_menu_content_layout)
        // This is an identity check, so nothing moves when the container already holds this
        // instance. Otherwise the view is first detached from its previous parent, because adding
        // a view that still has a parent throws.
        if (contentLayout !== current) {
            contentLayout?.let {
                (it.parent as ViewGroup?)?.removeView(contentLayout)
            }
            // Clears whatever the item layout put in the container, so only the content layout is
            // left.
            parent.removeAllViews()
            parent.addView(
                contentLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    fun getSymbol(): String? {
        // The stored value wins, and the view is read only when nothing is stored. Null is
        // returned when the content layout was not inflated.
        return if (symbolText.length > 0) symbolText
        else {
            contentLayout?.let {
                val textView = it.findViewById<TextView>(R.id.symbol)
                textView?.text.toString()
            }
        }
    }

    fun setupIcon() {
        val layout = contentLayout ?: return
        val img = layout.findViewById<ImageView>(R.id.img_icon) ?: return
        img.visibility = if (iconVisible) View.VISIBLE else View.GONE

        if (img.visibility == View.VISIBLE) {
            img.setOnClickListener { view ->
                showTooltip(view)
            }
        }
    }

    fun setIconVisible(visible: Boolean) {
        iconVisible = visible
        val layout = contentLayout ?: return
        val img = layout.findViewById<ImageView>(R.id.img_icon) ?: return
        // Uses INVISIBLE, which keeps the icon's space, whereas the bind path hides it with GONE.
        if (visible)
            img.visibility = View.VISIBLE
        else
            img.visibility = View.INVISIBLE
    }

    fun setSymbol(symbol: String) {
        symbolText = symbol
        val layout = contentLayout ?: return
        val symbolView = layout.findViewById<TextView>(R.id.symbol) ?: return
        symbolView.text = symbolText
    }

    private fun showTooltip(view: View) {
        val tooltip = COUIToolTips(
            context,
            1
        )
        val label = SpannableString(context.getString(R.string.l_p_r_market))
        val span = ForegroundColorSpan(
            COUIContextUtil.getAttrColor(
                context,
                R.attr.couiColorLabelSecondary
            )
        )
        // Colors the whole label with the theme's secondary label color.
        label.setSpan(span, 0, label.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tooltip.setContent(label)
        tooltip.setDismissOnTouchOutside(true)
        tooltip.show(view)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.itemView.also { root ->
            root as ViewGroup

            //1、把带 id 的 contentLayout 挂上去
            attachContentLayout(root)

            //2、所有查找都从 contentLayout 做
            val outer = contentLayout ?: return
            val title = outer.findViewById<TextView>(R.id.title_mo)
            val symbol = outer.findViewById<TextView>(R.id.symbol)
            val img = outer.findViewById<ImageView>(R.id.img_icon)
            val linearLayoutCompat = outer.findViewById<LinearLayoutCompat>(R.id.mortgage_menu_content_layout)

            //3、设置值
            symbol?.text = symbolText
            // Reset to GONE first so a hidden icon stays hidden, and setupIcon then shows it and
            // wires the click only when iconVisible.
            img?.visibility = View.GONE
            if (iconVisible) setupIcon()

            title?.text = titleText ?: context?.getString(R.string.loan_interest_rate)

            // 4. 标题宽度不超过容器的一半
            linearLayoutCompat?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed on the first call, so the clamp runs once per bind rather than on
                    // every later layout pass.
                    linearLayoutCompat.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val halfWidth = linearLayoutCompat.width / 2
                    if (title != null) {
                        // For example, a 600 px row gives halfWidth 300, so a 420 px title is
                        // narrowed to 300 px while a 250 px title is left alone.
                        if (title.width > halfWidth) {
                            val lp = title.layoutParams
                            lp.width = halfWidth
                            title.layoutParams = lp
                        }
                    }
                }
            })
        }
    }
}
