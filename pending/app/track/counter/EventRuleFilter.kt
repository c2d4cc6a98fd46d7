/*
 * Decides whether a tracking event may be recorded by matching it against a whitelist of event
 * rules, checking its track type, copying the rule's upload settings onto the bean and sampling it
 * by a per-device index. checkEventStatus routes through filterBySampleInterval, which first calls
 * filterEvent (whitelist, track type, applyRule) and then tests the sampling intervals that
 * applyRule just wrote. Rules come from the app's config manager, keyed by group and id joined
 * with an underscore. isRealtimeEvent reads the same map only to report whether a rule asks for
 * realtime upload.
 */
package app.track.counter

import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

import app.core.DeviceInfo
import app.core.SampleIndexHelper
import app.core.TrackTypeConfig
import app.core.logd
import app.core.loge
import app.core.logger
import app.core.logi
import app.network.NetType
import app.network.UploadType
import app.track.helper.AppTrackStore

object EventRuleFilter {

    /**
     * Returns 0 for a null bean or when no rules exist, and -1 when the event is rejected. It
     * returns 1 when the event passed and the bean now carries its rule's settings.
     */
    fun checkEventStatus(appId: Long, trackBean: TrackBean?): Int {
        return trackBean?.let {
            //限制了eventid不能为空
            if (it.event_group.isEmpty() || it.event_id.isEmpty()) {
                return -1
            }
            val ruleMap = AppTrackStore.getInstance(appId).getConfigManager().getEventRuleMap()
            //没有白名单规则会全部通过
            if (ruleMap.isEmpty()) return 0
            //白名单上的事件根据采样率判断是否丢弃
            return if (filterBySampleInterval(it, appId) == null) -1 else 1
        } ?: 0
    }

    fun isRealtimeEvent(appId: Long, eventGroup: String, eventId: String): Boolean {
        return if (appId > 0L && !eventGroup.isBlank() && !eventId.isBlank()
        ) {
            val ruleMap = AppTrackStore.getInstance(appId).getConfigManager().getEventRuleMap()
            // An event without a rule entry gives false, since a null uploadType never equals the
            // realtime value.
            !ruleMap.isNullOrEmpty() && (ruleMap[(eventGroup + "_" + eventId)]
                    as EventRuleEntity?)?.uploadType == UploadType.REALTIME.value
        } else false
    }

    //采样上报
    fun filterBySampleInterval(trackBean: TrackBean, appId: Long): TrackBean? {
        val ruleMap = AppTrackStore.getInstance(appId).getConfigManager().getEventRuleMap()
        val newTracker = filterEvent(appId, trackBean, ruleMap)
        // Bounds are tested only when a bean survives with intervals set. A blank value or the
        // literal "[0-100000]" passes without computing the device's sample index.
        return if (newTracker == null || newTracker.event_sample_intervals.isBlank() || newTracker.event_sample_intervals == "[0-100000]") {
            newTracker
        } else if (!isInSampleIntervals(
                SampleIndexHelper.getSampleIndex(DeviceInfo.getSampleKey().toString()),
                newTracker.event_sample_intervals
            )
        ) {
            logi(
                logger(), "TrackRecord",
                "appId=[$appId], result=[success:false, msg:\"event is not on the sample intervals\"], data=[$trackBean]"
            )
            null
        } else {
            newTracker
        }
    }

    fun filterEvent(appId: Long, trackBean: TrackBean, filterMap: Map<*, *>): TrackBean? {
        //配置为空，默认全部允许过
        if (filterMap.isEmpty()) return trackBean
        val cacheEventEntity =
            (filterMap[(trackBean.event_group + "_" + trackBean.event_id)] as EventRuleEntity?)
                ?: run {
                    logi(
                        logger(),
                        "TrackRecord",
                        "appId=[$appId], result=[success:false, msg:\"event is not on the whitelist\"], data=[$trackBean]"
                    )
                    return null
                }
        return if (cacheEventEntity.trackType == 4 || cacheEventEntity.trackType == 2) {
            //trackType为2或4时，需在已开启的trackType列表中才可上报
            TrackTypeConfig.checkInit()
            val trackTypeList = TrackTypeConfig.parseTrackTypes(TrackTypeConfig.getTrackTypeFlags())
            if (trackTypeList.isEmpty()) {
                logd(
                    logger(),
                    "DataFilterList",
                    "appId=[$appId] EventFilter: filterEventInternal() trackTypeList is empty,can not upload"
                )
                null
            } else if (trackTypeList.contains(cacheEventEntity.trackType)) {
                applyRule(trackBean, cacheEventEntity)
                trackBean
            } else {
                logi(
                    logger(), "TrackRecord",
                    "appId=[$appId], result=[success:false, msg:\"event is disabled by setTrackTypeEnable\"], data=[$trackBean]"
                )
                null
            }
        } else {
            applyRule(trackBean, cacheEventEntity)
            trackBean
        }
    }

    //采样序号落在任一采样区间内，说明符合采样上报条件，否则不用上传
    fun isInSampleIntervals(sampleIndex: Int, sampleIntervals: String): Boolean {
        try {
            val intervalList = sampleIntervals.split(",")
            // More than ten intervals are refused as a whole, returning false.
            if (intervalList.size <= 10) {
                for (interval in intervalList) {
                    // Each interval loses its first and last character, so "[250-400]" gives 250
                    // and 400. A piece without a dash or with non-numbers throws and yields false.
                    val intervalValue = interval.substring(1, interval.length - 1)
                    val intervalNode = intervalValue.split("-")
                    var firstNum = intervalNode[0].toInt()
                    var lastNum = intervalNode[1].toInt()
                    // Swaps so firstNum holds the larger bound, which lets reversed input like
                    // "[400-250]" work. The test below is inclusive at both ends, so index 300
                    // matches "[0-200],[250-400]" on the second interval.
                    if (firstNum <= lastNum) {
                        val temp = firstNum
                        firstNum = lastNum
                        lastNum = temp
                    }
                    if (lastNum <= sampleIndex && sampleIndex <= firstNum) {
                        return true
                    }
                }
            } else {
                loge(logger(), "TrackExt", "sample interval more than 10")
            }
        } catch (e: Exception) {
            loge(logger(), "TrackExt", "sampleIntervals exception:$e")
            return false
        }
        return false
    }

    fun applyRule(bean: TrackBean, ruleConfig: EventRuleEntity) {
        bean.head_switch = ruleConfig.headSwitch
        bean.track_type = ruleConfig.trackType
        bean.upload_type = ruleConfig.uploadType
        bean.data_type = ruleConfig.dataType
        bean.event_cache_status = 1
        bean.event_sample_intervals = ruleConfig.samplingIntervals
        // Net type is set only for non-realtime uploads. "WIFI" restricts sending to wifi, and any
        // other value, including null, allows all networks. Realtime events keep their existing
        // event_net_type.
        if (ruleConfig.uploadType != UploadType.REALTIME.value) {
            bean.event_net_type =
                when (ruleConfig.acceptNetType) {
                    "WIFI" -> NetType.NET_TYPE_WIFI
                    else -> NetType.NET_TYPE_ALL_NET
                }
        }
    }
}
