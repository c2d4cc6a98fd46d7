/*
 * Drains stored track events for one app, data type and event class to the server in batches.
 * startUpload picks the global domain for the data type and checks the remote switch and hosts.
 * uploadWithRetry then repeatedly queries up to BATCH_SIZE rows from currentIndex, decrypts and
 * packs them into a JSONArray, and posts it to uploadHost with backupHost as fallback. A batch is
 * removed through the DAO only after a successful upload; then currentIndex moves past it, event
 * times may be recorded and the upload listener is told. Three failures in a row, an empty query
 * or a short batch end the run.
 */
package app.track.upload

import android.os.SystemClock
import app.core.CryptoUtil
import app.core.TrackEventMapper
import app.core.TrackExt
import app.core.TrackParseUtil
import app.network.JsonHolder
import app.network.NetType
import app.network.TrackDataType
import app.remoteconfig.RegionConfig
import app.remoteconfig.RemoteConfigManager
import app.response.Response
import app.state.AppContextHolder
import app.state.FeatureGate
import app.track.TrackUploadRequest
import app.track.db.TrackEventDao
import app.track.entity.TrackEvent
import app.track.helper.AppTrackStore
import app.track.record.TrackRecord
import ntp.ConfigLoader
import org.json.JSONArray
import org.json.JSONObject

/**
 * 日志上传调度器
 */
