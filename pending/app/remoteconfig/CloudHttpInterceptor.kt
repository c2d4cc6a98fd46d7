/*
 * Serves HttpClient.execute by rebuilding the incoming request as a RequestClient, running it
 * through Transport with the timeout given to the constructor, logging the body and wrapping the
 * result in an HttpResponse. The response's body bytes and content length are passed on as
 * supplier objects that read the same Response whenever they are invoked, and the response gets an
 * empty map as its last argument.
 */
package app.remoteconfig

import functions.Supplier
import http.RequestClient
import http.Response
import httpclient.HttpClient
import httpclient.HttpRequest
import httpclient.HttpResponse
import app.core.TrackExt
import logging.writeLog
import transport.Transport

class CloudHttpInterceptor(
    val timeout: Long,
) : HttpClient {

    override fun execute(request: HttpRequest): HttpResponse {

        // Sends the method the request says. Query values go through toString, and every
        // header and the body are copied over.
        var execute = Transport.newCall(
            timeout,
            RequestClient.Builder()
                .method(request.method)
                .apply {
                    request.queryParams.forEach { (k, v) -> addQueryParameter(k, v.toString()) }
                    request.headers.forEach { (k, v) -> addHeader(k, v) }
                }
                .url(request.url).body(request.body)
        ).execute()

        TrackExt.getLogger().writeLog("CloudHttpClient", "body=[${execute.bodyBytes}]")
        return HttpResponse(
            execute.code,
            execute.message,
            execute.headers,
            BodyBytesSupplier(execute),
            ContentLengthSupplier(execute),
            LinkedHashMap()
        )
    }


    /**
     * Reads bodyBytes from the held Response on each invoke instead of taking a copy when built.
     */
    class BodyBytesSupplier(private val response: Response) : Supplier<ByteArray?> {
        override fun invoke(): ByteArray? {
            return response.bodyBytes
        }
    }

    class ContentLengthSupplier(private val response: Response) : Supplier<Long?> {
        override fun invoke(): Long? {
            return response.contentLength
        }
    }
}
