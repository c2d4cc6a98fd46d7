/*
 * Builds the head and body JSON of tracking events, fills per-upload head fields, and turns stored
 * encrypted events back into TrackBean objects. A map of device and app fields, filled once when
 * the object is first used, seeds every head: toJsonWithHead and buildBaseParams copy it into a
 * fresh JSONObject, then blank, drop or replace entries bit by bit from a Long mask.
 * fillPostParams adds upload-time fields to a head it is handed, using the same mask test through
 * pickByFlag. Each of the three builders maps bit positions to keys in its own way, so a bit
 * number means nothing outside its method. parseEvent decrypts an event with the app's secret key
 * and reads group, id and track type from its body, and putAnnotatedFields copies JsonField-marked
 * fields into JSON by reflection.
 */
package app.core

import app.annotation.JsonField
import app.model.TrackEvent
import app.state.AppContextHolder
import app.state.ConfigCache
import app.track.helper.AppTrackStore
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.utils.NetworkUtil
import ntp.ConfigLoader
import org.json.JSONException
import org.json.JSONObject

/**
 * TrackParseUtil
 */
object TrackParseUtil {

    /**
     * Filled once when the object is first initialised and shared by every call; builders copy it
     * with JSONObject(commonParams), so their puts change the copy and never this map.
     */
    private val commonParams = HashMap<String, Any?>().apply {
        val appContext = AppContextHolder.getContext()
        put("\$client_id", DeviceInfo.getClientId())
        put("\$client_type", DeviceInfo.getClientType())
        put("\$ouid", DeviceInfo.getOuid())
        put("\$duid", DeviceInfo.getDuid())
        put("\$brand", DeviceInfo.getBrand())
        put("\$model", DeviceInfo.getModel())
        put("\$platform", DeviceInfo.getPlatform())
        put("\$os_version", DeviceInfo.getOsVersion())
        put("\$rom_version", DeviceInfo.getRomVersion())
        put("\$android_version", DeviceInfo.getAndroidVersion())
        put("\$sdk_package_name", AppContextHolder.getSdkPackageName())
        // A fixed number written into every head, not read from the device or the app context.
        put("\$sdk_version", 30427);
        put("\$carrier", DeviceInfo.getCarrier())
        put("\$region", AppContextHolder.getRegion())
        put("\$region_mark", DeviceInfo.getRegionMark())
        put("\$multi_user_id", DeviceInfo.getMultiUserId())
        put("\$app_uuid", DeviceInfo.getAppUuid())
        put("\$app_package", appContext.packageName)
        put("\$app_version", DeviceInfo.getAppVersion())
        put("\$region_code", DeviceInfo.getRegionCode())
        // Stored as a string, unlike $sdk_version, which goes in as an Int.
        put("\$app_version_code", DeviceInfo.getAppVersionCode().toString())
    }


    /**
     * parse to TrackBean
     */
    fun parseEvent(appId: Long, item: TrackEvent): TrackBean? {
        // If decryption yields null, the safe call skips the block and the method returns null.
        return decryptData(item, AppTrackStore.getInstance(appId).getSecretKey())?.run {
            // Empty plaintext is treated the same as a failed decryption.
            if (isNullOrEmpty()) {
                null
            } else {
                // Any failure to parse the JSON is logged, and getOrNull turns it into a null
                // result.
                runCatching {
                    val jsonObject = JSONObject(this)
                    val headJo = jsonObject.optJSONObject("head")
                    val bodyJo = jsonObject.optJSONObject("body")
                    // These defaults survive only when head or body is missing: group and id stay
                    // "", and the track type stays 1.
                    var eventGroup = ""
                    var eventId = ""
                    var trackType = 1
                    if (headJo != null && bodyJo != null) {
                        // Moves $event_access from the body to the head, but never overwrites a
                        // head value. For example, body {"$event_access":"x"} with no head key
                        // ends with the head holding "x" and the body without it.
                        val eventAccess = bodyJo.optString("\$event_access")
                        if (eventAccess.isNotEmpty()) {
                            bodyJo.remove("\$event_access")
                        }
                        if (!headJo.has("\$event_access") && eventAccess.isNotEmpty()) {
                            headJo.put("\$event_access", eventAccess)
                        }
                        eventGroup = bodyJo.optString(TrackBean.b("event_group"))
                        eventId = bodyJo.optString(TrackBean.b("event_id"))
                        // optInt gives 0 when the key is absent, so a present head and body
                        // without a track type produce 0, not the default 1.
                        trackType = bodyJo.optInt(TrackBean.b("track_type"))
                    }

                    // Only group, id and track type come from the payload; every other TrackBean
                    // field keeps its constructor default.
                    val trackBean = TrackBean(
                        event_group = eventGroup,
                        event_id = eventId,
                        track_type = trackType,
                    )
                    trackBean
                }.onFailure {
                    LogHelper.getLogger().d("TrackParseUtil", LogHelper.getStackTraceString(it))
                }.getOrNull()
            }
        }
    }