internal class TrackUploadTask(
    private val appId: Long,
    private val uploadType: Int,
    private val dataType: Int,
    eventNetType: NetType,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: RemoteConfigManager
) {
    /**
     * Created on first send, so a task that returns early from startUpload never builds a request.
     */
    private val trackUploadRequest: TrackUploadRequest by lazy {
        TrackUploadRequest(appId)
    }
    private var retryCount: Int = 0
    /**
     * Start position passed to queryTrackEventList. It advances only after a successful upload, so
     * a failed batch is queried again on the next attempt.
     */
    private var currentIndex: Long = 0L

    /**
     * Filled by startUpload from remote config and empty until then, so uploadWithRetry relies on
     * startUpload having run first.
     */
    private var uploadHost: String = ""

    private val eventRecordStore = AppTrackStore.getInstance(appId).trackRecordStore()

    /**
     * Chosen from the network type value and the upload type; it filters the queries and appears
     * in the logs.
     */
    private val eventClass = TrackEventMapper.getEventClass(eventNetType.value(), uploadType)

    /**
     * Computed on every read, so each use asks RegionConfig again. BIZ data uses the biz backup
     * host, and every other data type uses the tech one.
     */
    private val backupHost: String
        get() = if (dataType == TrackDataType.BIZ.value()) {
            RegionConfig.bizBackupHost()
        } else {
            RegionConfig.techBackupHost()
        }

    /**
     * 这里保证全局上下文环境初始化
     */
    private fun ensureInitialized() {
        if (AppContextHolder.globalContext().context() == null) {
            AppContextHolder.globalContext().init()
        }
    }

    fun startUpload() {
        uploadHost = if (dataType == TrackDataType.BIZ.value()) {
            remoteConfigManager.getBizGlobalDomain()
        } else {
            remoteConfigManager.getTechGlobalDomain()
        }
        if (!remoteConfigManager.isUploadTrackEnabled()) {
            TrackExt.getLogger().i(
                "UploadTask",
                "appId[" + appId +
                        "] dataType[" + dataType +
                        "] " + FIELD_ENABLE_UPLOAD_TRACK + " is false"
            )
            return
        }
        // With both hosts blank, the region config is refreshed so a later run may find a host,
        // and nothing is sent now.
        if (uploadHost.isBlank()
            && backupHost.isBlank()
        ) {
            TrackExt.getLogger().e(
                "TrackUpload",
                "appId[" + appId +
                        "] dataType[" + dataType +
                        "] backupHost is null or blank"
            )
            RegionConfig.refresh()
            return
        }
        ensureInitialized()
        uploadWithRetry()
    }

    /**
     * 上传指定事件类型的事件列表
     * 重试机制：连续失败最多重试 3 次
     * 这里只有上传成功的情况下才会删除
     */
    private fun uploadWithRetry() {
        retryCount = 0
        // Example with 250 matching rows and no failures: batches of 100, 100 and 50 are sent, and
        // the batch of 50 ends the loop. With exactly 200 rows, the third query is empty and ends
        // it. retryCount counts only consecutive failures, because each success resets it.
        while (retryCount < MAX_RETRY_COUNT) {
            val eventList = queryEventBatch()
            if (eventList.isNullOrEmpty()) {
                TrackExt.getLogger().i("UploadTask", "埋点数据库为空")
                break
            }

            if (!uploadEvents(eventList)) {
                retryCount += 1
                TrackExt.getLogger().i(
                    "TrackUpload",
                    "appId[" + appId +
                            "] dataIndex[" + currentIndex +
                            "] uploadTryCount[" + retryCount +
                            "] upload fail, and go on to upload"
                )
                continue
            }

            retryCount = 0
            // Uses the last element's _id, so the next query starts just after the final row of
            // this batch in the order the list holds them.
            currentIndex = eventList.last()._id + 1
            // Upload times are recorded only when the DAO reports removed rows and the data is not
            // TECH; the listener is notified after every successful upload regardless.
            if (removeUploadedEvents(eventList)) {
                if (dataType != TrackDataType.TECH.value()) {
                    recordUploadTimes(eventList, uploadType)
                }
            }
            AppTrackStore.getInstance(appId).trackUploadManager().uploadListener().onUploadFinished(
                appId,
                dataType,
                uploadType
            )
            // A batch smaller than BATCH_SIZE means no more matching rows were available when it
            // was queried.
            if (eventList.size < BATCH_SIZE) {
                TrackExt.getLogger().i(
                    "TrackUpload",
                    "appId[" + appId + "] upload success, but size less than $BATCH_SIZE, upload end!"
                )
                break
            }
        }
    }

    /**
     * 查询一批事件记录
     */
    private fun queryEventBatch(): List<TrackEvent>? {
        // Reads at most BATCH_SIZE rows of this data type and event class, starting from
        // currentIndex; a null or empty result ends uploadWithRetry.
        return trackEventDao.queryTrackEventList(
            start = currentIndex,
            limit = BATCH_SIZE,
            dataType = dataType,
            isSecondary = 1,
            eventClass = eventClass
        )
    }

    /**
     * 上传指定事件列表
     * 打包多个事件的列表数据， 并进行网络请求，
     * 通过http的response确定上传是否成功，并打印日志
     * @return 上传是否成功
     */
    private fun uploadEvents(eventList: List<TrackEvent>): Boolean {
        var uploadTime = 0L
        // uploadTime stays 0 unless the callback has set it before packEvents runs; valueTime is
        // unused.
        ConfigLoader.requestTime { valueGet, valueTime -> uploadTime = valueGet }

        val jsonArr = packEvents(uploadTime, eventList) //event实体列表打包成 JsonArray
        var host = uploadHost
        var response: Response
        // A blank global domain sends to backupHost without checking it. Otherwise a failed
        // response falls back to backupHost only when that host is non-blank, and host keeps
        // whichever was last used for the log.
        if (host.isBlank()) {
            FeatureGate.runIfEnabled {
                if (dataType == TrackDataType.BIZ.value()) {
                    TrackExt.getLogger().i(
                        "TrackUpload",
                        "appId=[${appId}] bizGlobalDomain is not configured, " +
                                "use bizBackupDomain uploadHost=$backupHost"
                    )
                } else {
                    TrackExt.getLogger().i(
                        "TrackUpload",
                        "appId=[${appId}] techGlobalDomain is not configured, " +
                                "use techBackupDomain uploadHost=$backupHost"
                    )
                }
            }
            host = backupHost
            response = trackUploadRequest.send(host, jsonArr.toString())
        } else {
            response = trackUploadRequest.send(host, jsonArr.toString())
            if (!response.isSuccess()) {
                FeatureGate.runIfEnabled {
                    if (dataType == TrackDataType.BIZ.value()) {
                        TrackExt.getLogger().i(
                            "TrackUpload",
                            "appId=[$appId] bizGlobalDomain uploadHost=$uploadHost " +
                                    "request error ${response.message()}, " +
                                    "use bizBackupDomain uploadHost=$backupHost"
                        )
                    } else {
                        TrackExt.getLogger().i(
                            "TrackUpload",
                            "appId=[$appId] techGlobalDomain uploadHost=$uploadHost " +
                                    "request error =${response.message()}, " +
                                    "use techBackupDomain uploadHost=$backupHost"
                        )
                    }
                }
                if (!backupHost.isBlank()) {
                    host = backupHost
                    response = trackUploadRequest.send(host, jsonArr.toString())
                }
            }
        }
        val result = String(response.body(), Charsets.UTF_8)
        var isSuccess = false
        try {
            // Success needs both a successful response and a reply body whose integer "code" is
            // 200; parse errors are logged and count as failure.
            isSuccess = response.isSuccess() && JsonHolder.parse(result).getInt("code") == 200
        } catch (e: Exception) {
            TrackExt.getLogger().e("UploadTask", TrackExt.getStackMessage(e))
        }

        //打印日志
        var logMsg = "appId=[$appId] dataType[$dataType], classType=[${eventClass.simpleName}]" +
                ", size=[${eventList.size}], result=[code:${response.code()}"
        FeatureGate.runIfEnabled {
            logMsg += ",  msg:\"${response.message()}\"]"
            logMsg += " uploadHost=[" + host + "]"
        }
        TrackExt.getLogger().d("TrackUpload", logMsg)
        return isSuccess
    }

    /**
     * 打包多个事件的列表数据
     * @param uploadTime 上传时间
     * @param eventList list of event data
     * @return JsonArray 多个事件集合的数据
     */
    fun packEvents(uploadTime: Long, eventList: List<TrackEvent>): JSONArray {
        val jsonArr = JSONArray()
        // Events whose decrypted data is null or empty, or that fail to parse, are left out, so
        // the array can hold fewer entries than eventList. The whole eventList is still passed for
        // removal after a successful upload.
        for (event in eventList) {
            val decryptData = decryptEventData(event)
            if (decryptData != null && !decryptData.isEmpty()) {
                try {
                    val resultJson = parseTrackData(decryptData, uploadTime)
                    if (resultJson != null) jsonArr.put(resultJson)
                } catch (e: Exception) {
                    TrackExt.getLogger().e("UploadTask", TrackExt.getStackMessage(e))
                }
            }
        }
        return jsonArr
    }


    /**
     * 上传成功后，根据 eventList 删除数据库表中对应事件数据
     * @param eventList uploaded eventList
     */
    private fun removeUploadedEvents(eventList: List<TrackEvent>): Boolean {
        // Counts as removed whenever the DAO reports more than zero rows, so a partial removal
        // still returns true.
        val removeSuccess = trackEventDao.removeTrackEventList(eventList) > 0
        TrackExt.getLogger().i("TrackUpload", "appId[$appId] removeTrackEventList removeSuccess=$removeSuccess")
        return removeSuccess
    }

    /**
     * 按照配置记录已上传事件的时间
     * 若配置未开启则不记录
     * @param eventList uploaded eventList
     * @param uploadType
     */
    private fun recordUploadTimes(eventList: List<TrackEvent>, uploadType: Int) {
        // Writes one record per batch, holding the upload type and every event's time in list
        // order; it is skipped when remote config disables track records.
        if (remoteConfigManager.isTrackRecordEnabled()) {
            val trackRecord = TrackRecord.obtain()
            trackRecord.setUploadType(uploadType)
            var eventTimeList = ArrayList<Long>()
            for (event in eventList) {
                eventTimeList.add(event.eventTime)
            }
            trackRecord.setEventTimeList(eventTimeList)
            eventRecordStore.insert(trackRecord)
        }
    }

    fun parseTrackData(trackData: String, uploadTime: Long): JSONObject? {
        try {
            val ret = JSONObject(trackData)
            val trackHead = ret.optJSONObject(KEY_HEAD)
            val trackBody = ret.optJSONObject(KEY_BODY)
            if (trackHead != null && trackBody != null) {
                // optString gives an empty string when $event_access is missing, so nothing moves
                // in that case.
                val eventAccessId = trackBody.optString(KEY_EVENT_ACCESS)
                if (eventAccessId.isNotEmpty()) {
                    //移除 body 中的 $event_access 字段，改为放入 head 中
                    trackBody.remove(KEY_EVENT_ACCESS)
                }
                // The field is removed from the body whenever it is non-empty, but copied into the
                // head only if the head has no value of its own, so an existing head value wins.
                if (!trackHead.has(KEY_EVENT_ACCESS)) {
                    if (eventAccessId.isNotEmpty())
                        trackHead.put(KEY_EVENT_ACCESS, eventAccessId)
                }

                // Head parameters are filled only when head_switch is present in the body, and the
                // key is then dropped from the body.
                if (trackBody.has(KEY_HEAD_SWITCH)) {
                    val mHeadSwitch = trackBody.optLong(KEY_HEAD_SWITCH)
                    TrackParseUtil.fillPostParams(appId, trackHead, uploadTime, mHeadSwitch)
                    //填充 head 后从 body 中移除 head_switch
                    trackBody.remove(KEY_HEAD_SWITCH)
                }
            }
            TrackExt.getLogger().i(
                "TrackUpload",
                "appId=[" + appId
                        + "] dataType[" + dataType
                        + "], classType=[" + eventClass.simpleName
                        + "] dataJson=" + TrackEventMapper.stripClientId(ret)
            )
            // The returned object is the parsed input changed in place; any Throwable, including
            // malformed JSON, is logged and yields null.
            return ret
        } catch (e: Throwable) {
            TrackExt.getLogger().e("UploadTask", TrackExt.getStackMessage(e))
            return null
        }
    }

    fun decryptEventData(event: TrackEvent): String? {
        // Elapsed-realtime stamp used only to log how long decryption took.
        val start = SystemClock.elapsedRealtime()
        // Decrypts with the app's secret key from AppTrackStore and the event's own encryptType.
        val decryptData =
            CryptoUtil.decrypt(
                event.data,
                AppTrackStore.getInstance(appId).secretKey(),
                event.encryptType
            )
        TrackExt.getLogger().i(
            "TrackUpload",
            "appId=[" + appId
                    + "] dataType[" + dataType
                    + "], classType=[" + eventClass.simpleName
                    + "] event data do AES Decode spends time=" + (SystemClock.elapsedRealtime() - start)
        )
        // A null or empty result is only logged here; packEvents then skips the event.
        if (decryptData.isNullOrEmpty()) {
            TrackExt.getLogger().i(
                "TrackUpload",
                "appId=[" + appId
                        + "] dataType[" + dataType
                        + "], classType=[" + eventClass.simpleName
                        + "] decryptData is null}"
            )
        }
        return decryptData
    }

    companion object {
        private const val MAX_RETRY_COUNT = 3
        private const val BATCH_SIZE = 100
        private const val KEY_HEAD = "head"
        private const val KEY_BODY = "body"
        private const val KEY_EVENT_ACCESS = "\$event_access"
        private const val KEY_HEAD_SWITCH = "head_switch"
        private const val FIELD_ENABLE_UPLOAD_TRACK = "enableUploadTrack"
    }
}
