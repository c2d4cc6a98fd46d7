/*
 * Drops or trims tracking events according to a per-event blacklist held in the app's config
 * manager. applyBlackList fetches the cached map for the appId and passes it to filterByBlackList,
 * which looks up the event's entry and asks checkBlackList for a verdict. That verdict either
 * rejects the whole event or strips listed keys from the bean's event_info JSON in place through
 * removeBlackFields. Callers must use the returned bean, where null means the event is dropped.
 */
package app.track.counter

import android.text.TextUtils

import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity

import app.core.DeviceInfo
import app.core.logd
import app.core.loge
import app.core.logger
import app.core.stackMessage
import app.track.helper.AppTrackStore

import org.json.JSONException
import org.json.JSONObject

object BlackListFilter {

    fun applyBlackList(trackBean: TrackBean, appId: Long): TrackBean? {
        val cacheEventRuleMap =
            AppTrackStore.getInstance(appId).getConfigManager().getEventBlackMap()
        return filterByBlackList(appId, trackBean, cacheEventRuleMap)
    }

    fun filterByBlackList(
        appId: Long,
        trackBean: TrackBean,
        filterMap: Map<*, *>
    ): TrackBean? {
        // Keys join group and id with an underscore, so group "page" and id "open" look up
        // "page_open". Events without an entry pass unchanged.
        val entity = (filterMap[(trackBean.event_group + "_" + trackBean.event_id)]
                as EventBlackEntity?)
        return if (entity == null) {
            trackBean
        } else if (checkBlackList(appId, entity, DeviceInfo.getOperation(), trackBean)) {
            logd(
                logger(),
                "DataFilterBlackList",
                "appId=[$appId] EventFilter: blackList is open , [eventType=${trackBean.event_group}]_[eventId=${trackBean.event_id}] is in the whiteList range,can't upload"
            )
            null
        } else {
            trackBean
        }
    }

    /**
     * Returns true only when the event matches and no field keys are listed. When keys are listed
     * it strips them and returns false. A missing, empty or "[]" operation list matches every
     * device; otherwise the operation must be non-empty and found by a substring test on the list
     * text.
     */
    fun checkBlackList(
        appId: Long,
        entity: EventBlackEntity,
        operation: String,
        bean: TrackBean
    ): Boolean {
        try {
            val blackKey = entity.blackKey.trim()
            val isBlackKeyEmpty =
                blackKey.isEmpty() == true || TextUtils.equals(blackKey, "[]")
            if (entity.operationBlackList == null || entity.operationBlackList.isEmpty() == true || TextUtils.equals(
                    entity.operationBlackList.trim(), "[]"
                )
            ) {
                if (!isBlackKeyEmpty) {
                    removeBlackFields(blackKey, bean)
                    return false
                } else {
                    return true
                }
            } else {
                logd(
                    logger(),
                    "DataFilterBlackList",
                    "appId=[$appId] EventFilter: is contains operation = [${entity.operationBlackList.contains(operation)}]"
                )
                return if (operation.isNotEmpty()
                    && entity.operationBlackList.contains(operation)
                ) {
                    if (!isBlackKeyEmpty) {
                        removeBlackFields(blackKey, bean)
                        false
                    } else {
                        true
                    }
                } else {
                    false
                }
            }
        } catch (e: JSONException) {
            loge(
                logger(),
                "DataFilterBlackList",
                "appId=[$appId] EventFilter: generate cacheEventRuleMap error=[${e.stackMessage()}]"
            )
        }
        return false
    }

    fun removeBlackFields(blackKey: String, bean: TrackBean) {
        var temp = blackKey
        // Brackets are cut only when both ends have them, so "[a,b]" becomes "a,b".
        if (TextUtils.equals("[", temp[0].toString()) && TextUtils.equals(
                "]",
                temp[temp.length - 1].toString()
            )
        ) {
            temp = temp.trim().substring(1, temp.length - 1)
        }
        if (temp.isEmpty()) return
        // Names are not trimmed, so in "a, b" the second name is " b".
        val blackKeyList = temp.split(",")
        for (blackField in blackKeyList) {
            try {
                // event_info is reparsed for each name, so each removal builds on the previous
                // one.
                val eventInfo = bean.event_info
                val jsonObject = JSONObject(eventInfo)
                if (jsonObject.has(blackField)) {
                    jsonObject.remove(blackField)
                    bean.event_info = jsonObject.toString()
                }
            } catch (e: Exception) {
                //event_info不是合法JSON时跳过该字段
            }
        }
    }
}