    /**
     * Builds the head/body JSON of an event; head fields whose bit is set in head_switch are blanked.
     */
    fun toJsonWithHead(eventData: TrackBean, appId: Long): JSONObject {
        // Assigned only inside the callback. If the callback has not run by the time the puts
        // below execute, $channel gets null and $custom_head falls back to an empty object.
        var appConfig: AppConfig? = null
        ConfigCache.fetchConfig(appId) {
            appConfig = it
        }
        val eventJson = JSONObject()
        // When a bit of head_switch is set, the matching head field is overwritten with "" instead
        // of its real value.
        val headSwitch = eventData.head_switch
        try {
            val jsonObject = JSONObject(commonParams).apply {
                try {
                    // $client_id is blanked for any track_type other than 1, whatever bit 0 holds.
                    // For example, track_type 2 with head_switch 0 still sends "".
                    if (eventData.track_type != 1 || checkFlagBit(headSwitch, 0)) {
                        put("\$client_id", "")
                    }
                    if (checkFlagBit(headSwitch, 1)) {
                        put("\$client_type", "")
                    }
                    if (checkFlagBit(headSwitch, 2)) {
                        // $custom_client_id, $channel, $app_id, $user_id, the product version,
                        // $custom_head, $track_type and $event_access are not in commonParams, so
                        // each branch pair always writes the key, either blank or with its value.
                        put("\$custom_client_id", "")
                    } else {
                        put("\$custom_client_id", AppTrackStore.getInstance(appId).getCustomClientId())
                    }

                    if (checkFlagBit(headSwitch, 3)) {
                        put("\$ouid", "")
                    }

                    if (checkFlagBit(headSwitch, 4)) {
                        put("\$duid", "")
                    }

                    if (checkFlagBit(headSwitch, 5)) {
                        put("\$brand", "")
                    }

                    if (checkFlagBit(headSwitch, 6)) {
                        put("\$model", "")
                    }

                    if (checkFlagBit(headSwitch, 7)) {
                        put("\$platform", "")
                    }

                    if (checkFlagBit(headSwitch, 8)) {
                        put("\$os_version", "")
                    }

                    if (checkFlagBit(headSwitch, 9)) {
                        put("\$rom_version", "")
                    }

                    if (checkFlagBit(headSwitch, 10)) {
                        put("\$android_version", "")
                    }

                    if (checkFlagBit(headSwitch, 11)) {
                        put("\$sdk_package_name", "")
                    }

                    if (checkFlagBit(headSwitch, 12)) {
                        put("\$sdk_version", "")
                    }

                    if (checkFlagBit(headSwitch, 13)) {
                        put("\$channel", "")
                    } else {
                        put("\$channel", appConfig?.channel)
                    }

                    if (checkFlagBit(headSwitch, 14)) {
                        put("\$carrier", "")
                    }

                    // Bit 15 is skipped here, and bits 20 and 22 are not read anywhere in this
                    // method.
                    if (checkFlagBit(headSwitch, 16)) {
                        put("\$region", "")
                    }

                    if (checkFlagBit(headSwitch, 17)) {
                        put("\$region_mark", "")
                    }

                    if (checkFlagBit(headSwitch, 18)) {
                        put("\$multi_user_id", "")
                    }

                    if (checkFlagBit(headSwitch, 19)) {
                        put("\$app_id", "")
                    } else {
                        put("\$app_id", appId.toString())
                    }

                    if (checkFlagBit(headSwitch, 21)) {
                        put("\$app_uuid", "")
                    }

                    if (checkFlagBit(headSwitch, 23)) {
                        put("\$app_package", "")
                    }

                    if (checkFlagBit(headSwitch, 24)) {
                        put("\$app_version", "")
                    }

                    if (checkFlagBit(headSwitch, 25)) {
                        put("\$user_id", "")
                    } else {
                        put("\$user_id", AppTrackStore.getInstance(appId).getUserId())
                    }

                    if (checkFlagBit(headSwitch, 26)) {
                        put("\$cloud_torranor_product_version", "")
                    } else {
                        put(
                            "\$cloud_torranor_product_version",
                            ConfigCache.get(appId).getCloudConfig().getProductVersion()
                        )
                    }

                    if (checkFlagBit(headSwitch, 27)) {
                        put("\$custom_head", JSONObject())
                    } else {
                        var customHead: JSONObject? = null
                        try {
                            // With no config, an empty object is used. An unparsable customHead
                            // string lands in the catch and is replaced by an empty object as
                            // well.
                            customHead = appConfig?.let {
                                JSONObject(it.customHead)
                            } ?: JSONObject()
                        } catch (e: Exception) {
                            try {
                                customHead = JSONObject()
                            } catch (e: Exception) {
                                LogHelper.getLogger().d(
                                    "TrackParseUtil",
                                    LogHelper.getStackTraceString(e)

                                )
                                // This return exits the whole method while eventJson is still
                                // empty, because head and body are only added after the apply
                                // block.
                                return eventJson
                            }
                        }
                        put("\$custom_head", customHead)
                    }
                    if (checkFlagBit(headSwitch, 28)) {
                        put("\$region_code", "")
                    }


                    if (checkFlagBit(headSwitch, 29)) {
                        put("\$app_version_code", "")
                    }

                    if (checkFlagBit(headSwitch, 30)) {
                        // Unlike the other bits, bit 30 forces the value 1 rather than a blank.
                        put("\$track_type", 1)
                    } else {
                        put("\$track_type", eventData.track_type)
                    }

                    if (checkFlagBit(headSwitch, 31)) {
                        put("\$event_access", "")
                    } else {
                        put("\$event_access", eventData.event_access)
                    }

                } catch (ex: Exception) {
                    LogHelper.getLogger().d(
                        "TrackParseUtil",
                        LogHelper.getStackTraceString(ex)
                    )
                    // Any exception while building the head ends the method with an empty
                    // JSONObject that has neither head nor body.
                    return eventJson
                }
            }

            // The body is built before either key is put, so a failure here leaves eventJson
            // without a head as well.
            val bodyJsonObject = TrackBean.d(eventData)
            eventJson.put("head", jsonObject)
            eventJson.put("body", bodyJsonObject)

        } catch (e: Exception) {
            LogHelper.getLogger().d("TrackParseUtil", LogHelper.getStackTraceString(e))
        }
        return eventJson
    }

