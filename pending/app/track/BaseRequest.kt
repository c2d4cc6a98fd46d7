/*
 * Shared base for the upload requests: it holds the app id, reads the key and secret from
 * AppTrackStore, and runs the body cipher.
 */
package app.track

import app.track.helper.AppTrackStore
import app.util2.Base64Utils
import app.util2.CryptoUtils

abstract class BaseRequest(
    val appId: Long,
) {
    fun decrypt(body: ByteArray, aesKey: String): Pair<ByteArray, String> {
        // If the cipher returns null, the result is an empty body and an empty IV, which the
        // subclasses then leave out of the params.
        return CryptoUtils.encryptAesCbcPkcs5(body, Base64Utils.decode(aesKey))
            ?: Pair(ByteArray(0), "")
    }

    fun buildSortedQuery(paramMap: Map<String, String?>): String {
        val builder = StringBuilder()
        val keys: MutableList<String> = ArrayList(paramMap.keys)
        keys.sort()
        for (key in keys) {
            builder.append(key).append("=").append(paramMap[key]).append("&")
        }
        // Drops the trailing ampersand, so {t=5, a=1} gives "a=1&t=5". An empty map makes
        // substring(0, -1) throw.
        return builder.substring(0, builder.length - 1)
    }

    fun getAppKey(): String {
        return AppTrackStore.find(appId).appKey
    }

    fun getAppSecret(): String {
        return AppTrackStore.find(appId).appSecret
    }

    companion object
}
