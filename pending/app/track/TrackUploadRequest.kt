/*
 * Sends a tracking upload whose body and iv come from passing the encoded content through decrypt
 * with the app secret. buildParams collects the app key, brand, iv, nonce, timestamp and
 * sdk_version, leaving out app key, brand and iv when they are empty. sign computes an HMAC over
 * the sorted params and the body bytes. The signature is added as "sign" to a copy of the params,
 * and Transport executes the request.
 */
package app.track

import app.core.DeviceInfo
import app.core.TrackExt
import app.http.RequestClient
import app.http.Response
import app.state.AppContextHolder
import app.transport.Transport
import app.util2.Base64Utils
import app.util2.CryptoUtils
import java.security.SecureRandom

class TrackUploadRequest(appId: Long) : BaseRequest(appId) {
    fun send(uploadHost: String, content: String): Response {
        // first is the byte array that is signed and sent as the body. second is the iv string
        // that goes into the params.
        val decrypted = decrypt(Base64Utils.encodeBody(content), getAppSecret())
        val iv = decrypted.second

        val newParams = buildParams(appId, iv)
        // The signature is computed over decrypted.first, the exact bytes set as the body below,
        // before "sign" itself is in the map.
        val sign = sign(newParams, decrypted.first, getAppSecret()) ?: ""
        val newParams2 = HashMap(newParams)
        newParams2["sign"] = sign
        TrackExt.logger.log(
            "TrackUpload",
            "TrackUploadRequest sendRequest appId[" + appId + "] sign[" + sign + "] newParams=[" + newParams2 + "]"
        )

        val req = RequestClient.RequestBuilder()
            .header("Content-Encoding", "gzip")
            .header("Content-Type", "text/json; charset=UTF-8")
            .params(newParams2)
            .body(decrypted.first)
            .bodyText(sign)
        // With uploadHost "h", uploadPath "p" and appId 42, the URL is "h/v3_1/p/42".
        return Transport.create(appId, req.withDefaults().url(uploadHost + "/v3_1/" + AppContextHolder.uploadPath + "/" + appId + ""))
            .execute()
    }

    fun buildParams(appId: Long, iv: String): Map<String, String> {
        val random = SecureRandom()
        val nonce = ByteArray(20)
        random.nextBytes(nonce)

        val appKey = getAppKey()
        // nextInt(10000) gives 0 to 9999, so nonceStr ranges from "1000" to "10999".
        val nonceStr = (1000 + random.nextInt(10000)).toString()
            .toString()
        val timestampSeconds = (System.currentTimeMillis() / 1000).toString()
            .toString()

        val newParams: MutableMap<String, String> = HashMap()
        if (!appKey.isEmpty()) {
            newParams["app_key"] = appKey
        }
        val brand = DeviceInfo.getBrand()
        if (!brand.isEmpty()) {
            newParams["brand"] = brand
        }

        // The iv is added only when non-empty. Because buildParams runs before sign, the iv is
        // covered by the signature.
        if (iv.isNotEmpty()) {
            newParams["iv"] = iv
        }
        if (!nonceStr.isEmpty()) {
            newParams["nonce"] = nonceStr
        }
        newParams["timestamp"] = timestampSeconds
        newParams["sdk_version"] = 30427.toString()
        return newParams
    }

    /**
     * HMAC of sorted params + body, keyed with appSecret
     */
    fun sign(paramMap: Map<String, String?>, contentBytes: ByteArray?, appSecret: String): String? {
        val sortedQuery = buildSortedQuery(paramMap).toByteArray(Charsets.UTF_8)
        // A null body is treated as empty, so only the sorted query bytes are signed. The !!
        // throws if mergeBytes returns null.
        val mergedValue = CryptoUtils.mergeBytes(sortedQuery, contentBytes ?: ByteArray(0))
        return Base64Utils.hmacBase64(mergedValue!!, appSecret)
    }
}