    /**
     * Fills the passed object in place and returns that same object. A null argument skips every
     * put and returns null. Here a set bit mostly writes "", except $post_time, which gets 0L.
     */
    @Throws(JSONException::class)
    fun fillPostParams(appId: Long, it: JSONObject?, postTime: Long, cloudHeadSwitch: Long): JSONObject? {
        // The client id and type are written only when both duid and ouid are null or blank. For
        // example, duid "" and ouid null qualify, while a non-blank ouid skips both puts.
        if (DeviceInfo.getDuid().isNullOrBlank() &&
            DeviceInfo.getOuid().isNullOrBlank()
        ) {
            it?.put(
                "\$client_id",
                pickByFlag(
                    flag = cloudHeadSwitch,
                    bit = 0,
                    whenClear = AppTrackStore.getInstance(appId).getClientId(),
                    whenSet = ""
                )
            )
            it?.put(
                "\$client_type",
                pickByFlag(
                    flag = cloudHeadSwitch,
                    bit = 1,
                    whenClear = 2,
                    whenSet = ""
                )
            )
        }

        it?.put(
            "\$custom_client_id",
            pickByFlag(
                flag = cloudHeadSwitch,
                bit = 2,
                whenClear = AppTrackStore.getInstance(appId).getCustomClientId(),
                whenSet = ""
            )
        )

        it?.put(
            "\$ouid", pickByFlag(
                flag = cloudHeadSwitch,
                bit = 3,
                whenClear = DeviceInfo.getOuid(),
                whenSet = ""
            )
        )

        it?.put(
            "\$duid", pickByFlag(
                flag = cloudHeadSwitch,
                bit = 4,
                whenClear = DeviceInfo.getDuid(),
                whenSet = ""
            )
        )

        // Bit 15 controls $access here, while buildBaseParams uses bit 20 for it.
        it?.put(
            "\$access",
            pickByFlag(
                flag = cloudHeadSwitch,
                bit = 15,
                whenClear = NetworkUtil.d(AppContextHolder.getContext()),
                whenSet = ""
            )
        )

        it?.put(
            "\$region", pickByFlag(
                flag = cloudHeadSwitch,
                bit = 16,
                whenClear = AppContextHolder.getRegion(),
                whenSet = ""
            )
        )

        // A set bit 20 writes 0L, not "", so the field stays numeric.
        it?.put(
            "\$post_time", pickByFlag(
                flag = cloudHeadSwitch,
                bit = 20,
                whenClear = postTime,
                whenSet = 0L
            )
        )

        it?.put(
            "\$user_id",
            pickByFlag(
                flag = cloudHeadSwitch,
                bit = 25,
                whenClear = AppTrackStore.getInstance(appId).getUserId(),
                whenSet = ""
            )
        )
        return it

    }


