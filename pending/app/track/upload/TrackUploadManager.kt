/*
 * Dispatches track-event uploads for one appId. The flush entry points first require
 * isUploadAllowed and NetworkUtil.e. Then they either start TrackUploadTask runs in this process
 * or, when AppContextHolder.enableUploadProcess is false, forward the request as a
 * ContentResolver.call to TrackProvider's URI. Queued beans and threshold checks go to an
 * UploadWorker for hash and timing batches and to a RealtimeUploadTask for realtime ones, and both
 * are built with this manager. Single beans sent through uploadWithTrackBean get their remote and
 * default regions from RegionConfigResolver.
 */
package app.track.upload

import android.os.Bundle

import androidx.annotation.WorkerThread

import app.core.LogHelper
import app.core.ProcessNames
import app.network.NetType
import app.network.TrackDataType
import app.network.UploadType
import app.remoteconfig.RemoteConfigManager
import app.state.AppContextHolder
import app.track.db.TrackEventDao
import app.track.provider.TrackProvider
import upload.worker.RealtimeUploadTask
import upload.worker.UploadWorker

import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.utils.NetworkUtil

public class TrackUploadManager(
    private val appId: Long,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: RemoteConfigManager,
) : TrackUploader {

    /**
     * Captured once at construction; the remote-forwarding helpers use it to get the
     * ContentResolver, while the network checks read AppContextHolder.context directly.
     */
    private val context = AppContextHolder.context

    /**
     * Uploads realtime data only, BIZ before TECH. canUpload runs first, so nothing is forwarded
     * to the provider while uploading is disallowed or NetworkUtil.e fails.
     */
    override fun flushCache() {
        LogHelper.logger.i(TAG,"appId=[$appId] flushCache isMainProcess=${ProcessNames.isMainProcess2()}, enableUploadProcess =${AppContextHolder.enableUploadProcess}")
        if (!canUpload()) {
            return
        }

        if (!checkUploadProcess()) {
            return
        }

        uploadRealtime(TrackDataType.BIZ.value)
        uploadRealtime(TrackDataType.TECH.value)
    }

    /**
     * Has a side effect: when this process may not upload, it forwards a plain flush carrying only
     * appId and returns false, so callers stop. The caller's uploadType and dataType are not
     * forwarded.
     */
    private fun checkUploadProcess(): Boolean {
        if(!AppContextHolder.enableUploadProcess){
            LogHelper.logger.i(TAG,"appId=[$appId] not allow upload in this process, it will be execute in main process")
            flushRemote(appId)
            return false
        }
        return true
    }

    /**
     * Batches hash and timing uploads; it is constructed with this manager as its uploader while
     * this object is being initialized.
     */
    private val batchUploader = UploadWorker(appId, this)

    private val realtimeUploader = RealtimeUploadTask(appId, this)

    /**
     * Runs in the current process whatever enableUploadProcess says, gated only by canUpload; an
     * unknown data_type gets empty remote and default regions.
     */
    override fun uploadWithTrackBean(trackBean: TrackBean) {
        LogHelper.logger.i(TAG,"appId=[$appId] trackBean=[$trackBean] uploadWithTrackBean isMainProcess=${ProcessNames.isMainProcess2()}, enableUploadProcess =${AppContextHolder.enableUploadProcess}")
        if (!canUpload()) {
            return
        }
        val dataType = trackBean.data_type
        TrackBeanUploadTask(
            appId,
            RegionConfigResolver.getRemoteRegion(dataType, remoteConfigManager),
            RegionConfigResolver.getDefaultRegion(dataType),
            trackBean,
            remoteConfigManager,
        ).startUpload()
    }

    /**
     * There is no canUpload check here. Example: with a HASH type, if hashCountLimit() is 100 and
     * count is 30, a hash upload is scheduled after hashDelay(); at a count of 100 or more it is
     * posted at once. TIMING and any unrecognised type use the timing limit and delay instead.
     */
    override fun flushChecked(count: Int, uploadType: Int, dataType: Int) {
        LogHelper.logger.i(TAG,"appId=[$appId] flushChecked count=$count, uploadType=$uploadType, dataType=$dataType, enableUploadProcess=${AppContextHolder.enableUploadProcess}")
        if(AppContextHolder.enableUploadProcess){
            when {
                uploadType == UploadType.REALTIME.value -> {
                    realtimeUploader.flush(dataType)
                }
                uploadType == UploadType.HASH.value -> {
                    if (count >= remoteConfigManager.hashCountLimit()) {
                        batchUploader.postHash(dataType)
                    } else {
                        batchUploader.scheduleHashDelayed(remoteConfigManager.hashDelay(), dataType)
                    }
                }
                else -> {
                    if (count >= remoteConfigManager.timingCountLimit()) {
                        batchUploader.postTiming(dataType)
                    } else {
                        batchUploader.scheduleTimingDelayed(remoteConfigManager.timingDelay(), dataType)
                    }
                }
            }
        }else{
            // The count is forwarded under the bundle key "num".
            flushCheckRemote(appId,count, uploadType, dataType)
        }
    }

    /**
     * Not gated by canUpload; anything that is not realtime, including unknown upload types, is
     * enqueued for batch upload.
     */
    override fun uploadTrackBean(trackBean: TrackBean) {
        if(AppContextHolder.enableUploadProcess){
            if (trackBean.upload_type == UploadType.REALTIME.value) {
                realtimeUploader.uploadTrackBean(trackBean)
            } else {
                batchUploader.enqueueTrack(trackBean)
            }
        }else{
            flushWithTrackBeanRemote(appId,trackBean)
        }
    }

    override fun flush(uploadType: Int, dataType: Int) {
        LogHelper.logger.i(TAG,"appId=[$appId] dataType=[$dataType] flush isMainProcess=${ProcessNames.isMainProcess2()}, enableUploadProcess =${AppContextHolder.enableUploadProcess}, uploadType=$uploadType")
        if (!canUpload()) {
            return
        }

        if (!checkUploadProcess()) {
            return
        }

        when {
            uploadType == UploadType.REALTIME.value -> {
                uploadRealtime(dataType)
            }
            // Pending realtime data for this type is flushed before the hash tasks start; the
            // Wi-Fi task is added only when NetworkUtil.f returns true.
            uploadType == UploadType.HASH.value -> {
                realtimeUploader.flush(dataType)
                uploadHashAllNet(dataType)
                if (NetworkUtil.f(AppContextHolder.context)) {
                    uploadHashWifi(dataType)
                }
            }
            uploadType == UploadType.TIMING.value -> {
                realtimeUploader.flush(dataType)
                uploadTimingAllNet(dataType)
                if (NetworkUtil.f(AppContextHolder.context)) {
                    uploadTimingWifi(dataType)
                }
            }
            else -> {
                // Unknown types are only logged, and only after both gates have passed.
                LogHelper.logger.w(TAG, "uploadType=[$uploadType] is error")
            }
        }
    }

    /**
     * Realtime uploads use only the all-network type; there is no Wi-Fi variant for them.
     */
    private fun uploadRealtime(dataType: Int) {
        TrackUploadTask(appId,
            UploadType.REALTIME.value,
            dataType,
            NetType.NET_TYPE_ALL_NET,
            trackEventDao,
            remoteConfigManager
        ).startUpload()
    }

    private fun uploadTimingAllNet(dataType: Int) {
        TrackUploadTask(
            appId,
            UploadType.TIMING.value,
            dataType,
            NetType.NET_TYPE_ALL_NET,
            trackEventDao,
            remoteConfigManager,
        ).startUpload()
    }

    private fun uploadTimingWifi(dataType: Int) {
        TrackUploadTask(
            appId,
            UploadType.TIMING.value,
            dataType,
            NetType.NET_TYPE_WIFI,
            trackEventDao,
            remoteConfigManager,
        ).startUpload()
    }

    private fun uploadHashAllNet(dataType: Int) {
        TrackUploadTask(
            appId,
            UploadType.HASH.value,
            dataType,
            NetType.NET_TYPE_ALL_NET,
            trackEventDao,
            remoteConfigManager,
        ).startUpload()
    }

    private fun uploadHashWifi(dataType: Int) {
        TrackUploadTask(
            appId,
            UploadType.HASH.value,
            dataType,
            NetType.NET_TYPE_WIFI,
            trackEventDao,
            remoteConfigManager,
        ).startUpload()
    }

    /**
     * Only the batch worker is told to flush; the realtime uploader is left as it is.
     */
    override fun release() {
        batchUploader.postFlush()
    }

    /**
     * Applies the same gates as flush, then covers every known data type, BIZ before TECH.
     */
    override fun flushAll() {
        LogHelper.logger.i(TAG,"appId=[$appId] flushAll isMainProcess=${ProcessNames.isMainProcess2()}, enableUploadProcess =${AppContextHolder.enableUploadProcess}")
        if (!canUpload()) {
            return
        }

        if (!checkUploadProcess()) {
            return
        }

        flushDataType(TrackDataType.BIZ.value)
        flushDataType(TrackDataType.TECH.value)
    }

    /**
     * Equivalent to the HASH and TIMING branches of flush combined: a realtime flush, both
     * all-network tasks, then both Wi-Fi tasks when NetworkUtil.f returns true.
     */
    private fun flushDataType(dataType: Int) {
        realtimeUploader.flush(dataType)
        uploadTimingAllNet(dataType)
        uploadHashAllNet(dataType)
        if (NetworkUtil.f(AppContextHolder.context)) {
            uploadTimingWifi(dataType)
            uploadHashWifi(dataType)
        }
    }

    /**
     * 是否可以进行上传
     */
    private fun canUpload(): Boolean {
        // Short-circuits, so the network check is skipped when uploading is not allowed.
        val isCanUpload = AppContextHolder.isUploadAllowed() && NetworkUtil.e(AppContextHolder.context)
        if (!isCanUpload) {
            // Logged under its own tag, not under TAG.
            LogHelper.logger.i("UploadTaskStart", "appId=[$appId], flush isCanUpload:$isCanUpload")
        }
        return isCanUpload
    }

    public companion object {
        private const val TAG = "TrackUploadManager"
    }

    /**
     * The bundle keys and the method name "flushCheck" must match what TrackProvider reads. Any
     * exception, including a missing provider, is caught and logged, and the result of the call is
     * ignored.
     */
    @WorkerThread
    private fun flushCheckRemote(appId: Long, count: Int, uploadType: Int, dataType: Int){
        LogHelper.logger.i(TAG,"appId=[$appId] flushCheckRemote count=$count, uploadType=$uploadType, dataType=$dataType enableUploadProcess=${AppContextHolder.enableUploadProcess}")
        runCatching {
            val contentResolver = context.contentResolver
            val uri = TrackProvider.getContentUri()
            val bundle = Bundle().apply {
                putLong("appId", appId)
                putInt("num", count)
                putInt("uploadType", uploadType)
                putInt("dataType", dataType)
            }
            contentResolver.call(uri, "flushCheck", null, bundle)
        }.onFailure {
            LogHelper.logger.i(TAG, "appId=[$appId] dataType=[$dataType] flushCheckRemote: error=$it")
        }
    }

    @WorkerThread
    private fun flushRemote(appId: Long){
        LogHelper.logger.i(TAG,"appId=[$appId] flushRemote")
        runCatching {
            val contentResolver = context.contentResolver
            val uri = TrackProvider.getContentUri()
            val bundle = Bundle().apply {
                putLong("appId", appId)
            }
            contentResolver.call(uri, "flush", null, bundle)
        }.onFailure {
            LogHelper.logger.i(TAG, "appId=[$appId] flushRemote: error=$it")
        }
    }

    @WorkerThread
    private fun flushWithTrackBeanRemote(appId: Long, trackBean: TrackBean){
        LogHelper.logger.i(TAG,"appId=[$appId] flushWithTrackBeanRemote trackBean=$trackBean enableUploadProcess=${AppContextHolder.enableUploadProcess}")
        runCatching {
            val contentResolver = context.contentResolver
            val uri = TrackProvider.getContentUri()
            val bundle = Bundle().apply {
                putLong("appId", appId)
                // The bean crosses to the provider as the string form of TrackBean.e's result,
                // because the bundle carries it under a String key.
                putString("trackBean", TrackBean.e(trackBean).toString())
            }
            contentResolver.call(uri, "flushWithTrackBean", null, bundle)
        }.onFailure {
            // Failure here is logged at error level, unlike the other two remote calls.
            LogHelper.logger.e(TAG, "appId=[$appId] trackBean=[$trackBean] flushWithTrackBeanRemote: error=$it")
        }
    }
}
