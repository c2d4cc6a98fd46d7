/*
 * A RecyclerView that scrolls to a preference row chosen by calculator type and menu, and can
 * measure itself at its parent's height while that scroll runs. scrollTo stores a target position
 * and request time, and for 300 ms afterwards onLayout and requestLayout each call
 * applyPendingScroll to put that row at the top. A flag set before each scroll makes the next
 * requestLayout return without passing the request on. Set fragmentType and calculationMethod
 * before scrollTo, because the position is computed during that call.
 */
package com.android.calculator2.ui.prefrence.mortgage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.loan.portfolio.CalculationMethod
import app.menu.MenuType as InterestRateMenu
import app.mortgage.CalculatorType
import java.util.concurrent.atomic.AtomicBoolean

/**
 * RecyclerView 自定义扩展
 * 1、扩展了精准定位的功能
 * 2、滚动期间可按父布局高度测量自身
 */
class COUIRecyclerViewExt : COUIRecyclerView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var scrollPending: AtomicBoolean? = null
    /**
     * Stays NO_POSITION until scrollTo is called, and a position of 0 never opens the scroll
     * window.
     */
    private var scrollPosition: Int = RecyclerView.NO_POSITION
    private var scrollRequestTime: Long = 0L
    private var lastMeasuredHeight = 0
    var fragmentType: CalculatorType = CalculatorType.FUND
    var calculationMethod: CalculationMethod = CalculationMethod.TOTAL_HOUSE_PRICE

    // 记录需要滚动到的位置和请求时间
    fun scrollTo(requestTime: Long, preferenceType: InterestRateMenu) {
        scrollPosition = getPositionForPreference(preferenceType)
        scrollRequestTime = requestTime
        // This stays off until set to true again after this call, so onMeasure measures normally
        // until then.
        heightAffectParent = false
    }

    fun getPositionForPreference(preferenceType: InterestRateMenu): Int {
        // Any other type and menu pair gives base 0, so the result is 2 under TOTAL_HOUSE_PRICE
        // and 0 otherwise.
        val base = when {
            fragmentType == CalculatorType.BUSINESS && preferenceType == InterestRateMenu.MENU_INTEREST_RATE_STANDARD -> 6

            fragmentType == CalculatorType.BUSINESS && preferenceType == InterestRateMenu.MENU_LOAN_INTEREST_RATE -> 7

            fragmentType == CalculatorType.PORTFOLIO && preferenceType == InterestRateMenu.MENU_INTEREST_RATE_STANDARD -> 12

            fragmentType == CalculatorType.PORTFOLIO && preferenceType == InterestRateMenu.MENU_LOAN_INTEREST_RATE -> 13
            else -> 0
        }

        return if (calculationMethod == CalculationMethod.TOTAL_HOUSE_PRICE) {
            // Hard-coded adapter positions, shifted by 2 for TOTAL_HOUSE_PRICE. For example,
            // PORTFOLIO with MENU_LOAN_INTEREST_RATE gives 15, or 13 for other methods.
            base + 2
        } else base
    }

    /**
     * 当前滚动窗口是否处于打开状态
     */
    val isScrollWindowOpen: Boolean
        get() {
            val currentTime = System.currentTimeMillis()
            // Example: a request at 1000 ms checked at 1250 ms gives 250 < 300, so the window is
            // open. At 1300 ms it is closed.
            return currentTime - scrollRequestTime < 300L && scrollPosition > 0
        }

    /**
     * 由 [requestLayout] 和 [onLayout] 调用。
     * 仅在 [isScrollWindowOpen] 时滚动，并标记 scrollPending 以跳过下一次 [requestLayout]
     */
    fun applyPendingScroll() {
        if (layoutManager != null &&
            layoutManager is LinearLayoutManager &&
            scrollPosition >= 0 &&
            isScrollWindowOpen
        ) {
            // Set before scrolling because scrollToPositionWithOffset asks for a layout, and
            // requestLayout uses this flag to drop that request. If requestLayout has not run yet,
            // the flag is null and nothing is marked.
            scrollPending?.set(true)
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scrollPosition, 0)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        applyPendingScroll()
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * heightAffectParent 为 true 且处于滚动窗口内时，按父布局高度与上次测量高度中的较大值测量自身
     * 注意: 调用 [scrollTo] 时 heightAffectParent 会被重置为 false
     */
    var heightAffectParent = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isScrollWindowOpen && parent != null && heightAffectParent) {
            // Example: a last normal height of 800 and a parent of 1000 give exactly 1000. A
            // parent that shrinks to 600 keeps 800.
            val measuredHeight = Math.max(lastMeasuredHeight, (parent as View).height)
            val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // Only normal passes record a height, so a forced size never feeds into the next
            // forced measure.
            lastMeasuredHeight = this.getMeasuredHeight()
        }
    }

    override fun requestLayout() {
        if (scrollPending == null) {
            scrollPending = AtomicBoolean(false)
        }
        //如果刚刚触发了滚动，就跳过本次布局请求
        if (scrollPending != null && !scrollPending!!.get()) {
            applyPendingScroll()
            super.requestLayout()
        } else {
            // Clearing the flag means only one request is dropped for each scroll.
            scrollPending?.set(false)
        }
    }

    companion object
}
