/*
 * A menu preference that remembers the view holder it was last bound to, so other code can reach
 * that row's view through itemView.
 */
package com.android.calculator2.ui.prefrence.mortgage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIMenuPreference

class CalculationMethodMenuPreference : COUIMenuPreference {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        attrs: AttributeSet?, defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    private var boundHolder: PreferenceViewHolder? = null
    /**
     * Null until the first bind. After a rebind, it returns the newest holder's view.
     */
    val itemView: View?
        get() = boundHolder?.itemView

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Stored only after super has finished binding the holder.
        boundHolder = holder
    }

    companion object
}
