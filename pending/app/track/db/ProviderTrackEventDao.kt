/*
 * Implements the same event DAO operations for one appId by forwarding each one to
 * TrackEventProvider through ContentResolver.call, with a method name and a Bundle of arguments.
 * Events travel as JSON strings built by TrackEventMapper. An event class is described to the
 * provider by its net type and upload type. Every call runs inside runCatching, so a failure is
 * logged and becomes 0, or null for queries, and the exception never reaches the caller.
 */
package app.track.db

import android.content.Context
import android.os.Bundle
import app.core.TrackEventMapper
import app.core.TrackExt
import app.track.model.TrackEvent
import app.track.provider.TrackEventProvider
import app.util2.getIntSafely
import app.util2.getStringArrayListSafely

/**
 * Holds no state besides appId and the Context used to reach the provider, so each call is
 * independent of the others.
 */
internal class ProviderTrackEventDao(
    private val appId: Long,
    private val context: Context
) : TrackEventDao {

    companion object {
        private const val TAG = "TrackEventDaoProviderImpl"
    }

    override fun countByDataType(
        dataType: Int,
        clazz: Class<out TrackEvent>
    ): Int {
        return runCatching {
            val bundle = context.contentResolver.call(
                TrackEventProvider.getUri(),
                "queryEventCount",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putInt("dataType", dataType)
                    putInt("eventNetType", TrackEventMapper.getNetType(clazz))
                    putInt("uploadType", TrackEventMapper.getUploadType(clazz))
                }
            )
            // A null reply Bundle gives a count of 0.
            bundle?.getIntSafely("count") ?: 0
        }.onFailure {
            TrackExt.getLogger().debug(TAG, "queryEventCount: error=$it")
        }.getOrDefault(0)
    }

    override fun deleteEvents(data: List<TrackEvent>): Int {
        // Whole events are sent, serialized to JSON, rather than a list of ids.
        return kotlin.runCatching {
            val list = arrayListOf<String>()
            data.forEach {
                list.add(TrackEventMapper.toJson(it).toString())
            }
            val bundle = context.contentResolver.call(
                TrackEventProvider.getUri(),
                "removeEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", list)
                }
            )
            bundle?.getIntSafely("count") ?: 0
        }.onFailure {
            TrackExt.getLogger().debug(TAG, "removeEvent: error=$it")
        }.getOrDefault(0)
    }

    override fun insertEvents(data: List<TrackEvent>): Int {
        // A failure here yields 0, whereas the database-backed insertEvents reports failure and
        // empty input as -1.
        return kotlin.runCatching {
            val list = arrayListOf<String>()
            data.forEach {
                list.add(TrackEventMapper.toJson(it).toString())
            }
            val bundle = context.contentResolver.call(
                TrackEventProvider.getUri(),
                "insertEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", list)
                }
            )
            bundle?.getIntSafely("count") ?: 0
        }.onFailure {
            TrackExt.getLogger().debug(TAG, "insertEvent: error=$it")
        }.getOrDefault(0)
    }

    override fun queryEvents(
        startIndex: Long,
        limit: Int,
        dataType: Int,
        eventCacheStatus: Int,
        clazz: Class<out TrackEvent>
    ): List<TrackEvent>? {
        return runCatching {
            // Sends the paging and filter arguments, with the event class passed as its net type
            // and upload type.
            val bundle = context.contentResolver.call(
                TrackEventProvider.getUri(),
                "queryEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putLong("startIndex", startIndex)
                    putInt("limit", limit)
                    putInt("dataType", dataType)
                    putInt("eventNetType", TrackEventMapper.getNetType(clazz))
                    putInt("uploadType", TrackEventMapper.getUploadType(clazz))
                    putInt("eventCacheStatus", eventCacheStatus)
                }
            )
            // Each returned JSON string is parsed back into an event, and strings that parse to
            // null are dropped. An empty or missing list yields null rather than an empty list.
            bundle?.getStringArrayListSafely("queryData")?.let {
                if (it.isNotEmpty()) {
                    arrayListOf<TrackEvent>().apply {
                        it.forEach { event ->
                            TrackEventMapper.parseEvent(event)?.let {
                                add(it)
                            }
                        }
                    }
                } else {
                    null
                }
            }
        }.onFailure {
            TrackExt.getLogger().debug(TAG, "queryEvent: error=$it")
        }.getOrNull()
    }

    override fun queryEventsFrom(
        startIndex: Long,
        limit: Int,
        eventCacheStatus: Int,
        clazz: Class<out TrackEvent>
    ): List<TrackEvent>? {
        // Passes -1 as dataType, the value that the database-backed queryEvents treats as no type
        // filter.
        return queryEvents(
            startIndex,
            limit,
            -1,
            eventCacheStatus,
            clazz
        )
    }

    override fun updateEventCacheStatus(
        ids: List<Long>,
        eventCacheStatus: Int,
        dataType: Int,
        clazz: Class<out TrackEvent>
    ): Int {
        return runCatching {
            val bundle = context.contentResolver.call(
                TrackEventProvider.getUri(),
                "updateEventCacheStatus",
                null,
                Bundle().apply {
                    // The ids go as a long array together with the type, status and class mapping.
                    // The reply's count is returned, or 0 on a null Bundle or a failure.
                    putLongArray("_id", ids.toLongArray())
                    putInt("dataType", dataType)
                    putInt("eventCacheStatus", eventCacheStatus)
                    putInt("eventNetType", TrackEventMapper.getNetType(clazz))
                    putInt("uploadType", TrackEventMapper.getUploadType(clazz))
                }
            )
            bundle?.getIntSafely("count") ?: 0
        }.onFailure {
            TrackExt.getLogger().debug(TAG, "updateEventCacheStatus: error=$it")
        }.getOrDefault(0)
    }
}
