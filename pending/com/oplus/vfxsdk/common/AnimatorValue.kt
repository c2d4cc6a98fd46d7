package com.oplus.vfxsdk.common

import androidx.annotation.Keep

/**
 * 关键帧动画管理
 */
@Keep
data class AnimatorValue(
    val id: String,
    val name: String,
    val currentTime: Float,
    val animLines: Array<AnimLine>,
)
