/*
 * Holds one network response, with equality, hashing and printing written so that the byte array
 * body counts by its content.
 */
package app.net

data class Response(
    val code: Int,
    val message: String,
    val header: Map<String, List<String>>,
    val body: ByteArray,
    val contentLength: Long,
    val configs: Map<String, String>
) {
    /**
     * Only exactly 200 counts as success; other 2xx codes such as 204 do not.
     */
    val isSuccessful: Boolean get() = code == 200

    // body is compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Response
        if (code != other.code) return false
        if (message != other.message) return false
        if (header != other.header) return false
        // Two responses whose bodies hold equal bytes in separate arrays compare equal here,
        // unlike a plain == on arrays.
        if (!body.contentEquals(other.body)) return false
        if (contentLength != other.contentLength) return false
        if (configs != other.configs) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + message.hashCode()
        result = 31 * result + header.hashCode()
        // contentHashCode makes equal bodies hash alike, keeping hashCode consistent with equals.
        result = 31 * result + body.contentHashCode()
        result = 31 * result + contentLength.hashCode()
        result = 31 * result + configs.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackResponse(code=$code, message=$message, header=$header, body=${body.contentToString()}, contentLength=$contentLength, configs=$configs)"
    }
}
