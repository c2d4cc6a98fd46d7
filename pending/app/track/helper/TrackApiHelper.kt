/*
 * Normalizes region codes by trimming and upper-casing the input, and falls back to the region
 * stored in RegionStore (region mark first, then user region code) when the input is unusable.
 */
package app.track.helper

import android.util.Log

import app.core.RegionStore

import java.util.Locale

public object TrackApiHelper {

    private var TAG = "Track.TrackApiHelper"


    public fun toRegionCode(regionMark: String): String {
        val temp = regionMark.trim().uppercase(Locale.getDefault())
        // Example: " cn " becomes "CN" and is returned; "C1" or "" fails the pattern, so the
        // stored region is used instead, and that may be empty.
        if (temp.matches(Regex("[A-Z]{2,4}"))) {
            return temp
        }

        return getRegion().trim().uppercase(Locale.getDefault())
    }

    /**
     * 本地：
     * 获取"用户区域"
     * 优先使用RegionMark，
     * 否则使用UserRegionCode(用户区域)
     * 都没设置的话则返回""
     */
    public fun getRegion(): String {
        RegionStore.regionMark().also { if (it.isNotEmpty()) {
            Log.v(TAG, "==== getRegion【$it】 from RegionMark")
            return it
        }}
        RegionStore.userRegionCode().also { if (it.isNotEmpty()) {
            Log.v(TAG, "==== getRegion【$it】 from UserRegionCode")
            return it
        }}
        return ""
    }
}
