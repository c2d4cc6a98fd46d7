/*
 * Supplies a StdId pair of duid and ouid taken from StdIdSdk, and mirrors it into prefs when
 * persistEnabled is set. getStdId first tries the persisted pair, then hands buildStdId to
 * TrackExt.execute2. getOrBuildStdId runs buildStdId directly when nothing is held yet. buildStdId
 * holds the object lock and returns early once stdId is set, so the SDK is queried only while no
 * pair is held. For example, if prefs already had a duid, the build that getStdId hands off logs
 * and returns without touching the SDK.
 */
package app.state

import android.content.Context
import android.os.SystemClock
import app.core.TrackExt
import app.prefs.PrefsHelper
import app.track.helper.StdId
import stdid.StdIdSdk

class DefaultStdIdProvider(
    private val context: Context,
    private val persistEnabled: Boolean
) : StdIdProvider {

    private val tag = "DefaultApkBuildInfo"
    private val duidKey = "duid"
    private val ouidKey = "ouid"

    private var stdId: StdId? = null

    override fun getStdId(): StdId? {
        if (persistEnabled && stdId == null) {
            val duid = PrefsHelper.prefs().getString(duidKey, "")
            val ouid = PrefsHelper.prefs().getString(ouidKey, "")
            // Either non-blank value is enough to adopt the saved pair, so a saved ouid with a
            // blank duid still yields a StdId.
            if ((duid != null && !duid.isBlank()) || (ouid != null && !ouid.isBlank())) {
                stdId = StdId(duid, ouid)
            }
            TrackExt.execute2 { buildStdId() }
        }
        return stdId
    }

    override fun getOrBuildStdId(): StdId? {
        if (stdId != null) return stdId
        buildStdId()
        return stdId
    }

    /**
     * These return empty strings whatever stdId holds; callers needing the ids must read them from
     * getStdId or getOrBuildStdId.
     */
    override fun getDuid(): String = ""

    override fun getOuid(): String = ""

    private fun buildStdId() {
        synchronized(this) {
            if (stdId != null) {
                TrackExt.logger.b(tag, "StdIDSDK buildStdId but stdId is not null")
                return
            }
            val startTime = SystemClock.elapsedRealtime()
            StdIdSdk.init(context)
            if (StdIdSdk.isSupported()) {
                val duid = StdIdSdk.getDuid(context)
                var ouid = ""
                // When the ouid status check fails, ouid stays empty and the pair is still stored
                // with only the duid.
                if (StdIdSdk.getOuidStatus(context)) {
                    ouid = StdIdSdk.getOuid(context)
                } else {
                    TrackExt.logger.b(tag, "getOUIDStatus is [" + StdIdSdk.getOuidStatus(context) + "]")
                }
                stdId = StdId(duid, ouid)

                if (persistEnabled) {
                    // Prefs are written only when the stored value differs, so repeated builds
                    // with unchanged ids cause no writes.
                    if (!PrefsHelper.prefs().getString(duidKey, "").equals(duid)) {
                        PrefsHelper.prefs().putString(duidKey, duid)
                    }
                    if (!PrefsHelper.prefs().getString(ouidKey, "").equals(ouid)) {
                        PrefsHelper.prefs().putString(ouidKey, ouid)
                    }
                }

                if (AppContextHolder.isDebug()) {
                    TrackExt.logger.b(tag, "stdId=[$stdId]")
                }
            } else {
                TrackExt.logger.d(tag, "StdIDSDK isSupported[${StdIdSdk.isSupported()}]")
            }
            // Release runs after both the supported and the unsupported branch, pairing every init
            // call with a release.
            StdIdSdk.release(context)
            val costTime = SystemClock.elapsedRealtime() - startTime
            TrackExt.logger.b(tag, "StdIDSDK get time=[$costTime]")
        }
    }
}
