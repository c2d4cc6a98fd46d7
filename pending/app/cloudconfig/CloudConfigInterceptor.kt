/*
 * Acts as an OkHttp interceptor that sends, on every request, the product versions of all cached
 * apps in a TAP-APP-CONF-VER header, then reads that header back from the response. Response pairs
 * whose name starts with compass_ are written into every cached app's config. Any other name
 * queues a job on the current app's upload scheduler after a random delay of up to ten minutes.
 * The response itself is returned unchanged.
 */
package app.cloudconfig

import app.core.Logger2
import app.core.TrackExt
import app.state.ConfigCache
import app.track.helper.AppTrackStore
import app.track.upload.TrackUploadManager
import okhttp3.Interceptor
import okhttp3.Response
import kotlin.random.Random

class CloudConfigInterceptor : Interceptor {
    // value holds comma separated "name:version" pairs reported by the gateway
    fun onGatewayUpdate(value: String) {
        Logger2.i(
            TrackExt.logger,
            "GatewayUpdate", "gateway exists update, result=[$value]"
        )
        // For "compass_x:3,50351:7", compass_x is set to 3 for each app and 50351 is enqueued with
        // version 7. Entries without a colon are skipped, and a non-numeric version becomes 0.
        value.split(",").forEach {
            val list = it.split(":")
            if (list.size >= 2) {
                val key = list.first()
                val version = list[1].toIntOrNull() ?: 0
                if (key.startsWith("compass_")) {
                    // A failure on one app stops the remaining apps for this entry only; it is
                    // logged and does not abort the request.
                    try {
                        for (appId in ConfigCache.listIds() ?: arrayOf<Long>()) {
                            val appTrack = AppTrackStore.instance[appId]
                            appTrack.config().setCompass(key, version)
                        }
                    } catch (th: Throwable) {
                        Logger2.e(
                            TrackExt.logger,
                            "CloudCtrlUpdateInterceptor", "Throwable error=[$th]"
                        )
                    }
                } else {
                    val appTrack = AppTrackStore.instance.current()
                    if (appTrack != null) {
                        val uploadManager = appTrack.trackUploader as TrackUploadManager
                        // A delay in [0, 600000) ms spreads gateway-triggered work across ten
                        // minutes.
                        val delayMillis = Random.nextLong(0, 10 * 60_000L)

                        // Key 50351 is queued under its own id; every other key goes under 1281.
                        if (key == "50351") {
                            uploadManager.uploadScheduler.enqueue(
                                50351,
                                delayMillis,
                                key,
                                version
                            )
                        } else {
                            uploadManager.uploadScheduler.enqueue(
                                1281,
                                delayMillis,
                                key,
                                version
                            )
                        }
                    } else {
                        Logger2.w(
                            TrackExt.logger,
                            "CloudCtrlUpdateInterceptor", "trackApi for app is null"
                        )
                    }
                }
            }
        }
    }


    /**
     * Produces "name:version" pairs joined by commas. When two apps report the same name, the
     * later app's version wins. With no cached ids, the result is an empty string.
     */
    fun buildAppVersions(): String {
        val mutableMap = mutableMapOf<String, String>()

        for (appId in ConfigCache.listIds() ?: arrayOf<Long>()) {
            for (productVersion in AppTrackStore.instance[appId].config().productVersions()) {
                Logger2.i(
                    TrackExt.logger,
                    "CloudCtrlUpdateInterceptor", "appId=[$appId] productVersion=$productVersion"
                )
                mutableMap[productVersion.first] = productVersion.second.toString()
            }
        }

        val kv = mutableMap.map { "${it.key}:${it.value}" }

        return kv.joinToString(",")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequestBuilder = chain.request().newBuilder()
        val appversion = buildAppVersions()
        // The header is sent even when the version string is empty.
        newRequestBuilder.header("TAP-APP-CONF-VER", appversion)

        val proceed = chain.proceed(newRequestBuilder.build())
        val response = proceed.header("TAP-APP-CONF-VER")
        if (response != null) {
            onGatewayUpdate(response)
        }

        return proceed
    }

    companion object

}
