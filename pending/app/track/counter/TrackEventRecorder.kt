/*
 * Turns raw tracking calls into encrypted database rows and keeps their cache status in step with
 * the event rules. trackEvent builds a TrackBean on one of two single-thread executors and passes
 * it to recordEvent. recordEvent runs the blacklist and sampling filters, then processEvent
 * encrypts the event through buildEventEntity, inserts it through the DAO, reports a count and
 * return code to the caller and finally applies any bitmap rule. updateEventStatus saves upload
 * records when remote config is on, and three paths use it: the save path and both rule-result
 * sweeps. The two updateCacheStatusOnRule methods page through real-time rows with cache status 0
 * in batches of 100, update or delete them, then flush the real-time uploader once; neither runs
 * on the main thread.
 */
package app.track.counter

import bitmap.BitMapHandler
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import app.network.NetType
import app.network.TrackDataType
import app.network.UploadType
import app.track.db.TrackEventDao
import event.TrackEvent
import app.track.helper.AppTrackStore
import ntp.ConfigLoader
import org.json.JSONObject
import app.prefs.PrefsHelper
import record.TrackRecord
import app.remoteconfig.RemoteConfigManager
import rule.BitMapConfig
import app.state.AppContextHolder
import app.state.ConfigCache
import upload.TrackUploadManager
import utils.CryptoUtil
import utils.Logger
import utils.ThreadUtils
import app.core.TrackEventMapper
import app.core.TrackParseUtil
import utils.toStringOrEmpty
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Each instance is bound to one appId, which keys every config cache, store, prefs and log lookup
 * below and also names the two executor threads.
 */
