/*
 * Carries out the same dao operations from another process by forwarding each one through
 * ContentResolver.call to the provider at CommonDaoProvider.getUri(), with a method string naming
 * the operation. Entities travel as JSON strings in a Bundle, written with toJsonObject and read
 * back with AppConfig.fromJson. No call throws to its caller: any Throwable, Errors included, is
 * logged under TAG2, after which saves do nothing more and reads return null.
 */
package app.track.dao

import android.content.Context
import android.os.Bundle
import app.core.TrackExt
import app.track.provider.CommonDaoProvider
import app.util2.getLongArraySafely
import app.util2.getStringSafely
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

class RemoteCommonDao(private val context: Context) : CommonDao {

    override fun saveAppIds(appIds: AppIds) {
        try {
            context.contentResolver.call(
                    CommonDaoProvider.getUri(),
                    CROSS_PROCESS_CALL_SAVE_APP_IDS,
                    null, Bundle().apply {
                        // The whole AppIds goes as JSON under "appIds"; the returned Bundle is
                        // ignored, so the outcome is not reported back.
                        putString("appIds", AppIds.toJsonObject(appIds).toString())
                    }
            )
        } catch (throwable: Throwable) {
            TrackExt.logger.error(tag = TAG2, msg = "saveAppIds: error=$throwable")
        }
    }

    override fun getAppIds(): Array<Long>? {
        try {
            // The long array under "appIdsArray" in the reply is boxed into Array<Long>; a null
            // reply Bundle or a null lookup gives null.
            return context.contentResolver.call(
                    CommonDaoProvider.getUri(),
                    CROSS_PROCESS_CALL_ALL_APP_IDS,
                    null,
                    null
            )?.getLongArraySafely("appIdsArray")?.toTypedArray()
        } catch (throwable: Throwable) {
            TrackExt.logger.error(tag = TAG2, msg = "queryAppIds: error=$throwable")
        }
        return null
    }

    override fun saveAppConfig(appConfig: AppConfig) {
        try {
            context.contentResolver.call(
                    CommonDaoProvider.getUri(),
                    CROSS_PROCESS_CALL_SAVE_APP_CONFIG,
                    null, Bundle().apply {
                        putString("appConfig", AppConfig.toJsonObject(appConfig).toString())
                    }
            )
        } catch (throwable: Throwable) {
            TrackExt.logger.error(tag = TAG2, msg = "saveAppConfig: error=$throwable")
        }
    }

    override fun getAppConfig(appId: Long): AppConfig? {
        try {
            context.contentResolver.call(
                    CommonDaoProvider.getUri(),
                    CROSS_PROCESS_CALL_APP_CONFIG,
                    null, Bundle().apply {
                // Only the id is sent; the config is read from the reply as a JSON string under
                // "appConfig".
                putLong("appId", appId)
            }
            )?.getStringSafely("appConfig")?.let {
                // This return leaves getAppConfig from inside let; a missing string falls through
                // to the null return below, and anything thrown by fromJson is caught like a
                // failed call.
                return AppConfig.fromJson(it)
            }
        } catch (throwable: Throwable) {
            TrackExt.logger.error(tag = TAG2, msg = "queryAppConfig: error=$throwable")
        }
        return null
    }

    override fun saveCustomHead(appConfig: AppConfig) {
        try {
            context.contentResolver.call(
                    CommonDaoProvider.getUri(),
                    CROSS_PROCESS_CALL_SAVE_CUSTOM_HEAD,
                    null, Bundle().apply {
                        // Sends the full config under the same "appConfig" key as saveAppConfig;
                        // only the method name tells the two calls apart.
                        putString("appConfig", AppConfig.toJsonObject(appConfig).toString())
                    }
            )
        } catch (throwable: Throwable) {
            TrackExt.logger.error(tag = TAG2, msg = "saveCustomHead: error=$throwable")
        }

    }

    /**
     * These are the method names passed to ContentResolver.call, and the provider's call handler
     * receives them as its method argument, so renaming one breaks the match on that side.
     */
    companion object {
        private const val TAG2 = "TrackCommonDaoRemoteProxy"
        private const val CROSS_PROCESS_CALL_SAVE_APP_IDS = "saveAppIds"
        private const val CROSS_PROCESS_CALL_ALL_APP_IDS = "queryAppIds"
        private const val CROSS_PROCESS_CALL_SAVE_APP_CONFIG = "saveAppConfig"
        private const val CROSS_PROCESS_CALL_APP_CONFIG = "queryAppConfig"
        private const val CROSS_PROCESS_CALL_SAVE_CUSTOM_HEAD = "saveCustomHead"
    }
}
