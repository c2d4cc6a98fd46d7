package http2

import java.io.IOException

/**
 * The message embeds errorCode's text; the field gives callers the code itself.
 */
class StreamResetException(
    @JvmField
    val errorCode: ErrorCode,
) : IOException("stream was reset: $errorCode")
