/*
 * A RecyclerView that reports zero top fading-edge strength, so any enabled fading edge shows only
 * at the bottom.
 */
package com.android.calculator2.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class BottomFadingRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {

    override fun getTopFadingEdgeStrength(): Float {
        // 设置顶部不应用渐变效果
        return 0f
    }
}
