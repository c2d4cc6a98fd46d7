/*
 * Stores, reads, counts and removes tracking events for one appId in a local database, with each
 * public operation serialized on one private lock. insertEvents first compares the database file's
 * size with the configured warning size. Once it is reached, makeSpace deletes up to 100 of the
 * oldest TECH events, then BIZ events, before the batch is written grouped by runtime class. Reads
 * select rows by _id and cache status in ascending _id order, so callers can page through them by
 * start id.
 */
package app.track.db

import android.content.ContentValues
import android.os.SystemClock
import app.core.TrackExt
import app.database.DbOptions
import app.database.TrackDatabase
import app.database.query.QueryParams
import app.network.TrackDataType
import app.track.helper.AppTrackStore
import app.track.model.TrackEvent
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import java.io.File

internal class DatabaseTrackEventDao(
    private val appId: Long,
    private val database: TrackDatabase,
    private val databaseFile: File
) : TrackEventDao {

    /**
     * Guards every public operation. makeSpace runs inside it and calls deleteEvents, which locks
     * again; this works because JVM monitors are reentrant.
     */
    private val lock = Any()

    companion object {
        private const val TAG = "TrackRecord"
    }

    override fun countByDataType(
        dataType: Int,
        clazz: Class<out TrackEvent>
    ): Int {
        synchronized(lock) {
            return database.queryCount(
                clazz,
                "data_type=$dataType"
            )
        }
    }

    override fun deleteEvents(data: List<TrackEvent>): Int {
        // An empty list returns 0 without touching the database.
        if (data.isNullOrEmpty()) {
            TrackExt.getLogger().debug(TAG, "appId=[$appId], delete event data is null or empty.")
            return 0
        }
        synchronized(lock) {
            return runCatching {
                // All ids go into one IN clause, e.g. ids 3, 7, 9 give _id in (3,7,9), and the
                // table comes from the first element's class. The list size is returned rather
                // than a count from the database, and any exception yields 0.
                val ids = data.joinToString(",") { it._id.toString() }
                database.delete(
                    "_id in ($ids)",
                    data[0].javaClass
                )
                data.size
            }.getOrDefault(0)
        }
    }

    /**
     * 插入 TrackEvent
     *
     * @return 成功写入的条数，为 -1 时表示写入失败
     */
    override fun insertEvents(data: List<TrackEvent>): Int {
        TrackExt.getLogger().info("Track.TrackEventDaoImpl", "insert ITrackEventList:${data.size}")
        // Empty input is reported as -1, the same value as a failed write, while deleteEvents
        // returns 0 for empty input.
        if (data.isEmpty()) {
            return -1
        }
        synchronized(lock) {
            var insertSize = data.size
            // Once the file has reached the warning size, the batch is written only if makeSpace
            // removed at least one row; otherwise -1 is returned without inserting.
            if (isDatabaseFull()) {
                TrackExt.getLogger().info(
                    "Track.TrackEventDaoImpl",
                    "There is not enough space left on the device to store events, so will delete 100 oldest events"
                )
                if (makeSpace(data) > 0) {
                    insertSize = insertGrouped(data)
                } else {
                    insertSize = -1
                }
            } else {
                insertSize = insertGrouped(data)
            }
            return insertSize
        }
    }

    override fun queryEvents(
        startIndex: Long,
        limit: Int,
        dataType: Int,
        eventCacheStatus: Int,
        clazz: Class<out TrackEvent>
    ): List<TrackEvent>? {
        TrackExt.getLogger().debug(
            "Track.TrackEventDaoImpl",
            "appId[$appId]  queryTrackMetaBeanList start, clazz=${clazz.simpleName}, eventCacheStatus:$eventCacheStatus , dataType:$dataType"
        )
        synchronized(lock) {
            // A dataType of -1 drops the type condition, e.g. startIndex 10, status 0, dataType -1
            // gives _id >= 10 AND event_cache_status=0.
            val where = StringBuilder().apply {
                append("_id >= $startIndex")
                append(" AND ")
                append("event_cache_status=$eventCacheStatus")
                if (dataType != -1) {
                    append(" AND ")
                    append("data_type=$dataType")
                }
            }.toString()
            // Ascending _id order with the limit lets a caller fetch the next page by starting
            // after the largest _id returned.
            return database.query(
                QueryParams(
                    selection = where,
                    orderBy = "_id ASC",
                    limit = limit.toString()
                ),
                clazz
            )
        }
    }

    override fun queryEventsFrom(
        startIndex: Long,
        limit: Int,
        eventCacheStatus: Int,
        clazz: Class<out TrackEvent>
    ): List<TrackEvent>? {
        return queryEvents(
            startIndex = startIndex,
            limit = limit,
            dataType = -1,
            eventCacheStatus = eventCacheStatus,
            clazz = clazz
        )
    }

    override fun updateEventCacheStatus(
        ids: List<Long>,
        eventCacheStatus: Int,
        dataType: Int,
        clazz: Class<out TrackEvent>
    ): Int {
        synchronized(lock) {
            // Sets event_cache_status on every listed _id in the class's table in one statement.
            // The database's result is returned, and an exception yields 0.
            return runCatching {
                val idsStr = ids.joinToString(",")
                val values = ContentValues().apply {
                    put("event_cache_status", eventCacheStatus)
                }
                database.update(
                    values,
                    "_id in ($idsStr)",
                    clazz
                )
            }.getOrDefault(0)
        }
    }


    //db文件是否爆满
    private fun isDatabaseFull(): Boolean {
        // A missing file counts as not full, so cleanup is never triggered before the file exists.
        if (!databaseFile.exists()) return false
        TrackExt.getLogger().debug(
            "Track.TrackEventDaoImpl",
            "database size is:" + databaseFile.length() / (1024 * 1024.toFloat()) + "M"
        )
        //获取配置的预警大小
        return databaseFile.length() >= AppTrackStore.getInstance(appId).getDatabaseWarningSize()
    }

    private fun List<TrackEvent>.groupByClass(): Map<Class<out TrackEvent>, List<TrackEvent>> {
        return groupBy { it::class.java }
    }

    /**
     * 删除最早的事件，返回被删除的事件数量
     */
    private fun deleteOldestEvents(
        number: Int,
        clazz: Class<out TrackEvent>,
        where: String
    ): Int {
        // Selects up to number rows matching where, oldest event_time first, and deletes them
        // through deleteEvents. A null query result or any exception counts as 0 deleted.
        return runCatching {
            val oldestList = database.query(
                QueryParams(
                    selection = where,
                    orderBy = "event_time ASC",
                    limit = number.toString()
                ),
                clazz
            )
            oldestList?.run { deleteEvents(this) } ?: 0
        }.getOrDefault(0)
    }

    /**
     * 腾出空间，删除最早的事件，返回删除的条数
     */
    private fun makeSpace(data: List<TrackEvent>): Int {
        val eventIds = listOf<Class<out TrackEvent>>(
            TrackEventHashWifi::class.java,
            TrackEventHashAllNet::class.java,
            TrackEventWifi::class.java,
            TrackEventAllNet::class.java,
            TrackEventRealTime::class.java
        )
        val startTime = SystemClock.elapsedRealtime()
        var deleteCount = 0
        // 限制删除条数
        val maxDeleteCount = 100
        // 优先删除 TECH 数据类型
        deleteCount += deleteOldestEvents(maxDeleteCount, data[0].javaClass, "data_type = ${TrackDataType.TECH.value}")
        eventIds.forEach {
            if (deleteCount >= maxDeleteCount) {
                return@forEach
            }
            if (it == data[0].javaClass) return@forEach
            deleteCount += deleteOldestEvents(maxDeleteCount - deleteCount, it, "data_type = ${TrackDataType.TECH.value}")
        }
        TrackExt.getLogger().debug(
            TAG,
            "appId=[$appId], deleted [$deleteCount] TECH oldest events. 耗时:${SystemClock.elapsedRealtime() - startTime} ms"
        )
        // 已经删除的数量不足
        if (deleteCount < maxDeleteCount) {
            val start1 = SystemClock.elapsedRealtime()
            deleteCount += deleteOldestEvents(maxDeleteCount - deleteCount, data[0].javaClass, "data_type = ${TrackDataType.BIZ.value}")
            eventIds.forEach {
                if (deleteCount >= maxDeleteCount) {
                    return@forEach
                }
                if (it == data[0].javaClass) return@forEach
                deleteCount += deleteOldestEvents(maxDeleteCount - deleteCount, it, "data_type = ${TrackDataType.BIZ.value}")
            }
            TrackExt.getLogger().debug(
                TAG,
                "appId=[$appId], deleted [$deleteCount] BIZ oldest events. 耗时:${SystemClock.elapsedRealtime() - start1} ms"
            )
        }
        return deleteCount
    }

    /**
     * Bulk insert grouped by event class
     *
     * @return 成功写入的条数，为 -1 时表示写入失败
     */
    private fun insertGrouped(data: List<TrackEvent>): Int {
        return runCatching {
            var result: Array<Long>? = null
            // Each class group is inserted with conflicts ignored. result is overwritten on every
            // pass, so the value checked afterwards comes from the final group's insert.
            data.groupByClass().values.forEach { list ->
                result = database.insert(list, DbOptions.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                TrackExt.getLogger().debug(
                    "Track.TrackEventDaoImpl",
                    "appId[$appId] insertTrackMetaBean array=${result?.get(0)}"
                )
            }
            // Returns the full batch size when that result's first entry is not -1, and -1
            // otherwise or on any exception.
            result.let { if (it != null && it[0] != -1L) data.size else -1 }
        }.getOrDefault(-1)
    }
}
