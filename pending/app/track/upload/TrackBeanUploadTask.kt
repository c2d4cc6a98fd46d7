/*
 * Uploads one TrackBean for an app. startUpload checks the remote upload switch, confirms at least
 * one host is non-blank and makes sure the global context exists, then makes up to MAX_RETRY_COUNT
 * attempts. Each attempt packs the bean into a one-element JSONArray through packTrackBean and
 * parseTrackData and posts it to uploadHost, falling back to backupHost when that response is
 * unsuccessful. An attempt counts as successful only when the HTTP result succeeds and the reply
 * body has a "code" of 200. After a success, the bean's event time is stored in the app's
 * TrackRecordStore if track recording is enabled.
 */
package app.track.upload

import app.core.TrackEventMapper
import app.core.TrackExt
import app.core.TrackParseUtil
import app.network.JsonHolder
import app.remoteconfig.RemoteConfigManager
import app.response.Response
import app.state.AppContextHolder
import app.state.FeatureGate
import app.track.TrackUploadRequest
import app.track.helper.AppTrackStore
import app.track.record.TrackRecord
import app.track.record.TrackRecordStore
import com.oplus.nearx.track.internal.record.TrackBean
import ntp.ConfigLoader
import org.json.JSONArray
import org.json.JSONObject

/**
 * 单个 TrackBean 的上传任务
 */
