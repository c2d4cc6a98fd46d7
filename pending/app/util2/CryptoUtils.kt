/*
 * Concatenates byte arrays and AES-encrypts data with a 16-byte key built from a string, returning
 * the ciphertext together with the Base64-encoded random IV.
 */
package app.util2

import app.core.debug
import app.core.getStackMessage
import app.core.logger
import javax.crypto.Cipher

fun mergeBytes(data1: ByteArray, data2: ByteArray): ByteArray {
    // The result holds data1's bytes followed by data2's, so sizes 3 and 2 give a 5-byte array
    // with data2 starting at index 3.
    val data3 = ByteArray(data1.size + data2.size)
    System.arraycopy(data1, 0, data3, 0, data1.size)
    System.arraycopy(data2, 0, data3, data1.size, data2.size)
    return data3
}

/**
 * AES 加密
 * @param data 明文
 * @param key 密钥
 * @param cipherMode 加密方式
 * @return 密文与 IV，失败时为 null
 */
fun encryptAes(data: ByteArray, key:String, cipherMode: String): Pair<ByteArray, String>? {
    // An empty key or empty data returns an empty ciphertext and an empty IV string, not null;
    // null comes only from the catch below.
    if (key.isEmpty() || data.isEmpty()) return Pair(byteArrayOf(), "")
    return try {
        val c = javax.crypto.Cipher.getInstance(cipherMode)
        val bytes = key.toByteArray(Charsets.UTF_8)
        // The UTF-8 key bytes are copied into this zero-filled array, so a 5-byte key leaves
        // indices 5 to 15 zero and a 20-byte key keeps only its first 16 bytes.
        val dataSpec = ByteArray(16) //设置密钥长度为16
        (bytes.indices).forEach { index ->
            if (index < dataSpec.size) {
                dataSpec[index] = bytes[index]
            }
        }
        val k = javax.crypto.spec.SecretKeySpec(dataSpec, "AES")
        val iv = ByteArray(16)
        // Each call draws a fresh random IV, and the caller needs the returned IV to decrypt.
        java.security.SecureRandom().nextBytes(iv)
        val iv2 = javax.crypto.spec.IvParameterSpec(iv)
        c.init(Cipher.ENCRYPT_MODE, k, iv2)
        val bytes2 = c.doFinal(data)
        Pair(bytes2, Base64Utils.encode(bytes = iv))
    } catch (e: Exception) {
        logger.debug("TrackExt", "getAES， " + getStackMessage(e))
        null
    }
}

fun encryptAesCbcPkcs5(data: ByteArray, key:String): Pair<ByteArray, String>? {
    return encryptAes(data, key, cipherMode = "AES/CBC/PKCS5Padding")
}
