/*
 * Builds and sends a balance upload. The content goes through Base64Utils.encodeBody and then the
 * base-class cipher keyed by the app key. The IV that comes back joins a query map that already
 * holds its own "sign" digest. send must call decrypt before buildParams, because the map needs
 * the IV. It calls sign only after that, so the HMAC in bodyText covers the finished map. The
 * request goes to host/v3/balance/appId.
 */
package app.track

import app.core.DeviceInfo
import app.core.TrackExt
import app.http.RequestClient
import app.http.Response
import app.transport.Transport
import app.util2.Base64Utils
import app.util2.CryptoUtils
import java.security.SecureRandom

class BalanceUploadRequest(appId: Long) : BaseRequest(appId) {
    fun send(uploadHost: String, content: String): Response {
        val decrypted = decrypt(Base64Utils.encodeBody(content), getAppKey())
        val iv = decrypted.second
        val newParams = buildParams(appId, iv)
        TrackExt.logger.log(
            "TrackBalance",
            "BalanceUploadRequest sendRequest appId[" + appId + "] newParams=[" + newParams + "]"
        )

        val req = RequestClient.RequestBuilder()
            .header("Content-Encoding", "gzip")
            .header("Content-Type", "text/json; charset=UTF-8")
            .params(newParams)
            .body(decrypted.first)
            .bodyText(sign(newParams, decrypted.first, getAppSecret()) ?: "")
        return Transport.create(appId, req.withDefaults().url(uploadHost + "/v3/balance/" + appId)).execute()
    }

    fun buildParams(appId: Long, iv: String): MutableMap<String, String?> {
        val random = SecureRandom()
        val nonce = ByteArray(20)
        random.nextBytes(nonce)
        // Yields 1000 to 10999, so the nonce is always four or five digits.
        val nonceStr = (1000 + random.nextInt(10000)).toString()
        val timestampSecondsStr = (System.currentTimeMillis() / 1000).toString()

        // The in-map sign digests appId, nonce, timestamp and the fixed suffix, joined with no
        // separator.
        val rawString = appId.toString() + nonceStr + timestampSecondsStr + "SIGN_SALT_PLACEHOLDER"
        val sign = Base64Utils.digest(rawString)

        val newParams = mutableMapOf<String, String?>(
            "brand" to DeviceInfo.getBrand(),
            "nonce" to nonceStr,
            "timestamp" to timestampSecondsStr,
            "sign" to sign,
            "sdk_version" to 30427.toString(),
            "module_id" to appId.toString()
        )

        if (iv.isNotEmpty()) {
            newParams["iv"] = iv
        }
        return newParams
    }

    fun sign(paramMap: Map<String, String?>, contentBytes: ByteArray?, appSecret: String): String? {
        val sortedQuery = buildSortedQuery(paramMap).toByteArray(Charsets.UTF_8)
        // The sorted query bytes come first and the body follows, with a null body counting as
        // empty.
        val mergedValue = CryptoUtils.mergeBytes(sortedQuery, contentBytes ?: ByteArray(0))
        return Base64Utils.hmacBase64(mergedValue!!, appSecret)
    }
}
