/*
 * Stores app ids and per-app configuration rows in the local database, and runs every read and
 * write of them under one lock. Each save first queries by app_id. It then either updates chosen
 * columns of the existing row or inserts a new row, ignoring conflicts. Saved app ids also go into
 * an in-memory set, and once getAppIds has loaded the stored ids, later calls answer from that
 * set.
 */
package app.track.dao

import android.content.ContentValues
import app.database.AppDatabase
import app.database.Database.InsertMode
import app.database.query.QueryParams
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import java.util.concurrent.CopyOnWriteArraySet

class LocalCommonDao(private val database: AppDatabase) : CommonDao {
    /**
     * Guards each query-then-write sequence, so two threads cannot both find no row and both take
     * the insert path.
     */
    private val lock = Any()


    override fun saveAppIds(appIds: AppIds) {
        synchronized(lock) {
            // On an existing row only update_time is refreshed; createTime and the other fields of
            // appIds are not written on that path.
            if (database.query(QueryParams(where = "app_id=${appIds.appId}"), AppIds::class.java) != null) {
                val contentValues = ContentValues().apply {
                    put("update_time", System.currentTimeMillis())
                }
                database.update(contentValues, "app_id=${appIds.appId}", AppIds::class.java)
            } else {
                appIds.createTime = System.currentTimeMillis()
                appIds.updateTime = appIds.createTime
                database.insert(listOf(appIds), InsertMode.TYPE_INSERT_IGNORE_ON_CONFLICT)
            }
            // Added on both paths. The set drops duplicates, and being copy-on-write lets
            // getAppIds read it outside the lock.
            appIdsCache.add(appIds.appId)
        }
    }

    override fun getAppIds(): Array<Long>? {
        // Once the stored ids have been loaded into the cache, the answer comes only from the
        // cache and the database is not read.
        if (appIdsLoaded && appIdsCache.isNotEmpty()) {
            return appIdsCache.toTypedArray()
        }
        return synchronized(lock) {
            val list = database.query(QueryParams(), AppIds::class.java)
            // A null query result makes the method return null and leaves appIdsLoaded false, so
            // the next call queries again.
            list?.let { rows ->
                appIdsCache.addAll(rows.map { it.appId })
                appIdsLoaded = true
                appIdsCache.toTypedArray()
            }
        }
    }

    override fun saveAppConfig(appConfig: AppConfig) {
        synchronized(lock) {
            if (database.query(QueryParams(where = "app_id=${appConfig.appId}"), AppConfig::class.java) != null) {
                val contentValues = ContentValues().apply {
                    // A blank head does not overwrite the stored one: for customHead " " only
                    // channel is updated, while channel is written on every call.
                    if (appConfig.customHead.isNotBlank()) {
                        put("custom_head", appConfig.customHead)
                    }
                    put("channel", appConfig.channel)
                }
                database.update(contentValues, "app_id=${appConfig.appId}", AppConfig::class.java)
            } else {
                database.insert(listOf(appConfig), InsertMode.TYPE_INSERT_IGNORE_ON_CONFLICT)
            }
        }
    }

    override fun getAppConfig(appId: Long): AppConfig? {
        return synchronized(lock) {
            // A null or empty result gives null; otherwise the first matching row is returned.
            database.query(QueryParams(where = "app_id=$appId"), AppConfig::class.java)?.let {
                if (it.isNotEmpty()) {
                    it[0]
                } else {
                    null
                }
            }
        }
    }

    override fun saveCustomHead(appConfig: AppConfig) {
        synchronized(lock) {
            if (database.query(QueryParams(where = "app_id=${appConfig.appId}"), AppConfig::class.java) != null) {
                val contentValues = ContentValues().apply {
                    // Unlike saveAppConfig, the head is written even when blank, and channel is
                    // left untouched.
                    put("custom_head", appConfig.customHead)
                }
                database.update(contentValues, "app_id=${appConfig.appId}", AppConfig::class.java)
            } else {
                database.insert(listOf(appConfig), InsertMode.TYPE_INSERT_IGNORE_ON_CONFLICT)
            }
        }
    }

    // In-memory cache of the app ids saved through this dao.
    private val appIdsCache by lazy { CopyOnWriteArraySet<Long>() }

    // Set once the ids stored in the database have been merged into the cache.
    @Volatile
    private var appIdsLoaded = false

}
