/*
 * Buffers per-minute counts of track record timestamps into balance storage on a background
 * thread, and decides when to start a balance upload. reportEvent writes the bucketed counts.
 * checkBalanceUpload then compares the callback's serverTime with the last upload time, which is
 * cached in memory and persisted per appId in preferences.
 */
package app.balance2

import app.balance.BalanceStorage
import app.core.TrackExt
import app.prefs.PrefsHelper
import app.remoteconfig.RemoteConfigManager
import app.track.BalanceUploadRequest
import ntp.ConfigLoader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.math.abs

class TrackRecordStore(
    private val appId: Long,
    private val balanceEventDao: BalanceStorage,
    private val remoteConfigManager: RemoteConfigManager,
) {
    /**
     * A single worker thread runs reportEvent bodies in submission order, so this store's storage
     * writes never interleave.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor { it: Runnable ->
        Thread(
            it,
            "track_balance_task_${getAppId()}"
        )
    }

    //上次上传余额的时间|初始0
    private var lastUploadTime: Long = 0

    fun reportEvent(event: TrackRecord) {
        executor.execute {
            //按分钟分组记录数量
            if (event.c()?.isNullOrEmpty() == false) {
                countEventsByDay(event.c()).forEach {
                    balanceEventDao.e(
                        dateTimeStr = it.key,
                        topActives = it.value,
                        scene = event.d()
                    )
                }
                checkBalanceUpload()
            }
            event.b()?.forEach {
                // For example, 1700000123456 aligns to 1700000100000; these writes add 1 each and
                // skip the upload check.
                val dateTimeStr: Long = alignToMinute(it)
                balanceEventDao.b(dateTimeStr, 1, event.d())
            }
            event.e()
        }
    }

    fun checkBalanceUpload() {
        ConfigLoader.h { serverTime, _ ->
            val interval: Long = abs(serverTime - getLastUploadTime())
            val isTimeToUpload = interval > remoteConfigManager.m()
            TrackExt.getLogger().b(
                "TrackBalanceContext",
                "appId=[${getAppId()}] checkBalanceUpload lastUploadTime=${getLastUploadTime()}, interval =${interval}, isTimeToUpload=$isTimeToUpload"
            )
            if (isTimeToUpload) {
                val balanceUploadTask = BalanceUploadTask(
                    appId = getAppId(),
                    balanceEventDao = balanceEventDao,
                    remoteConfigManager = remoteConfigManager,
                    request = BalanceUploadRequest(getAppId())
                )
                // The task's run() is called directly, on whichever thread invokes this callback.
                balanceUploadTask.run()
            }
        }
    }

    /**
     * Keeps timestamps less than 604800000 ms (7 × 24 × 3600 × 1000) older than serverTime; a null
     * list gives an empty map.
     */
    private fun countEventsByDay(list: List<Long>?): ConcurrentHashMap<Long, Long> {
        val dateMap = ConcurrentHashMap<Long, Long>()
        //只统计七天内的记录
        ConfigLoader.h { serverTime, _ ->
            list?.forEach { timestamp ->
                // 时间戳距当前时间超过7天则忽略
                if (serverTime - timestamp < 604800000L) {
                    //按分钟对齐，每分钟一条记录
                    val dateStr: Long = alignToMinute(timestamp)
                    // 1700000123456 and 1700000150000 share one bucket: the first inserts 1, and
                    // the second replaces it with 2.
                    if (dateMap.containsKey(dateStr)) {
                        dateMap[dateStr]?.also {
                            dateMap.replace(dateStr, it + 1)
                        }
                    } else {
                        dateMap.putIfAbsent(dateStr, 1L)
                    }
                }
            }
        }
        return dateMap
    }

    fun getAppId(): Long {
        return appId
    }

    fun getLastUploadTime(): Long {
        // Zero or negative means not loaded, so preferences are read again on each call until a
        // positive time is stored.
        if (lastUploadTime <= 0) {
            lastUploadTime = PrefsHelper.i(appId).getLong("balance_last_upload_time", 0)
        }
        return lastUploadTime
    }

    fun setLastUploadTime(time: Long) {
        lastUploadTime = time
        PrefsHelper.i(appId).c("balance_last_upload_time", lastUploadTime)
    }

    /**
     * 对毫秒时间戳按分钟对齐，规则 秒 = 0 毫秒 = 0
     * 13位毫秒级
     */
    private fun alignToMinute(timestamp: Long): Long {
        // 1分钟 = 60秒 = 60*1000毫秒
        return (timestamp / (60 * 1000)) * (60 * 1000)
    }

    companion object
}
