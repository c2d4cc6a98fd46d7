/*
 * Builds and sends a signed upload of a text body to the upload host, addressed by the app id.
 * send gets a timestamp and an optional app key from buildParams and signs them with the UTF-8
 * body using the app secret. It then adds the result as "sign" to a copy of the params and runs
 * the request through Transport.
 */
package app.track

import app.core.TrackExt
import app.http.RequestClient
import app.http.Response
import app.transport.Transport
import app.util2.Base64Utils
import app.util2.CryptoUtils
import java.security.SecureRandom

class DebugModeUploadRequest(appId: Long) : BaseRequest(appId) {
    fun send(uploadHost: String, content: String): Response {
        val newParams = buildParams(appId, "")
        // The signature covers the same UTF-8 bytes that are sent as the body, so a receiver can
        // recompute the HMAC from the params and the body. A null signature becomes an empty
        // string.
        val sign = sign(newParams, content.toByteArray(Charsets.UTF_8), getAppSecret()) ?: ""
        // The params are copied before "sign" is added, because the signature is computed over the
        // params without itself. The map from buildParams is typed as read-only.
        val newParams2 = HashMap(newParams)
        newParams2["sign"] = sign
        TrackExt.logger.log(
            "DebugModeUploadRequest",
            "sendRequest appId[" + appId + "] sign[" + sign + "] newParams=[" + newParams2 + "]"
        )

        val req = RequestClient.RequestBuilder()
            .header("Content-Encoding", "gzip")
            .header("Content-Type", "text/json; charset=UTF-8")
            .params(newParams2)
            .body(content.toByteArray(Charsets.UTF_8))
            .bodyText(sign)
        // With uploadHost "h" and appId 42, the URL is "h/42".
        return Transport.create(appId, req.withDefaults().url(uploadHost + "/" + appId)).execute()
    }

    fun buildParams(appId: Long, iv: String): Map<String, String> {
        val random = SecureRandom()
        val nonce = ByteArray(20)
        random.nextBytes(nonce)

        val appKey = getAppKey()
        val timestampSeconds = (System.currentTimeMillis() / 1000).toString()
            .toString()

        val newParams: MutableMap<String, String> = HashMap()
        // The app key is sent only when it is non-empty. The timestamp is always sent, in whole
        // seconds, so 5000 ms becomes "5".
        if (appKey.isNotEmpty()) {
            newParams[DEBUG_APP_KEY] = appKey
        }
        newParams["timestamp"] = timestampSeconds
        return newParams
    }

    /**
     * HMAC of sorted params + body, keyed with appSecret
     */
    fun sign(
        paramMap: Map<String, String?>,
        contentBytes: ByteArray?,
        appSecret: String
    ): String? {
        val sortedQuery = buildSortedQuery(paramMap).toByteArray(Charsets.UTF_8)
        val mergedValue = CryptoUtils.mergeBytes(sortedQuery, contentBytes ?: ByteArray(0))
        return Base64Utils.hmacBase64(mergedValue!!, appSecret)
    }

    companion object {
        private const val DEBUG_APP_KEY = "app_key"
    }
}
