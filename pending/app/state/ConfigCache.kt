/*
 * Keeps one AppTrackStore per app id in a concurrent map and creates it on first lookup.
 * fetchConfig passes config loads through to that store, and listIds reads the app id list
 * straight from the database.
 */
package app.state

import app.track.helper.AppTrackStore
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import storage.DbProvider
import java.util.concurrent.ConcurrentHashMap

internal object ConfigCache {
    private val configs = ConcurrentHashMap<Long, AppTrackStore>()

    @Synchronized
    private fun getOrCreate(appId: Long): AppTrackStore {
        if (configs[appId] == null) {
            val store = AppTrackStore(appId)
            configs.putIfAbsent(appId, store)
        }
        return configs[appId]!!
    }

    fun get(appId: Long): AppTrackStore {
        // The unlocked read serves hits. Only a miss enters the synchronized create path, which
        // checks again so that concurrent misses end up sharing one store.
        return configs[appId] ?: getOrCreate(appId)
    }

    fun fetchConfig(appId: Long, callback: (AppConfig) -> Unit) {
        val store = get(appId)
        store.loadConfig { callback(it) }
    }

    fun listIds(): Array<Long> {
        return DbProvider.getDb().queryAppIds()
    }
}
