/*
 * Sends one tracking request through one OkHttp client shared by all instances and turns the
 * outcome into a Response. execute builds the URL and copies the request's headers plus a sign
 * header into this instance's builder. It then picks POST or GET, runs the call synchronously and
 * flattens the reply. Any exception becomes a 400 Response instead of propagating.
 */
package app.network.okhttp

import android.content.Context
import android.net.SSLSessionCache
import app.cloudconfig.CloudConfigInterceptor
import app.core.Logger2
import app.core.TrackExt
import app.network.security.HostInterceptor
import app.network.security.TlsConfig
import app.network.track.RequestClient
import app.network.track.Response
import app.state.AppContextHolder
import app.state.FeatureGate
import com.heytap.httpdns.webkit.extension.api.HttpDnsNearX
import com.heytap.taphttp.env.SnakeHost
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext

class OkHttpNetwork(createTime: Long, trackRequest: RequestClient) : AbstractTrackTask(createTime, trackRequest) {

    private val requestBuilder = Request.Builder()

    override fun execute(): Response {
        return try {
            val requestUrl = buildUrl()
            FeatureGate.runIfEnabled {
                Logger2.debug(TrackExt.getLogger(), "RequestNet_OKHttp", "requestUrl=[$requestUrl]")
            }
            applyHeaders()

            // For POST with a null body no post() call is made, so the builder keeps OkHttp's
            // default GET method.
            val request = if (trackRequest.method() == "POST") {
                requestBuilder.url(requestUrl).also {
                    trackRequest.body()?.let { bytes ->
                        it.post(RequestBody.create(null, bytes))
                    }
                }.build()
            } else {
                requestBuilder.url(requestUrl).get().build()
            }

            val call = client.newCall(request)
            val response = call.execute()
            val body = response.body()?.bytes()
            val bodyLength = response.body()?.contentLength()
            // toMultimap gives a list per header name; empty lists are dropped and repeated values
            // are joined with ", ", so two values a and b become "a, b".
            val headers = response.headers().toMultimap()
                .filterValues { !it.isNullOrEmpty() }
                .mapValues { (_, values) -> values.joinToString() }

            Response(
                httpCode = response.code(),
                httpMsg = response.message(),
                headers = headers,
                body = body ?: byteArrayOf(),
                contentLength = bodyLength ?: 0L,
                track = trackRequest.extras(),
            )
        } catch (e: Exception) {
            FeatureGate.runIfEnabled {
                Logger2.error(
                    TrackExt.getLogger(),
                    "OkHttpClientNetwork",
                    "Request error $e, url = ${trackRequest.url()}"
                )
            }
            // Every exception, timeouts included, is reported as code 400 carrying the exception
            // message, or an empty string when it has none.
            Response(
                httpCode = 400,
                httpMsg = e.message.orEmpty(),
                headers = linkedMapOf(),
                body = byteArrayOf(),
                contentLength = 0L,
                track = trackRequest.extras(),
            )
        }
    }

    fun applyHeaders() {
        trackRequest.headers().forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
        requestBuilder.addHeader("sign", trackRequest.sign().orEmpty())
    }

    companion object {
        // Optional integrations: the checks fail when the library is not on the classpath
        private var httpDnsAvailable: Boolean = try {
            // Touching the class throws NoClassDefFoundError when the library is absent, which is
            // an Error, so only catching Throwable rather than Exception handles it.
            HttpDnsNearX::class.java
            true
        } catch (e: Throwable) {
            false
        }

        private var snakeHostAvailable: Boolean = try {
            SnakeHost.HOST_RLS
            true
        } catch (e: Throwable) {
            false
        }

        /**
         * Companion properties initialize in declaration order, so this must stay below the two
         * availability flags or it would read them while still false.
         */
        private val client: OkHttpClient = OkHttpClient.Builder().apply {
            val trustManager = TlsConfig.createTrustManager()
            val sslSocketFactory = trustManager?.let {
                TlsConfig.createSocketFactory(it, createSessionCache())
            }
            val defaultContext = SSLContext.getInstance("TLS")?.apply {
                init(null, null, null)
            }

            // Without a trust manager OkHttp's default TLS setup is kept; with one, the TlsConfig
            // factory is preferred and the plain TLS context's factory is the fallback.
            if (trustManager != null) {
                val fac = sslSocketFactory ?: defaultContext?.socketFactory
                if (fac != null) {
                    sslSocketFactory(fac, trustManager)
                }
            }

            if (httpDnsAvailable && snakeHostAvailable) {
                addNetworkInterceptor(HostInterceptor())
            }

            connectTimeout(10000, TimeUnit.MILLISECONDS)
            readTimeout(10000, TimeUnit.MILLISECONDS)
            writeTimeout(10000, TimeUnit.MILLISECONDS)
            // An application interceptor runs once per call, before the network-level
            // HostInterceptor.
            addInterceptor(CloudConfigInterceptor())
        }.build()

        private fun createSessionCache(): SSLSessionCache? {
            return try {
                // Any failure yields null, which is then passed on as the cache to
                // TlsConfig.createSocketFactory.
                SSLSessionCache(AppContextHolder.getContext().getDir("track_sslcache", Context.MODE_PRIVATE))
            } catch (e: Throwable) {
                null
            }
        }
    }

}
