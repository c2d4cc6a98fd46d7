/*
 * A RecyclerView adapter that shows a summary block at position 0 and one row per annual repayment
 * entry after it. The summary values come from the result passed to updateResult, and the rows
 * come from items, shifted by one position. All binding goes through the payload overload of
 * onBindViewHolder. A single String payload, sent by expandItem, takes a partial rebind path.
 * Apart from expandItem, nothing here calls notify, so the caller must set items or result and
 * then notify.
 */
package app.mortgage.checklist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calculator.util.CalculatorUtils
import app.format.formatRounded
import app.loan.portfolio.AnnualRepaymentDetails
import app.loan.portfolio.CalculateType
import app.loan.portfolio.MortgageResult
import app.calculator.util.DensityUtils
import com.android.calculator2.ui.widget.ColorDisplay
import com.coloros.calculator.R

class MortgageChecklistAdapter(
    private val context: Context,
    private val repaymentType: CalculateType?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private var result: MortgageResult? = null
    var items: List<AnnualRepaymentDetails>? = null
    /**
     * Captured when the summary view is inflated; until then updateTotalPadding has nothing to
     * pad.
     */
    var totalLayout: RelativeLayout? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_SUMMARY) {
            val view = inflater.inflate(
                R.layout.fragment_mortgage_checklist,
                parent,
                false
            )

            totalLayout = view.findViewById(R.id.cl_total)
            // Padding is applied at creation so the first layout already fits the current screen
            // state.
            updateTotalPadding()
            CalculatorUtils.applyRoundCorner(totalLayout, R.dimen.dimens_12dp, R.dimen.dimens_12dp, 0.99f)

            view.findViewById<TextView>(R.id.tv_monthly_repayment_required_title)?.let {
                // Equal principal-and-interest loans get the fixed monthly title; any other type,
                // including null, gets the first-month title. The yuan unit string fills the
                // placeholder.
                it.text = String.format(
                    context.getString(
                        if (repaymentType == CalculateType.EQUAL_PRINCIPAL_AND_INTEREST)
                            R.string.monthly_repayment_required
                        else
                            R.string.repayment_required_in_the_first_month
                    ),
                    context.getString(R.string.yuan)
                )
            }
            // Each of the three total titles is filled with the ten-thousand unit string.
            view.findViewById<TextView>(R.id.tv_title_1)?.let {
                it.text = String.format(
                    context.getString(R.string.total_repayment_amount),
                    context.getString(R.string.ten_thousand)
                )
            }
            view.findViewById<TextView>(R.id.tv_title_2)?.let {
                it.text = String.format(
                    context.getString(R.string.total_interest_amount),
                    context.getString(R.string.ten_thousand)
                )
            }
            view.findViewById<TextView>(R.id.tv_title_3)?.let {
                it.text = String.format(
                    context.getString(R.string.total_loans),
                    context.getString(R.string.ten_thousand)
                )
            }

            SummaryViewHolder(view)
        } else {
            RepaymentViewHolder(inflater.inflate(R.layout.adapter_mortgage_checklist, parent, false))
        }
    }

    /**
     * Left empty because RecyclerView calls the payload overload below, with an empty list on full
     * binds, and that overload does all the work.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        when (holder) {
            is SummaryViewHolder -> holder.bind(this)
            is RepaymentViewHolder -> {
                // Only a lone String payload counts as partial. An empty list or merged payloads
                // fall through to a full bind.
                if (payloads.size == 1 && payloads[0] is String) {
                    // Position 0 is the summary, so position 3 maps to items[2]. When items is
                    // null, null is passed on.
                    val item = items?.get(position - 1)
                    holder.bindPayload(item, payloads[0] as String)
                } else {
                    val item = items?.get(position - 1)

                    // The row gets expandItem so it can ask for its own partial rebind by adapter
                    // position.
                    holder.bind(item, ::expandItem)
                }
            }
        }
    }

    private fun expandItem(position: Int) {
        // The String payload sends the rebind through the bindPayload path instead of a full bind.
        notifyItemChanged(position, PAYLOAD_EXPAND)
    }

    override fun getItemCount(): Int {
        // The summary row is always counted: null or empty items give 1, and five items give 6.
        return if (items.isNullOrEmpty()) 1 else 1 + (items?.size ?: 0)
    }

    /**
     * Ids equal positions, so a row's id changes whenever rows shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_SUMMARY else TYPE_REPAYMENT_ITEM
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is RepaymentViewHolder) {
            // Running row animations are stopped so a reused view does not carry them over.
            holder.cancelAnimations()
        }
    }

    /**
     * No notify is sent here; position 0 must be refreshed by the caller to show the new values.
     */
    fun updateResult(result: MortgageResult) {
        this.result = result
    }

    class SummaryViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val monthlyRepaymentText: TextView = view.requireViewById(R.id.tv_monthly_repayment_required)
        private val content1: TextView = view.requireViewById(R.id.tv_content_1)
        private val content2: TextView = view.requireViewById(R.id.tv_content_2)
        private val content3: TextView = view.requireViewById(R.id.tv_content_3)

        fun bind(adapter: MortgageChecklistAdapter) {
            // With no result yet, the texts are left as inflated.
            adapter.result?.let {
                monthlyRepaymentText.text = ColorDisplay.formatWithGrouping(formatRounded(it.monthlyRepayment))
                content1.text = ColorDisplay.formatWithGrouping(formatRounded(it.totalRepayment))
                content2.text = ColorDisplay.formatWithGrouping(formatRounded(it.totalInterest))
                content3.text = ColorDisplay.formatWithGrouping(formatRounded(it.totalLoanAmount))
            }
        }
    }

    companion object {
        private const val TYPE_SUMMARY = 1
        private const val TYPE_REPAYMENT_ITEM = 0
        private const val PAYLOAD_EXPAND = "EXPEND_PAYLOAD"
    }

    // Vertical padding of the summary block depends on the current screen layout.
    fun updateTotalPadding() {
        // An unfolded state (-1) on a screen at least 600 dp wide gives 32 dp, or 40 dp in
        // landscape on large widths. Everything else, such as a phone, gives 24 dp.
        val dimenValue = if (CalculatorUtils.getFlexibleState(context) == -1 && CalculatorUtils.isScreenWidth600Dp(context)) {
            if (CalculatorUtils.isLandscapeRotation(context) && CalculatorUtils.isLargeScreenWidth(context)) 40f
            else 32f
        } else {
            24f
        }
        val paddingPx = DensityUtils.dpToPx(dimenValue, context.resources)
        totalLayout?.setPadding(0,paddingPx,0,paddingPx)
    }

    // Resets the expanded state of every monthly detail row.
    fun resetDetails() {
        // Entries whose detail list is null or empty are skipped. Rows are not notified, so the
        // caller must rebind them.
        items?.forEach {
            if (!it.monthlyRepaymentDetails.isNullOrEmpty()) {
                it.monthlyRepaymentDetails?.forEach {
                    it.yearNumber = 1
                    it.otherColumnWidths = ArrayList()
                    it.monthSpan = 1
                }
            }
        }
    }
}