internal class TrackBeanUploadTask(
    private val appId: Long,
    private val uploadHost: String,
    private val backupHost: String,
    private val trackBean: TrackBean,
    private val remoteConfigManager: RemoteConfigManager
) {
    /**
     * Counts failed attempts in the current uploadWithRetry run; it is reset to 0 at the start and
     * again after a success.
     */
    private var retryCount: Int = 0
    private val trackUploadRequest = TrackUploadRequest(appId)
    /**
     * Resolved once per task from the per-app AppTrackStore; recordUploadTime writes into it.
     */
    private val eventRecordStore: TrackRecordStore =
        AppTrackStore.getInstance(appId).trackRecordStore()

    /**
     * 这里保证全局上下文环境初始化
     */
    private fun ensureInitialized() {
        if (AppContextHolder.globalContext().context() == null) {
            AppContextHolder.globalContext().init()
        }
    }

    fun startUpload() {
        if (!remoteConfigManager.isUploadTrackEnabled()) {
            TrackExt.getLogger().i(
                "TrackUploadWithTrackBeanTask",
                "appId[" + appId +
                        "] dataType[" + trackBean.data_type +
                        "] " + FIELD_ENABLE_UPLOAD_TRACK + " is false"
            )
            return
        }
        // Only when both hosts are blank is there nowhere to send; one non-blank host is enough,
        // because uploadTrackBean picks whichever is usable.
        if (uploadHost.isBlank() && backupHost.isBlank()) {
            TrackExt.getLogger().e(
                "TrackUpload",
                "appId[" + appId +
                        "] dataType[" + trackBean.data_type +
                        "] uploadHost&&backupHost is null or blank"
            )
            return
        }
        // Runs before any request, so the upload and storage calls below find an initialised
        // global context.
        ensureInitialized()
        uploadWithRetry()
    }

    private fun uploadWithRetry() {
        retryCount = 0
        // The loop stops at the first success, and with MAX_RETRY_COUNT 3, three failures in a row
        // end the task without recording. For example, fail, fail, success sends three times and
        // records once.
        while (retryCount < MAX_RETRY_COUNT) {
            if (uploadTrackBean(trackBean)) {
                recordUploadTime(trackBean)
                retryCount = 0
                break
            } else {
                retryCount += 1
                TrackExt.getLogger().i(
                    "TrackUpload",
                    "appId[$appId] uploadTryCount[$retryCount] upload fail, and go on to upload"
                )
            }
        }
    }

    private fun uploadTrackBean(eventList: TrackBean): Boolean {
        var uploadTime: Long = 0
        // uploadTime stays 0 unless the callback has assigned it by the time packTrackBean runs;
        // valueTime is ignored.
        ConfigLoader.requestTime { valueGet, valueTime -> uploadTime = valueGet }
        val jsonArr = packTrackBean(uploadTime, eventList)
        var response: Response
        // A blank uploadHost sends straight to backupHost. Otherwise backupHost is tried only when
        // the first response is unsuccessful and backupHost is non-blank, so one attempt makes at
        // most two requests.
        if (uploadHost.isBlank()) {
            response = trackUploadRequest.send(backupHost, jsonArr.toString())
        } else {
            response = trackUploadRequest.send(uploadHost, jsonArr.toString())
            if (!response.isSuccess() && !backupHost.isBlank()) {
                response = trackUploadRequest.send(backupHost, jsonArr.toString())
            }
        }
        val result = String(response.body(), Charsets.UTF_8)
        var isSuccess = false
        try {
            // Both checks must hold. A body that does not parse, or that lacks an integer "code",
            // throws; the exception is logged and isSuccess stays false.
            isSuccess = response.isSuccess() && JsonHolder.parse(result).getInt("code") == 200
        } catch (e: Exception) {
            TrackExt.getLogger().e("TrackUploadWithTrackBeanTask", TrackExt.getStackMessage(e))
        }
        //打印日志
        var logMsg = "appId=[$appId], trackBean=[$eventList], result=[code:${response.code()}"
        FeatureGate.runIfEnabled {
            logMsg += ", msg: ${response.message()}"
        }
        TrackExt.getLogger().d("TrackUpload", logMsg)
        return isSuccess
    }

    /**
     * 打包单个事件的数据
     * @param uploadTime 上传时间
     * @param trackBean 待上传的事件
     */
    fun packTrackBean(uploadTime: Long, trackBean: TrackBean): JSONArray {
        val jsonArr = JSONArray()
        // Serialises the bean with its head, then parses the text again so parseTrackData can fill
        // head fields; if parsing fails, the array stays empty.
        val eventStr = TrackParseUtil.toJsonWithHead(trackBean, appId).toString()
        try {
            val resultJson = parseTrackData(eventStr, uploadTime)
            if (resultJson != null) jsonArr.put(resultJson)
        } catch (e: Exception) {
            TrackExt.getLogger().e("TrackUploadWithTrackBeanTask", TrackExt.getStackMessage(e))
        }
        return jsonArr
    }

    private fun recordUploadTime(trackBean: TrackBean) {
        // Nothing is stored unless remote config enables track records; the record holds the
        // upload type and a single event time.
        if (remoteConfigManager.isTrackRecordEnabled()) {
            val trackRecord: TrackRecord = TrackRecord.obtain()
            trackRecord.setUploadType(trackBean.upload_type)
            val eventTimeList = ArrayList<Long>()
            eventTimeList.add(trackBean.event_time)
            trackRecord.setEventTimeList(eventTimeList)
            eventRecordStore.insert(trackRecord)
        }
    }

    fun parseTrackData(trackData: String, uploadTime: Long): JSONObject? {
        try {
            val ret = JSONObject(trackData)
            val trackHead = ret.optJSONObject(KEY_HEAD)
            val trackBody = ret.optJSONObject(KEY_BODY)
            // Head parameters are filled only when both the head and body objects exist. optLong
            // yields 0 when head_switch is absent, and head_switch stays in the body here.
            if (trackHead != null && trackBody != null) {
                val mHeadSwitch = trackBody.optLong(KEY_HEAD_SWITCH)
                TrackParseUtil.fillPostParams(appId, trackHead, uploadTime, mHeadSwitch)
            }
            TrackExt.getLogger().i(
                "TrackUpload",
                "appId=[" + appId
                        + "], dataType=[" + trackBean.data_type
                        + "] dataJson=" + TrackEventMapper.stripClientId(ret)
            )
            // Returns the same object whose head was changed in place; any Throwable while parsing
            // or filling is logged and turns into null.
            return ret
        } catch (e: Throwable) {
            TrackExt.getLogger().e("TrackUploadWithTrackBeanTask", TrackExt.getStackMessage(e))
            return null
        }
    }

    companion object {
        private const val MAX_RETRY_COUNT = 3
        private const val KEY_HEAD = "head"
        private const val KEY_BODY = "body"
        private const val KEY_HEAD_SWITCH = "head_switch"
        private const val FIELD_ENABLE_UPLOAD_TRACK = "enableUploadTrack"
    }
}
