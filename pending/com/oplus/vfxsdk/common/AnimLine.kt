package com.oplus.vfxsdk.common

import androidx.annotation.Keep

import fc.LocaleUtils

/**
 * 首尾相连线段及其属性描述
 */
@Keep
data class AnimLine(
    val nodeId: String,//动画来自的rendernode
    val key: String,//动画的绑定的属性
    val name: String,//动画名
    val type: String,//动画类型
    val lastTime: Float,//动画的持续时间
    val animKeys: Array<AnimKey>
){
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var update: LocaleUtils? = null//动画起点被修改时的回调
}