    fun putAnnotatedFields(obj: Any?, jo: JSONObject) {
        // A null object writes nothing and leaves jo unchanged.
        if (obj == null) return
        // Walk the inheritance chain (self → superclass → …), stopping before Object.
        var cls: Class<*> = obj.javaClass
        do {
            for (field in cls.declaredFields) {
                // Fields without JsonField are skipped.
                val ann = field.getAnnotation(JsonField::class.java) ?: continue

                // An empty annotation value falls back to the Java field name.
                val key = if (ann.value.isEmpty()) field.name else ann.value
                // Needed so that private fields can be read by reflection.
                field.isAccessible = true
                // The subclass is walked before its superclasses, so when a superclass field uses
                // the same key, its later put replaces the subclass value.
                jo.put(key, field.get(obj))
            }
            // Steps up one class, and the loop stops once Object is reached, so Object's own
            // fields are never read.
            cls = cls.superclass as Class<*>
        } while (cls != Any::class.java)
    }

    private fun decryptData(item: TrackEvent, key: String): String? {
        // The item's own encryptType is passed along, and a null result propagates to parseEvent.
        return CryptoUtil.decrypt(item.data, key, item.encryptType)
    }

    /**
     * Shifts the mask right by bit and tests the lowest bit. For example, flag 10 (binary 1010)
     * with bit 1 gives 5 and 1 = 1, which is set; with bit 2 it gives 2 and 1 = 0, which is clear.
     */
    private fun checkFlagBit(flag: Long, bit: Int) = flag shr bit and 1 != 0L


