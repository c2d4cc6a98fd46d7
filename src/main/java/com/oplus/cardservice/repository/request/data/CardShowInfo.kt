/*
 * Carries a card's type, ids, source code and optional extra Bundle between processes as a
 * Parcelable. writeToParcel writes the three strings, the int and the Bundle in a fixed order, and
 * the Parcel constructor reads them back in that same order, so both must change together.
 */
package com.oplus.cardservice.repository.request.data

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * 卡片显示所需要的信息
 *
 * @param type 卡片的类型
 * @param businessId 卡片的业务 id
 * @param hostId 卡片的容器 id
 * @param source 卡片的来源
 * @param extra 额外信息
 */
@Keep
data class CardShowInfo(
    val type: String,
    val businessId: String,
    val hostId: String,
    val source: Int,
    val extra: Bundle? = null,
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CardShowInfo> {
        override fun createFromParcel(parcel: Parcel): CardShowInfo {
            return CardShowInfo(parcel)
        }

        override fun newArray(size: Int): Array<CardShowInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A null string read from the parcel becomes an empty string, so every String field stays
     * non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readBundle(CardShowInfo::class.java.classLoader),
    )

    /**
     * 在负一屏展示
     */
    fun isInAssistantScreen(): Boolean {
        return source == 0
    }

    /**
     * 在桌面展示
     */
    fun isInLauncher(): Boolean {
        // Any source other than 0 or 1 makes both this check and isInAssistantScreen false.
        return source == 1
    }

    /**
     * 获取卡片的唯一标识
     */
    fun getWidgetCode(): String {
        // For example, type "a", businessId "b" and hostId "c" give "a&b&c".
        return "$type&$businessId&$hostId"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(businessId)
        parcel.writeString(hostId)
        parcel.writeInt(source)
        parcel.writeBundle(extra)
    }
}
