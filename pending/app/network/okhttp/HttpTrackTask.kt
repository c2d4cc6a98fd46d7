/*
 * Sends one tracking request over HttpsURLConnection and returns a Response rather than throwing.
 * execute first installs a process-wide default SSL socket factory, builds the URL through the
 * base class, and opens and configures the connection. It writes any POST body after connecting,
 * then reads status, headers and body. The connection field is only assigned inside execute, so
 * applyRequestHeaders must not run before it. Any Exception on the way becomes a 400 response
 * carrying the exception message and the request's extras.
 */
package app.network.okhttp

import android.content.Context
import android.net.SSLSessionCache
import app.core.Logger
import app.core.TrackExt
import app.network.request.RequestClient
import app.network.request.Response
import app.network.ssl.SslFactoryHelper
import app.state.AppContextHolder
import app.state.FeatureGate
import java.io.DataOutputStream
import java.net.HttpURLConnection
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

class HttpTrackTask(createTime: Long, trackRequest: RequestClient) :
    AbstractTrackTask(createTime, trackRequest) {

    private lateinit var connection: HttpsURLConnection

    override fun execute(): Response {
        try {
            // Runs before openConnection because a new HttpsURLConnection takes the default socket
            // factory when it is created.
            initSslContext()

            val requestUrl = buildUrl()
            val isPostMethod = getTrackRequest().getMethod() == "POST"

            connection = requestUrl.openConnection() as HttpsURLConnection
            connection.requestMethod = getTrackRequest().getMethod()

            if (isPostMethod) {
                connection.doOutput = true
                connection.doInput = true
            }

            applyRequestHeaders()

            FeatureGate.runGated {
                Logger.d(TrackExt.logger, "RequestNet_HttpConnection", "requestUrl=[$requestUrl]")
            }

            // Request properties cannot be set after connect, so the sign header goes on here, and
            // only for a POST that has a body.
            if (isPostMethod && getTrackRequest().getBody() != null) {
                connection.setRequestProperty("sign", getTrackRequest().getSign())
            }

            connection.connect()

            if (isPostMethod) {
                getTrackRequest().getBody()?.let { body ->
                    val output = DataOutputStream(connection.outputStream)
                    output.write(body)
                    output.flush()
                    output.close()
                }
            }

            // Only 200 reads the normal input stream. Every other code, including other 2xx codes,
            // reads errorStream, which can be null; runCatching below then turns that into an
            // empty body.
            val errorStream = if (connection.responseCode == 200) {
                connection.inputStream
            } else {
                connection.errorStream
            }

            // A failed body read leaves the body empty instead of failing the request
            var bytes: ByteArray? = null
            runCatching {
                errorStream.use { bytes = it.readBytes() }
            }

            // The status line's null key is dropped, and repeated values are joined with ", ", so
            // two Set-Cookie values a and b become "a, b".
            val headers = connection.headerFields
                .filter { it.key != null && !it.value.isNullOrEmpty() }
                .associate { it.key to it.value.joinToString() }

            // contentLength is -1 when the server sent no length.
            return Response(
                connection.responseCode,
                connection.responseMessage,
                headers,
                bytes ?: ByteArray(0),
                connection.contentLength.toLong(),
                getTrackRequest().getExtras()
            )
        } catch (throwable: Exception) {
            FeatureGate.runGated {
                Logger.e(
                    TrackExt.logger,
                    "TAPHTTP_DEFAULT_NetworkAdapter",
                    "Request error $throwable, url = ${getTrackRequest().getUrl()}"
                )
            }
            return Response(
                HttpURLConnection.HTTP_BAD_REQUEST,
                throwable.message ?: "",
                linkedMapOf(),
                ByteArray(0),
                0L,
                getTrackRequest().getExtras()
            )
        }
    }

    fun applyRequestHeaders() {
        for ((key, value) in getTrackRequest().getHeaders()) {
            connection.setRequestProperty(key, value)
        }
    }

    fun createSessionCache(): SSLSessionCache? {
        return try {
            val cacheDir = AppContextHolder.context.getDir(
                "track_sslcache",
                Context.MODE_PRIVATE
            )
            SSLSessionCache(cacheDir)
        } catch (throwable: Throwable) {
            // Returning null lets the socket factory be built without a session cache.
            null
        }
    }

    fun initSslContext() {
        val sslContext = SSLContext.getInstance("TLS")
        // Null managers make the context use the platform defaults. Its factory is the fallback
        // when the helper gives no trust manager or no factory.
        sslContext.init(null, null, null)

        val trustManager = SslFactoryHelper.getTrustManager()
        var socketFactory: SSLSocketFactory? = null

        if (trustManager != null) {
            socketFactory = SslFactoryHelper.createSocketFactory(trustManager, createSessionCache())
        }

        if (socketFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory)
        } else {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
        }
    }
}