    /**
     * Uses its own bit layout, distinct from toJsonWithHead. A set bit puts null, and org.json's
     * put with a null value removes the key, so suppressed fields are absent rather than blank.
     * The same applies to an else branch whose value is null.
     */
    fun buildBaseParams(appId: Long, cloudHeadSwitch: Long): JSONObject =
        JSONObject(commonParams).apply {

            // Every put runs inside this callback. If it has not run when fetchConfig returns, the
            // result is a plain copy of commonParams.
            ConfigCache.fetchConfig(appId) { cfg ->

                var postTime = 0L
                // postTime changes only if this callback runs before $post_time is written.
                // Otherwise 0 is sent.
                ConfigLoader.getTime { post, _ ->
                    postTime = post
                }
                val appContext = AppContextHolder.getContext()

                if (checkFlagBit(cloudHeadSwitch, 0))
                    put("\$client_id", null)

                if (checkFlagBit(cloudHeadSwitch, 1))
                    put("\$client_type", null)

                if (checkFlagBit(cloudHeadSwitch, 2))
                    put("\$custom_client_id", null)
                else put("\$custom_client_id", AppTrackStore.getInstance(appId).getCustomClientId())

                // In this layout bit 3 controls $duid and bit 16 controls $ouid, and $duid is
                // always rewritten from DeviceInfo when the bit is clear.
                if (checkFlagBit(cloudHeadSwitch, 3))
                    put("\$duid", null)
                else put("\$duid", DeviceInfo.getDuid())

                if (checkFlagBit(cloudHeadSwitch, 4))
                    put("\$brand", null)

                if (checkFlagBit(cloudHeadSwitch, 5))
                    put("\$model", null)

                if (checkFlagBit(cloudHeadSwitch, 6))
                    put("\$platform", null)

                if (checkFlagBit(cloudHeadSwitch, 7))
                    put("\$os_version", null)

                if (checkFlagBit(cloudHeadSwitch, 8))
                    put("\$rom_version", null)

                if (checkFlagBit(cloudHeadSwitch, 9))
                    put("\$android_version", null)

                if (checkFlagBit(cloudHeadSwitch, 10))
                    put("\$sdk_version", null)

                if (checkFlagBit(cloudHeadSwitch, 11))
                    // The app id is stored as a string, as in toJsonWithHead.
                    put("\$app_id", null)
                else put("\$app_id", appId.toString())

                if (checkFlagBit(cloudHeadSwitch, 12))
                    put("\$post_time", null)
                else put("\$post_time", postTime)

                if (checkFlagBit(cloudHeadSwitch, 13))
                    put("\$app_package", null)

                if (checkFlagBit(cloudHeadSwitch, 14))
                    put("\$app_version", null)
                if (checkFlagBit(cloudHeadSwitch, 15))
                    put("\$region_code", null)

                if (checkFlagBit(cloudHeadSwitch, 16))
                    put("\$ouid", null)

                if (checkFlagBit(cloudHeadSwitch, 17))
                    put("\$sdk_package_name", null)

                if (checkFlagBit(cloudHeadSwitch, 18))
                    put("\$channel", null)
                else put("\$channel", cfg?.channel)

                if (checkFlagBit(cloudHeadSwitch, 19))
                    put("\$carrier", null)

                if (checkFlagBit(cloudHeadSwitch, 20))
                    put("\$access", null)
                else put("\$access", NetworkUtil.d(appContext))

                if (checkFlagBit(cloudHeadSwitch, 21))
                    put("\$region", null)

                if (checkFlagBit(cloudHeadSwitch, 22))
                    put("\$region_mark", null)

                if (checkFlagBit(cloudHeadSwitch, 23))
                    put("\$multi_user_id", null)

                if (checkFlagBit(cloudHeadSwitch, 24))
                    put("\$app_uuid", null)

                if (checkFlagBit(cloudHeadSwitch, 25))
                    // $app_name is added only by this builder.
                    put("\$app_name", null)
                else put("\$app_name", DeviceInfo.getAppName())

                if (checkFlagBit(cloudHeadSwitch, 26))
                    put("\$user_id", null)
                else put("\$user_id", AppTrackStore.getInstance(appId).getUserId())

                if (checkFlagBit(cloudHeadSwitch, 27))
                    put("\$cloud_torranor_product_version", null)
                else put(
                    "\$cloud_torranor_product_version",
                    ConfigCache.get(appId).getCloudConfig().getProductVersion()
                )

                if (checkFlagBit(cloudHeadSwitch, 28))
                    put("\$app_version_code", null)
            }
        }

    /**
     * If the bit is set, return whenSet; otherwise return whenClear.
     */
    private fun pickByFlag(flag: Long, bit: Int, whenClear: Any?, whenSet: Any?): Any? {
        // Same test as checkFlagBit, written with a Long mask. For example, flag 1 shl 20 with bit
        // 20 returns whenSet, while bit 19 returns whenClear.
        val isSet = (flag shr bit) and 1L != 0L
        return if (isSet) whenSet else whenClear
    }
}
