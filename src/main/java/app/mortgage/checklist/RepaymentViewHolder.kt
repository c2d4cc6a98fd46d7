/*
 * Binds one year's repayment summary into a list row and animates the row's nested monthly table
 * open or shut. bind and bindPayload both cancel running animators first, fill in the text and
 * table data, then let applyExpandedState set the arrow, height, alpha and visibility from the
 * item's isInterestOnly flag. A click hands the adapter position to a callback, and a later
 * EXPEND_PAYLOAD bind posts toggleItem, which calls collapse to grow the table or expand to shrink
 * it. The item holds the shared state: periodCount is the height passed to setHeight, and
 * isFinished stays true while an animator runs.
 */
package app.mortgage.checklist

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calculator.util.CalculatorUtils
import app.format.formatRounded
import app.loan.portfolio.AnnualRepaymentDetails
import com.android.calculator2.ui.widget.ColorDisplay
import com.android.calculator2.ui.widget.checkListdetail.TableFrameLayout
import com.coloros.calculator.R
import com.garberex.appcompat.rotateview.COUIRotateView
import functions.UnaryFunction

class RepaymentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    // region 基础 UI 属性
    val rootView: View = view

    private val titleText1: TextView = view.requireViewById(R.id.tv_title_1)
    private val contentText1: TextView = view.requireViewById(R.id.tv_content_1)
    private val titleText2: TextView = view.requireViewById(R.id.tv_title_2)
    private val contentText2: TextView = view.requireViewById(R.id.tv_content_2)

    // 子列表
    private val childTable: TableFrameLayout = view.requireViewById(R.id.tab_child)

    private val arrowView: COUIRotateView = view.requireViewById(R.id.coui_rv_arrow)
    // endregion
    // region 状态管理 (Status Management)

    private var lastClickTime: Long = 0L

    /**
     * One animator of each direction is kept so that cancelAnimations and the opposite direction
     * can stop it before starting another.
     */
    private var expandAnimator: ValueAnimator? = null
    private var collapseAnimator: ValueAnimator? = null

    // endregion
    init {
        // Runs once per holder at creation, not on every bind, so the corner rounding of cl_total
        // is applied only one time.
        CalculatorUtils.applyRoundCorner(
            view.findViewById(R.id.cl_total),
            R.dimen.dimens_12dp, R.dimen.dimens_12dp, 0.99f
        )
    }
    // region 绑定逻辑 (Binding)

    /**
     * 完整绑定数据
     */
    fun bind(item: AnnualRepaymentDetails?, toggleCallback: UnaryFunction<Int, Unit>) {
        // 1. 取消正在进行的动画
        cancelAnimations()

        // 2. 设置文本数据
        bindAmounts(item)

        // 3. 应用展开/收起状态
        applyExpandedState(item)

        // 4. 点击事件
        rootView.setOnClickListener { handleClick(holder = this, toggleCallback = toggleCallback) }
    }


    /**
     * A null item leaves the row's previous text in place. Non-empty monthly details go to the
     * child table keyed by this row's adapter position; with no details, periodCount is forced to
     * 1 so the table stays at its minimum height.
     */
    fun bindAmounts(item: AnnualRepaymentDetails?) {
        if (item != null) {
            titleText1.text = String.format(
                itemView.context.getString(R.string.repayment_this_year_in), item.currentYear?.toString()
            )
            contentText1.text = ColorDisplay.formatWithGrouping(formatRounded(item.totalRepayments))
            titleText2.text = String.format(
                itemView.context.getString(R.string.interest_for_the_current_year), item.currentYear?.toString()
            )
            contentText2.text = ColorDisplay.formatWithGrouping(formatRounded(item.totalInterest))
            val details = item.monthlyRepaymentDetails
            if (!details.isNullOrEmpty()) {
                childTable.setData(bindingAdapterPosition, details)
            } else {
                item.periodCount = 1
            }
        }
    }

    /**
     * Payload 更新：仅更新状态，必要时补加载子列表数据
     */
    fun bindPayload(item: AnnualRepaymentDetails?, payloadString: String) {
        // 1. 取消上一次未跑完的动画
        cancelAnimations()

        // The first monthly row's otherColumnWidths is read as a sign that the table data was
        // loaded; a null or empty value anywhere in this chain triggers the reload below.
        val details = item?.monthlyRepaymentDetails
        val firstRow = details?.firstOrNull()
        val otherColumnWidths = firstRow?.otherColumnWidths
        // 2. 防护性检查：如果数据没加载上，执行一次静默加载
        if (item != null && (details == null || firstRow == null || otherColumnWidths == null || otherColumnWidths.isEmpty())) {
            // setData runs only when details is non-empty, i.e. the first row exists but its
            // otherColumnWidths are null or empty.
            val detailsToLoad = item.monthlyRepaymentDetails
            if (!detailsToLoad.isNullOrEmpty()) {
                childTable.setData(bindingAdapterPosition, detailsToLoad)
            }
        }

        // State is applied before the toggle so the animation starts from the height and
        // visibility that the item currently records.
        applyExpandedState(item)
        if ("EXPEND_PAYLOAD" == payloadString) {
            // 3. 通过 post 延后切换展开状态
            if (item != null) {
                // Posting defers the toggle until after this bind returns on the UI thread, so the
                // animator starts from the state just applied.
                childTable.post { toggleItem(item, holder = this) }
            }
        }
    }


    /**
     * 应用展开/收起状态，不负责动画
     */
    fun applyExpandedState(item: AnnualRepaymentDetails?) {
        // A cancelled animation can leave alpha partway, for example 0.4, so alpha is reset to 1
        // on every call; INVISIBLE then hides the table while keeping its layout slot.
        if (item != null) {
            // 1. 更新箭头状态
            arrowView.setExpanded(item.isInterestOnly)

            // 2. 计算状态
            // 如果是展开状态，显示 monthCount；如果是收起状态，显示 1
            item.periodCount = if (item.isInterestOnly) item.monthCount else 1

            // 3. 应用 UI 状态
            if (childTable.layoutParams.height != item.periodCount) {
                // setHeight is skipped when the layout height already equals periodCount, for
                // example a shut row already at 1.
                childTable.setHeight(item.periodCount)
            }

            // 强制重置透明度
            childTable.alpha = 1.0f
            // 设置可见性
            childTable.visibility = if (item.isInterestOnly) View.VISIBLE else View.INVISIBLE
        }
    }

    fun updateHeight(item: AnnualRepaymentDetails) {
        childTable.setHeight(item.periodCount)
    }

    // endregion
    // region 动画逻辑 (Animations)

    fun cancelAnimations() {
        // Cancelling a started ValueAnimator also calls its onAnimationEnd, so an animation cut
        // short still runs finishCollapse and clears isFinished before the caller re-applies
        // state.
        expandAnimator?.cancel()
        collapseAnimator?.cancel()
        arrowView.animate().cancel()
    }

    /**
     * Shrinks the table from monthCount to 1 while fading it out, then records isInterestOnly as
     * false. It returns early while another animation holds isFinished, or when periodCount is
     * already 1.
     */
    fun expand(item: AnnualRepaymentDetails) {
        // 动画进行中或高度已为 1 时不执行
        if (item.isFinished || item.periodCount == 1) return

        // Set before start so that repeat calls during the 300 ms run are ignored until
        // finishCollapse clears the flag.
        item.isFinished = true
        expandAnimator?.cancel()

        // 播放收起动画 (View 1 -> 0)
        collapseAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(300L).apply {
            addUpdateListener { onCollapseUpdate(this@RepaymentViewHolder, item, it) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    item.isInterestOnly = false
                    finishCollapse(item) // 动画结束，校准状态
                }
            })
            start()
        }
    }

    /**
     * Grows the table from 1 to monthCount while fading it in, then records isInterestOnly as
     * true; unlike expand, it has no periodCount guard.
     */
    fun collapse(item: AnnualRepaymentDetails) {
        // 动画进行中时不执行
        if (item.isFinished) return

        item.isFinished = true
        collapseAnimator?.cancel()

        // 播放展开动画 (View 0 -> 1)
        expandAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300L).apply {
            addUpdateListener { onExpandUpdate(this@RepaymentViewHolder, item, it) }
            addListener(object : AnimatorListenerAdapter() {
                // The height starts at 1 and the table is made visible first, because a shut table
                // is INVISIBLE and would otherwise animate unseen.
                override fun onAnimationStart(animation: Animator) {
                    // 动画开始时，高度重置为 1 并显示子列表
                    item.periodCount = 1
                    childTable.visibility = View.VISIBLE
                    updateHeight(item)
                }

                override fun onAnimationEnd(animation: Animator) {
                    item.isInterestOnly = true
                    finishCollapse(item) // 动画结束，处理收尾
                }
            })
            start()
        }
    }

    // 动画结束后的清理
    private fun finishCollapse(item: AnnualRepaymentDetails) {
        // Shared end step for both animators: it clears the busy flag and re-syncs visibility,
        // arrow and height from the item's final values, which corrects any rounding left by the
        // last frame.
        item.isFinished = false
        // 恢复状态
        childTable.visibility = if (item.isInterestOnly) View.VISIBLE else View.INVISIBLE
        arrowView.setExpanded(item.isInterestOnly)
        childTable.setHeight(item.periodCount)
    }

    /**
     * Exposes the nested table to code outside the holder.
     */
    fun getChildTable(): TableFrameLayout {
        return childTable
    }


    // endregion

    companion object {
        // region 点击处理 (Click Handling)

        private fun handleClick(holder: RepaymentViewHolder, toggleCallback: UnaryFunction<Int, Unit>) {
            // 1. 防抖逻辑
            if ((System.currentTimeMillis() - holder.lastClickTime) < 50L) {
                return
            }
            // Only accepted clicks update the time: after a click at 1000 ms, one at 1030 ms is
            // dropped and one at 1060 ms passes.
            holder.lastClickTime = System.currentTimeMillis()
            // 2. 将当前位置交给回调
            val pos = holder.bindingAdapterPosition
            // NO_POSITION means the row has no current adapter position, so the callback is
            // skipped rather than given a stale index.
            if (pos != RecyclerView.NO_POSITION) {
                toggleCallback.invoke(pos)
            }
        }

        // 切换展开/收起状态
        private fun toggleItem(item: AnnualRepaymentDetails, holder: RepaymentViewHolder) {
            // isInterestOnly false means the table is shut, so collapse is called to grow it; true
            // calls expand to shrink it.
            if (!item.isInterestOnly) {
                holder.collapse(item)
            } else {
                holder.expand(item)
            }
        }

        // endregion

        // region 动画回调 (Animation Listeners)

        // 展开 -> 收起 的更新回调
        private fun onCollapseUpdate(
            holder: RepaymentViewHolder,
            item: AnnualRepaymentDetails,
            animation: ValueAnimator
        ) {
            val progress = animation.animatedFraction
            // 透明度: 1.0 -> 0.0
            holder.childTable.alpha = 1f - progress
            // 高度动画: monthCount -> 1
            val leftHeight: Float = item.monthCount * (1f - progress)
            // With monthCount 12, progress 0.5 gives 6, and progress 0.95 gives 0.6, which is
            // raised to 1, so the height never drops below 1.
            item.periodCount = leftHeight.coerceAtLeast(1f).toInt()
            holder.updateHeight(item)
        }

        // 收起 -> 展开 的更新回调
        private fun onExpandUpdate(
            holder: RepaymentViewHolder,
            item: AnnualRepaymentDetails,
            animation: ValueAnimator
        ) {
            val progress = animation.animatedFraction
            // 透明度: 0.0 -> 1.0
            holder.childTable.alpha = progress
            // 高度动画: 1 -> monthCount
            val currentHeight: Float = item.monthCount * progress
            // With monthCount 12, progress 0.25 gives 3 and progress 0.05 gives 0.6, which is kept
            // at 1; toInt truncates, so 12 is reached only at progress 1.
            item.periodCount = currentHeight.coerceAtLeast(1f).toInt()
            holder.updateHeight(item)
        }

        // endregion
    }
}
