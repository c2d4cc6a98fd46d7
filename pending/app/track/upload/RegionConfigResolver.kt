/*
 * Maps a track data type to its upload region, either from the local RegionConfig defaults or from
 * a given RemoteConfigManager; only BIZ and TECH are recognised.
 */
package app.track.upload

import app.network.TrackDataType
import app.remoteconfig.RegionConfig
import app.remoteconfig.RemoteConfigManager

/**
 * 按数据类型解析上报区域
 */
internal object RegionConfigResolver {
    /** 获取本地默认的区域 */
    fun getDefaultRegion(dataType: Int) : String =
        when (dataType) {
            // Any data type other than BIZ or TECH falls to the else branch and yields an empty
            // string.
            TrackDataType.BIZ.value -> RegionConfig.bizRegion()
            TrackDataType.TECH.value -> RegionConfig.techRegion()
            else -> ""
        }

    /** 获取远程配置的区域 */
    fun getRemoteRegion(dataType: Int, remoteConfigManager: RemoteConfigManager) : String =
        when (dataType) {
            TrackDataType.BIZ.value -> remoteConfigManager.bizRegion()
            TrackDataType.TECH.value -> remoteConfigManager.techRegion()
            else -> ""
        }

}
