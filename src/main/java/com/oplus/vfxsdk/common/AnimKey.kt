package com.oplus.vfxsdk.common

import androidx.annotation.Keep

/**
 * 关键帧动画
 */
@Keep
data class AnimKey(
    val time: Float, //时间戳
    var value: Float,//键值
    val type: String, //差值类型
    val bezier: Array<Float>,  //贝塞尔参数
)
