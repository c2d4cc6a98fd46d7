/*
 * Adapter data observer that only forwards item-range moves to the base implementation and adds no
 * behavior of its own.
 */
package com.android.calculator2.activity.unit.mortgage

import androidx.recyclerview.widget.RecyclerView

class ItemRangeObserver : RecyclerView.AdapterDataObserver() {
    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount)
    }
}
