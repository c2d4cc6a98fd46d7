/*
 * Converts hex text to bytes and checks SHA1withECDSA signatures against a hex-encoded X.509
 * public key.
 */
package app.util

import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object SignatureUtil {

    /**
     * Reads two characters per byte: "1f" gives 1*16+15=31, and "ff" wraps to -1. A trailing odd
     * character is ignored, empty input gives null, and a non-hex character throws
     * NumberFormatException.
     */
    fun hexToBytes(src: String): ByteArray? {
        if (src.length < 1) {
            return null
        } else {
            val encrypted = ByteArray(src.length / 2)
            for (i in 0 until src.length / 2) {
                val high =
                    Integer.parseInt(src.substring(i * 2, i * 2 + 1), 16)
                val low =
                    Integer.parseInt(src.substring(i * 2 + 1, i * 2 + 2), 16)
                encrypted[i] = (high * 16 + low).toByte()
            }
            return encrypted
        }

    }

    object EcdsaVerifier {
        var keyAlgorithm = "EC"

        /**
         * Returns false on a signature mismatch. A bad key or any other exception is rethrown as a
         * RuntimeException, so callers must catch it. The KeyFactory algorithm comes from the
         * mutable keyAlgorithm.
         */
        fun verify(data: ByteArray, sign: ByteArray, publicKey: String): Boolean {
            try {
                val pubKey = X509EncodedKeySpec(hexToBytes(publicKey))
                val key = KeyFactory.getInstance(keyAlgorithm).generatePublic(pubKey)
                val signature = Signature.getInstance("SHA1withECDSA")
                signature.initVerify(key)
                signature.update(data)
                return signature.verify(sign)
            } catch (e: Exception) {
                throw RuntimeException("verify sign with ecdsa error", e)
            }
        }
    }
}
