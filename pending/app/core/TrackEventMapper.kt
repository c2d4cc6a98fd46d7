/*
 * Converts stored track events between JSON and five entity classes chosen by upload type and
 * network type. parseEvent and getEventClass share one selection: REALTIME gives
 * TrackEventRealTime, while TIMING and HASH each split into an all-net or a Wi-Fi class.
 * getNetType and getUploadType map a class back to those two numbers, and toJson writes the fields
 * that parseEvent reads. Unknown upload types or classes are logged and then give null or a
 * default.
 */
package app.core

import app.event.TrackEvent
import app.network.NetType
import app.network.TrackDataType
import app.network.UploadType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import org.json.JSONObject

object TrackEventMapper {
    // netType, isRealTime and uploadType are left to each entity's defaults.
    fun parseEvent(jsonString: String): TrackEvent? = runCatching {
        val json = JSONObject(jsonString)
        // Missing keys read as 0 or as the default given in the call.
        val oldId = json.optLong("_id")
        val data = json.optString("data")
        val eventTime = json.optLong("eventTime")
        // With these defaults, a record with neither netType nor uploadType parses as
        // TrackEventAllNet.
        val netType = json.optInt("netType", NetType.NET_TYPE_ALL_NET.value)
        val uploadType = json.optInt("uploadType", UploadType.TIMING.value)
        val encryptType = json.optInt("encryptType")
        val dataType = json.optInt("dataType", TrackDataType.BIZ.value)
        val eventCacheStatus = json.optInt("eventCacheStatus", 0)

        // Any netType other than all-net, unknown values included, picks a Wi-Fi class.
        val isAllNet = netType == NetType.NET_TYPE_ALL_NET.value

        when {
            // Real-time events ignore netType.
            uploadType == UploadType.REALTIME.value ->
                TrackEventRealTime(
                    _id = oldId,
                    data = data,
                    eventTime = eventTime,
                    encryptType = encryptType,
                    dataType = dataType,
                    eventCacheStatus = eventCacheStatus
                )

            uploadType == UploadType.TIMING.value ->
                if (isAllNet) TrackEventAllNet(
                    _id = oldId, data = data, eventTime = eventTime,
                    encryptType = encryptType, dataType = dataType,
                    eventCacheStatus = eventCacheStatus
                )
                else TrackEventWifi(
                    _id = oldId, data = data, eventTime = eventTime,
                    encryptType = encryptType, dataType = dataType,
                    eventCacheStatus = eventCacheStatus
                )

            uploadType == UploadType.HASH.value ->
                if (isAllNet) TrackEventHashAllNet(
                    _id = oldId, data = data, eventTime = eventTime,
                    encryptType = encryptType, dataType = dataType,
                    eventCacheStatus = eventCacheStatus
                )
                else TrackEventHashWifi(
                    _id = oldId, data = data, eventTime = eventTime,
                    encryptType = encryptType, dataType = dataType,
                    eventCacheStatus = eventCacheStatus
                )

            else -> {
                // Unlike getEventClass, an unknown uploadType here yields no event; for example,
                // uploadType 99 logs a warning and returns null.
                LogHelper.getLogger().warn("TrackExt", "return null uploadType=[$uploadType] is wrong")
                null
            }
        }
    }.getOrNull()

    /**
     * Uses the same selection as parseEvent, but an unknown uploadType falls back to the timing
     * classes; for example, all-net with 99 gives TrackEventAllNet.
     */
    fun getEventClass(netType: Int, uploadType: Int): Class<*> {
        val isAllNet = netType == NetType.NET_TYPE_ALL_NET.value

        return when {
            uploadType == UploadType.REALTIME.value -> TrackEventRealTime::class.java
            uploadType == UploadType.TIMING.value -> if (isAllNet) TrackEventAllNet::class.java else TrackEventWifi::class.java
            uploadType == UploadType.HASH.value -> if (isAllNet) TrackEventHashAllNet::class.java else TrackEventHashWifi::class.java
            else -> {
                LogHelper.getLogger().warn("TrackExt", "return TrackEventAllNet or TrackEventWifi when uploadType=[${uploadType}] is wrong")
                if (isAllNet) TrackEventAllNet::class.java else TrackEventWifi::class.java
            }
        }
    }

    /**
     * For TrackEventRealTime this reports all-net even when getEventClass chose it for a Wi-Fi
     * netType, so netType does not survive that round trip.
     */
    fun getNetType(clazz: Class<*>): Int {
        // Classes are compared for equality, so a subclass of an entity falls to the else branch.
        return when (clazz) {
            TrackEventAllNet::class.java -> NetType.NET_TYPE_ALL_NET.value
            TrackEventWifi::class.java -> NetType.NET_TYPE_WIFI.value
            TrackEventHashAllNet::class.java -> NetType.NET_TYPE_ALL_NET.value
            TrackEventHashWifi::class.java -> NetType.NET_TYPE_WIFI.value
            TrackEventRealTime::class.java -> NetType.NET_TYPE_ALL_NET.value
            else -> {
                LogHelper.getLogger().warn("TrackExt", "return all_net when clazz=[${clazz}] is wrong")
                NetType.NET_TYPE_ALL_NET.value
            }
        }
    }

    fun stripClientId(dataJson: JSONObject): JSONObject {
        // Parsing the serialized text builds a deep copy, so the removal never touches the
        // caller's object.
        val data = JSONObject(dataJson.toString())
        val headers = data.optJSONObject("head")
        // If "head" is missing or is not an object, the copy is returned unchanged.
        headers?.remove("\$client_id")
        return data
    }

    /**
     * Unknown classes default to TIMING with a warning.
     */
    fun getUploadType(clazz: Class<*>): Int {
        return when (clazz) {
            TrackEventRealTime::class.java -> UploadType.REALTIME.value
            TrackEventAllNet::class.java -> UploadType.TIMING.value
            TrackEventWifi::class.java -> UploadType.TIMING.value
            TrackEventHashAllNet::class.java -> UploadType.HASH.value
            TrackEventHashWifi::class.java -> UploadType.HASH.value
            else -> {
                LogHelper.getLogger().warn("TrackExt", "return TIMING when clazz=[${clazz}] is wrong")
                UploadType.TIMING.value
            }
        }
    }

    /**
     * Writes isRealTime besides the keys parseEvent reads; parseEvent ignores it and picks the
     * class from the event's stored netType and uploadType.
     */
    fun toJson(event: TrackEvent): JSONObject {
        val json = JSONObject()
        json.put("_id", event._id)
        json.put("data", event.data)
        json.put("eventTime", event.eventTime)
        json.put("netType", event.netType)
        json.put("isRealTime", event.isRealTime)
        json.put("uploadType", event.uploadType)
        json.put("encryptType", event.encryptType)
        json.put("dataType", event.dataType)
        json.put("eventCacheStatus", event.eventCacheStatus)
        return json
    }
}