class TrackEventRecorder(
    private val appId: Long,
    private val eventDao: TrackEventDao,
    private val remoteConfigManager: RemoteConfigManager
) {

    /**
     * Non-real-time events are built, filtered and stored here one at a time in submission order,
     * on a thread separate from real-time events.
     */
    private val timingExecutor: ExecutorService = Executors.newSingleThreadExecutor {
            r -> Thread(r, "track_timing_task_$appId")
    }

    /**
     * Events that EventRuleFilter.isRealtimeEvent marks as real-time run on this thread, also
     * strictly one after another.
     */
    private val realTimeExecutor: ExecutorService = Executors.newSingleThreadExecutor {
            r -> Thread(r, "track_realTime_task_$appId")
    }

    // BitMapHandler 用于处理原始事件的位图数据
    private var bitMapHandler: BitMapHandler? = null

    /**
     * 将 TrackBean 转换为对应的数据库实体
     */
    fun buildEventEntity(trackBean: TrackBean, json: JSONObject): TrackEvent? {
        // Only the exact all-net value counts as all-net; every other net type goes to a Wi-Fi
        // table below.
        val isAllNet: Boolean = (trackBean.event_net_type.value == NetType.NET_TYPE_ALL_NET.value)
        val uploadType: Int = trackBean.upload_type
        val dataType: Int = trackBean.data_type
        Logger.i(
            "TrackRecord",
            "appId=[" + appId + "] event_group: " + trackBean.event_group + ", event_id: " + trackBean.event_id
        )
        Logger.i(
            "TrackRecord",
            "appId=[" + appId + "] uploadType[" + uploadType + "], track event unencrypted data=["
                    + TrackEventMapper.stripClientId(json) + "]"
        )
        // The whole JSON is encrypted with the per-app key from ConfigCache. If the result is
        // null, the event is logged and null is returned, which processEvent reports as retCode
        // -101 without writing a row.
        val enc_info: String =
            CryptoUtil.encrypt(json.toString(), ConfigCache.get(appId).getEncryptKey())
                ?: run {
                    Logger.e(
                        "TrackRecord", ("appId=[" + appId + "], result=[success:false, "
                                + "msg:\"event encrypt failed\"], data=[${json}.toString()]")
                    )
                    return null
                }

        // Upload type picks the table. REALTIME ignores net type, while HASH and every other
        // upload type split by isAllNet. For example, a HASH event with a Wi-Fi net type becomes
        // TrackEventHashWifi. Every entity gets _id 0, encryptType 1 and the bean's cache status,
        // time and data type.
        return if (uploadType.equals(UploadType.REALTIME.value)) {
            TrackEventRealTime(
                _id = 0L,
                eventCacheStatus = trackBean.event_cache_status,
                data = enc_info,
                eventTime = trackBean.event_time,
                encryptType = 1,
                dataType = dataType
            )
        } else if (uploadType.equals(UploadType.HASH.value)) {
            if (isAllNet) {
                TrackEventHashAllNet(
                    _id = 0L,
                    eventCacheStatus = trackBean.event_cache_status,
                    data = enc_info,
                    eventTime = trackBean.event_time,
                    encryptType = 1,
                    dataType = dataType
                )
            } else {
                TrackEventHashWifi(
                    _id = 0L,
                    eventCacheStatus = trackBean.event_cache_status,
                    data = enc_info,
                    eventTime = trackBean.event_time,
                    encryptType = 1,
                    dataType = dataType
                )
            }
        } else {
            if (isAllNet) {
                TrackEventAllNet(
                    _id = 0L,
                    eventCacheStatus = trackBean.event_cache_status,
                    data = enc_info,
                    eventTime = trackBean.event_time,
                    encryptType = 1,
                    dataType = dataType
                )
            } else {
                TrackEventWifi(
                    _id = 0L,
                    eventCacheStatus = trackBean.event_cache_status,
                    data = enc_info,
                    eventTime = trackBean.event_time,
                    encryptType = 1,
                    dataType = dataType
                )
            }
        }
    }

    /**
     * 根据黑名单与规则控制过滤事件
     */
    fun filterByBlacklist(trackBean: TrackBean): TrackBean? {
        // There are two stages. A null from the blacklist drops the event here with a log;
        // otherwise the sample-interval filter's result is returned as is. Callers therefore see
        // both kinds of rejection as null.
        return if (BlackListFilter.applyBlackList(trackBean, appId) != null) {
            EventRuleFilter.filterBySampleInterval(trackBean, appId)
        } else {
            Logger.e("TrackRecord", "appId=[" + appId + "], "
                    + "result=[success:false, "
                    + "msg:\"event is filtered by the blacklist\""
                    + "], "
                    + "data=[${trackBean}]")
            null
        }
    }

    /**
     * 保存事件到数据库并触发上报状态调整
     */
    fun processEvent(
        trackBean: TrackBean,
        saveCallback: (Int, Boolean, Boolean, Int) -> Unit
    ) {
        val isRealtime: Boolean = trackBean.is_realtime
        val uploadType: Int = trackBean.upload_type
        val dataType: Int = trackBean.data_type

        // 转换为 JSON 并构造对应的实体
        val json: JSONObject = TrackParseUtil.toJsonWithHead(trackBean, appId)
        // The same json object is used again at the end for the bitmap step, so it is built once,
        // before encryption.
        val trackEvent = buildEventEntity(trackBean, json)

        // 保存事件到数据库
        trackEvent?.let {
            // A one-element list is inserted. -1 means failure; any other value is handed to the
            // counter as the inserted result.
            val insertedId: Int = eventDao.insertEvents(listOf(trackEvent))
            val isSaved: Boolean = insertedId != -1
            if (!isSaved)  {
                Logger.e(
                    "TrackRecord",
                    "appId=[" + appId + "], " + "result=[success:false, "
                            + "msg:\"event save database failed\"" + "], "
                            + "data=[" + trackBean + "]"
                )
                // Insert failure reports retCode -200. The return inside let exits processEvent
                // itself, so the rule lookup and bitmap step below are skipped.
                saveCallback.invoke(
                    insertedId,
                    isRealtime,
                    isSaved,
                    -200
                )
                return
            }

            //非技术事件且缓存状态为 1 时，保存该事件的上报记录
            val isTechEvent: Boolean = (dataType == TrackDataType.TECH.value)
            // A non-tech event stored with cache status 1 gets its upload record at once.
            // Real-time rows stored with status 0 get theirs later, when a rule sweep moves them
            // to 1.
            if (isSaved && trackEvent.eventCacheStatus == 1 && !isTechEvent)
                updateEventStatus(listOf(trackEvent), uploadType)
            // On success the callback receives the value returned by the counter's addCount, not
            // the row id, together with retCode 200.
            saveCallback.invoke(
                AppTrackStore.getInstance(appId).getEventCountStore().getCounter()
                    .addCount(appId, dataType, uploadType, insertedId),
                isRealtime,
                isSaved,
                200
            )
        } ?: run {
            // A null entity (encryption failed) reports count 0, not saved and retCode -101.
            // Unlike the -200 path, execution goes on to the rule lookup and bitmap step.
            saveCallback.invoke(
                0,
                isRealtime,
                false,
                -101
            )
        }

        //获取该事件的规则数据
        val bitMapConfig: BitMapConfig = if (AppTrackStore.getInstance(appId).getRuleStore().isRuleEnabled()) {
            // When rules are enabled the live rule state is read; otherwise the cached state is
            // used. Both are keyed by event group and event id.
            AppTrackStore.getInstance(appId).getRuleStore().getRuleState(
                trackBean.event_group, trackBean.event_id
            )
        } else {
            AppTrackStore.getInstance(appId).getRuleStore().getRuleStateCache(
                trackBean.event_group, trackBean.event_id
            )
        }
        Logger.i(
            "TrackRecord",
            "appId=[" + appId + "] " +
                    "event_group: " + trackBean.event_group + ", event_id: " + trackBean.event_id + " bitMapConfig= " + bitMapConfig
        )
        // 若启用，则调用 bitMapHandler 处理事件并添加位图数据
        if (bitMapConfig.isEnabled) {
            // The handler is created the first time an enabled bitmap rule is met and is reused
            // for every later event.
            if (bitMapHandler == null) {
                bitMapHandler = BitMapHandler(AppContextHolder.getContext())
            }
            bitMapHandler?.addBitMap(json, bitMapConfig.bitMap)
        }
    }

    /**
     * 记录事件到数据库
     * @param trackData 要存储的事件数据
     * @param callBack 事件存储结果回调
     */
    fun recordEvent(
        trackData: TrackBean,
        callBack: (TrackBean, Int, Boolean, Boolean, Int) -> Unit
    ) {
        Logger.e("TrackEvent", "appId=[" + appId + "], "
                + "data=[$trackData]]")
        // 黑名单与规则过滤
        val finalEvent: TrackBean? = filterByBlacklist(trackData)
        // A filtered event reports the original, unfiltered bean with count 0, not saved and
        // retCode -100, and never reaches the database.
        if (finalEvent == null) {
            callBack.invoke(
                trackData,
                0,
                false,
                false,
                -100
            )
            return
        }
        // 触发存储操作，并在回调中返回最终事件
        processEvent(finalEvent) { insertResult: Int, ifRealTimeEvent: Boolean,
                                   isSaved: Boolean, retCode: Int ->
            callBack.invoke(
                finalEvent,
                insertResult,
                isSaved,
                ifRealTimeEvent,
                retCode
            )
        }
    }

    /**
     * 记录一条事件，在对应的线程池中异步处理
     */
    fun trackEvent(
        eventGroup: String,
        eventId: String,
        eventMap: JSONObject,
        callBack: (TrackBean, Int, Boolean, Boolean, Int) -> Unit
    ) {
        // 将事件相关操作封装为任务
        val trackTiming: Runnable = Runnable {
            // These defaults are used if the ConfigLoader callback below has not assigned them by
            // the time the bean is built.
            var eventTime: Long = 0
            var eventNetType: Int = 1
            // In the main process the switch follows the store's event-rule flag. In other
            // processes it is 1 while the is_first_request_event_rule pref is true, which is also
            // its default.
            val eventRuleSwitch: Int =
                if (AppContextHolder.isMainProcess()) {
                    if (AppTrackStore.getInstance(appId).isEventRuleEnabled()) {
                            1
                        } else {
                            0
                        }
                } else {
                    val isFirstRequestEventRule: Boolean = PrefsHelper.getInstance(appId)
                        .getBoolean("is_first_request_event_rule", true)
                    if (isFirstRequestEventRule) {
                            1
                        } else {
                            0
                        }
                }
            // 尝试获取事件数据，若异常则使用默认值"{}"
            val eventDataJson: String = try {
                // Any exception while serializing the map falls back to an empty JSON object, so
                // the event is still recorded.
                toStringOrEmpty(eventMap)
            } catch (e: Exception) {
                Logger.d("TrackExt", e.toString())
                "{}"
            }
            // The bean is built right after this call, from whatever values the callback has
            // written into the captured vars.
            ConfigLoader.loadConfig { time: Long, netType: Int ->
                eventTime = time
                eventNetType = netType
            }
            val event = TrackBean(
                eventGroup,
                eventId,
                eventTime,
                eventDataJson,
                eventNetType,
                event_rule_switch = eventRuleSwitch
            )
            // This runs on the chosen executor thread, so callBack is also invoked on that thread,
            // not on the caller's.
            recordEvent(event, callBack)
        }
        // 根据事件类型选择不同的线程池执行任务
        if (EventRuleFilter.isRealtimeEvent(
                appId,
                eventGroup,
                eventId)) {
            // Only the real-time check runs on the calling thread. All filtering, encryption and
            // database work happens on the chosen executor.
            realTimeExecutor.execute(trackTiming)
        } else {
            timingExecutor.execute(trackTiming)
        }
    }

    /**
     * 远程配置开启时，保存这些事件的上报记录
     */
    fun updateEventStatus(eventList: List<TrackEvent>, uploadType: Int) {
        // When remote config is off, nothing is saved. The record holds only the upload type and
        // the event times; for example, three events at times 10, 20 and 30 give times [10, 20,
        // 30].
        if (remoteConfigManager.isEnabled()) {
            val trackRecord: TrackRecord = TrackRecord.obtain()
            trackRecord.setUploadType(uploadType)
            val eventTimes: MutableList<Long> = ArrayList()
            eventList.forEach{   trackEvent ->
                eventTimes.add(trackEvent.eventTime)
            }
            trackRecord.setEventTimes(eventTimes)
            AppTrackStore.getInstance(appId).getRecordStore().saveRecord(trackRecord)
        }
    }

    /**
     * 在事件规则请求异常时，更新事件上报状态
     */
    fun updateCacheStatusOnRuleError() {
        // The sweep does blocking database work in a loop, so a call from the main thread only
        // logs and returns.
        if (ThreadUtils.isMainThread()) {
            Logger.i(
                "TrackRecord",
                "appId=$appId, updateEventCacheStatusWhenEventRuleError should not run on main thread!"
            )
            return
        }
        val start = System.currentTimeMillis()
        // This is the paging cursor. Each query starts at this id, and after a batch it moves to
        // the last row's id + 1, so rows must come back in ascending id order.
        var lastMinId: Long = 0
        while (true) {

            // Only real-time rows still at cache status 0 are fetched, up to 100 per query.
            val eventList: MutableList<TrackEvent>? = eventDao.queryEvents(
                lastMinId,
                count = 100,
                cacheStatus = 0,
                TrackEventRealTime::class.java
            )

            if (eventList == null || eventList.isEmpty()) {
                Logger.i(
                    "TrackRecord",
                    "appId=$appId, updateEventCacheStatusWhenEventRuleError queryEvent return empty data"
                )
                break
            }
            val uploadType: Int = TrackEventMapper.getUploadType(TrackEventRealTime::class.java)
            val realUpdateStartTime = System.currentTimeMillis()
            val eventIds: MutableList<Long> = ArrayList()
            eventList.forEach { trackEvent ->
                eventIds.add(trackEvent._id)
            }

            // Every fetched row is moved to cache status 1 with the BIZ data type. No per-event
            // rule check is made on this path.
            val updateSize: Int = eventDao.updateCacheStatus(
                                                eventIds,
                                                1,
                                                TrackDataType.BIZ.value,
                                                TrackEventRealTime::class.java)

            Logger.i(
                "TrackRecord",
                "appId=" + appId + ", "
                        + "trackEventDao updateEventCacheStatusWhenEventRuleError event size="
                        + "[" + eventList.size + "], really updateSize=[" + updateSize + "]"
            )

            // Upload records are saved for the whole batch, using the upload type that
            // TrackEventMapper gives for the real-time entity class.
            updateEventStatus(eventList, uploadType)
            // For example, a batch ending at id 250 makes the next query start at 251.
            lastMinId = eventList.last()._id + 1

            // A batch of fewer than 100 rows is the last page. A full batch loops again, so an
            // exact multiple of 100 rows costs one extra query that comes back empty.
            if (eventList == null || eventList.size < 100) {
                break
            }
        }
        // 触发上报
        val uploader = AppTrackStore.getInstance(appId)
            .getUploader() as TrackUploadManager
        // After all batches the real-time uploader is flushed once. The cast throws
        // ClassCastException if the store's uploader is not a TrackUploadManager.
        val realtimeUploader = uploader.realtimeUploader
        realtimeUploader.flush()
        val time = (System.currentTimeMillis() - start)
        Logger.i(
            "TrackRecord",
            "appId=" + appId + ", "
                    + "updateEventCacheStatusWhenEventRuleError consume times=[" + time + "]"
        )
    }


    /**
     * 在事件规则请求成功后，依据最新的事件规则更新事件的上报状态（包括后续的一些删除和上报操作）
     */
    fun updateCacheStatusOnRuleSuccess() {
        if (ThreadUtils.isMainThread()) {
            Logger.i(
                "TrackRecord",
                "appId=$appId, updateEventCacheStatusWhenEventRuleSuccess should not run on main thread!"
            )
            return
        }
        val start = System.currentTimeMillis()
        var lastMinId: Long = 0
        while (true) {
            // This uses the same query and cursor as the error sweep: real-time rows at cache
            // status 0, 100 per page.
            val eventList: MutableList<TrackEvent>? = eventDao.queryEvents(
                where = lastMinId,
                count = 100,
                cacheStatus = 0,
                TrackEventRealTime::class.java
            )

            if (eventList == null || eventList.isEmpty()) {
                Logger.i(
                    "TrackRecord",
                    "appId=$appId, updateEventCacheStatusWhenEventRuleSuccess "
                        + "queryEvent return empty data"
                )
                break
            }
            val uploadType: Int = TrackEventMapper.getUploadType(TrackEventRealTime::class.java)
            val realUpdateStartTime = System.currentTimeMillis()

            val mapData = LinkedHashMap<Int, MutableList<TrackEvent>>()

            // Each stored row is parsed back into a TrackBean and checked against the current
            // rules. Rows are grouped by the returned status, and groups keep first-seen order.
            eventList.forEach { trackEvent ->
                val event: TrackBean =
                    TrackParseUtil.parseEvent(appId,trackEvent)

                val hitStatus: Int = EventRuleFilter.checkEventStatus(appId,event)
                val data: MutableList<TrackEvent>? = mapData[hitStatus]
                if (data == null) {
                    mapData[hitStatus] = ArrayList()
                }
                mapData[hitStatus]!!.add(trackEvent)
            }

            for (entry in mapData) {
                // Rows with status 1 move to cache status 1 with the BIZ data type and get upload
                // records, as on the error path.
                if (entry.key == 1) {
                    val eventIds: MutableList<Long> = ArrayList()
                    entry.value.forEach { trackEvent ->
                        eventIds.add(trackEvent._id)
                    }

                    val updateSize: Int = eventDao.updateCacheStatus(
                        eventIds,
                        1,
                        TrackDataType.BIZ.value,
                        TrackEventRealTime::class.java
                        )
                    Logger.i(
                        "TrackRecord",
                        "appId=" + appId + ", "
                                + "trackEventDao updateEventCacheStatusWhenEventRuleSuccess event size=["
                                + entry.value.size + "], "
                                + "really updateSize=[" + updateSize + "]"
                    )
                    //保存上报记录
                    updateEventStatus(entry.value, uploadType)
                } else if (entry.key == -1) {
                    // Rows with status -1 are deleted. Rows with any other status stay at cache
                    // status 0, so a later sweep will fetch them again.
                    val removeSize: Int = eventDao.deleteEvents(entry.value)
                    Logger.i(
                        "TrackRecord",
                        "appId=" + appId + ", " +
                                "trackEventDao removeEvent event size=["
                                + entry.value.size + "], " +
                                "really removeSize=[" + removeSize + "]"
                    )
                }
            }
            // This time covers only the grouping and updates of the current batch; the total is
            // measured from start below.
            val time = (System.currentTimeMillis() - realUpdateStartTime)
            Logger.i(
                "TrackRecord",
                "updateEventCacheStatusWhenEventRuleSuccess consume times=[$time]"
            )
            // The cursor still moves past every row in the batch, including rows left at status 0,
            // so this sweep never visits them twice.
            lastMinId = eventList.last()._id + 1
            if (eventList == null || eventList.size < 100) {
                break
            }
        }
        //触发上报
        val uploader = AppTrackStore.getInstance(appId)
            .getUploader() as TrackUploadManager
        val realtimeUploader = uploader.realtimeUploader
        // The flush runs once, even when the first query returned nothing, so rows already at
        // status 1 are still pushed out.
        realtimeUploader.flush()
        val time = (System.currentTimeMillis() - start)
        Logger.i(
            "TrackRecord",
            "appId=" + appId + ", updateEventCacheStatus consume times=[" + time + "]"
        )
    }
}
