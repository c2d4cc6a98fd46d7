/*
 * Turns a request client's base URL and parameters into a java.net.URL for the concrete task's
 * execute, and logs the result only when the feature gate allows.
 */
package app.network.okhttp

import app.core.Logger
import app.core.TrackExt
import app.network.request.RequestClient
import app.state.FeatureGate
import java.net.URL

abstract class AbstractTrackTask(
    val createTime: Long,
    private val trackRequest: RequestClient
) : TrackTask {

    fun buildUrl(): URL {
        var url = trackRequest.getUrl()
        var separator = if (url.contains("?")) "&" else "?"

        for ((key, value) in trackRequest.getParams()) {
            url = "$url$separator$key=$value"
            separator = "&"
        }
        val finalUrl = URL(url)
        FeatureGate.runGated {
            Logger.d(TrackExt.logger, "TrackUpload", "sendRequest url=[$finalUrl]")
        }
        return finalUrl
    }

    fun getTrackRequest(): RequestClient = trackRequest
}
