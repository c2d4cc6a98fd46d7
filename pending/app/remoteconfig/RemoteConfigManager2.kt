/*
 * RemoteConfigManager2 keeps the remote configuration for one appId. init subscribes to region
 * host config and to four business-config streams (app config, flexible config, event rules,
 * blacklist), and each success callback writes its result into one AppGlobalConfig cache. Most
 * getters read that cache and log the value. Event rules also drive a per-event bitmap, where bit
 * 0 means "use upload switch" and bit 1 means "enable"; it is mirrored into prefs under
 * "<group>_<id>_dcc". Call setCallback before results arrive, because timing notifications are
 * dropped while the callback is null.
 */
package app.remoteconfig

import app.cloudconfig.AppGlobalConfig
import app.core.TrackExt
import app.event.EventSwitchResult
import app.prefs.PrefsHelper
import app.state.AppContextHolder
import app.state.FeatureGate
import app.track.helper.AppTrackStore
import cloud.torranor.control.BusinessConfigControl
import cloud.torranor.control.RegionCloudConfigControl
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import kotlin.Pair
import kotlin.random.Random
import logging.HLogManager

@Suppress("DEPRECATION")
class RemoteConfigManager2(val appId: Long) : RemoteConfigManager {
    private var globalConfig: RegionCloudConfigControl? = null
    private var appConfigManager: BusinessConfigControl? = null
    /**
     * Stays null until setCallback is called, so onTimeReset and onTimeAdvanced are skipped for
     * any event-rule result that arrives earlier.
     */
    private var callback: TimeListener? = null
    /**
     * Only set inside the event-rule success callback, so isTestDevice() reports false until a
     * first event-rule result has arrived.
     */
    private var testDevice: Boolean = false
    private val cache = AppGlobalConfig()
    /**
     * Seeded from the cache's initial app config at construction, then replaced each time a new
     * app config arrives.
     */
    private var hashUploadTime: Long = calcHashUploadTime()

    /**
     * 计算值更新随机时长
     */
    private fun calcHashUploadTime(): Long {
        // Random.nextLong(from, until) excludes until, so end + 1 makes the bounds inclusive; e.g.
        // from 10 to 20 gives a value in 10..20, and equal bounds 5 and 5 always give 5.
        val start = cache.getAppConfig().hashTimeFrom
        val end = cache.getAppConfig().hashTimeUntil
        return if (start <= end) {
            Random.nextLong(start, end + 1)
        } else {
            // With reversed bounds (start 20, end 10) the result is in 10..19, so start itself is
            // never returned.
            Random.nextLong(end, start)
        }
    }

    private fun initGlobalConfig(isTestDevice: Boolean) {
        // 云控域名拉取的Manager，各个appId各自维护一份
        globalConfig = RegionCloudConfigControl(appId, isTestDevice).apply {
            // The log line depends on FeatureGate, but the cache update below runs on every
            // success regardless.
            subscribeAreaHosts(success = { areaHost ->
                FeatureGate.runIfEnabled {
                    TrackExt.logger.info(
                        "RemoteConfigManager",
                        "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... globalDomain result: $areaHost"
                    )
                }
                cache.updateAreaHosts(areaHost)
            })
        }
    }

    // 将事件规则中的位图配置写入本地的DCC缓存
    private fun syncBitMapConfig() {
        // Reads rules from AppTrackStore's store for this appId, not from the local cache.
        AppTrackStore.instance.getStore(appId).getEventRules().getEventRuleMap().forEach {
            val key = it.key
            val value = it.value
            if (value != null) {
                val dccValue = PrefsHelper.getPrefs(appId).getLong(key + "_dcc", 0)
                val cloudValue = value.bitMapConfig
                // Writes only when either side is nonzero, so a rule that is 0 both locally and in
                // the cloud leaves no prefs entry. A stored 3 with a cloud 0 is overwritten with
                // 0.
                if (dccValue != 0L || cloudValue != 0L) {
                    PrefsHelper.getPrefs(appId).putLong(key + "_dcc", cloudValue)
                }
            }
        }
    }

    override fun init(isTestDevice: Boolean) {
        // 先初始化域名配置的接收
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] init appConfig starting... isTestDevice=[$isTestDevice]"
        )
        // Region hosts are subscribed before the business-config streams below.
        initGlobalConfig(isTestDevice)
        // 初始化应用配置拉取与时长配置
        appConfigManager = BusinessConfigControl(appId, isTestDevice)
            .apply {
                // After each app config the random hash upload time is recomputed from its new
                // bounds. HLog is only turned on here, when available and flagged; a false flag is
                // logged but never disables HLog.
                subscribeAppConfig(success = {
                    TrackExt.logger.info(
                        "RemoteConfigManager",
                        "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... appConfig result: $it"
                    )
                    cache.setAppConfig(it)
                    // 属性更新后都需要重新计算随机值更新耗时
                    hashUploadTime = calcHashUploadTime()
                    TrackExt.logger.info(
                        "RemoteConfigManager",
                        "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success update hashUploadTime:$hashUploadTime"
                    )
                    if (HLogManager.getInstance().isAvailable() && it.enableHLog) {
                        HLogManager.getInstance().init(AppContextHolder.getContext())
                        HLogManager.getInstance().setEnabled(it.enableHLog)
                    }
                    TrackExt.logger.info(
                        "HLog",
                        "appId=[$appId], HLog function is ${it.enableHLog}"
                    )
                })
                // appConfigManager is assigned only after this apply block returns, so if this
                // callback ran during subscription the checkUpdate call would be skipped by the
                // null check.
                subscribeFlexibleConfig(success = {
                    TrackExt.logger.info(
                        "RemoteConfigManager",
                        "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... appConfigFlexibleEntity result: $it"
                    )
                    cache.setAppConfigFlexible(it)
                    if (!it.enableUploadTrack) {
                        appConfigManager?.checkUpdate()
                    }
                })
                // Empty rules mark the next request as a first request; non-empty rules clear that
                // mark once. The store flag and the prefs key are always written together so they
                // match after a restart.
                subscribeEventRule(success = {
                    cache.updateEventRules(it)
                    // 当且仅当上报过事件规则后，更新第一次拉取标识，否则这里可能是个空MAP
                    if (it.isNotEmpty()) {
                        val store = AppTrackStore.instance
                        if (store.getStore(appId).isFirstRequestEventRule()) {
                            store.getStore(appId).setFirstRequestEventRule(false)
                            PrefsHelper.getPrefs(appId).putBoolean("is_first_request_event_rule", false)
                        }
                    } else {
                        AppTrackStore.instance.getStore(appId).setFirstRequestEventRule(true)
                        PrefsHelper.getPrefs(appId).putBoolean("is_first_request_event_rule", true)
                        TrackExt.logger.warn(
                            "RemoteConfigManager",
                            "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... eventRule result is empty allow upload"
                        )
                    }
                    callback?.onTimeReset(appId)
                    TrackExt.logger.info(
                        "RemoteConfigManager",
                        "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... eventRule result: $it"
                    )
                    testDevice = isTestDevice
                    TrackExt.execute {
                        // The bitmap mirror runs on TrackExt's executor, off the callback thread.
                        syncBitMapConfig()
                    }
                }, error = {
                    callback?.onTimeAdvanced(appId)
                    TrackExt.logger.info(
                        "RemoteConfigManager",
                        "appId=[$appId] isTestDevice=[$isTestDevice] eventRule subscribe error: ${it.message}"
                    )
                })
                subscribeBlackList(success = {
                    cache.updateEventBlacks(it)
                    TrackExt.logger.info(
                        "RemoteConfigManager",
                        "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... blackEventRule result: $it"
                    )
                })
            }
        // Restores the first-request flag from prefs, defaulting to true on a fresh install, so
        // the store agrees with what earlier sessions persisted.
        AppTrackStore.instance.getStore(appId).setFirstRequestEventRule(
            PrefsHelper.getPrefs(appId).getBoolean("is_first_request_event_rule", true)
        )
    }

    /**
     * Like the other cache getters, this returns the cache's initial state until the app-config
     * callback has run.
     */
    override fun getHashUploadIntervalCount2(): Int {
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] getHashUploadIntervalCount: ${cache.getAppConfig().hashUploadIntervalCount}"
        )
        return cache.getAppConfig().hashUploadIntervalCount
    }

    override fun getProductId(): String {
        return cache.getBizDomain()
    }

    override fun getUploadIntervalTime2(): Long {
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] getUploadIntervalTime: ${cache.getAppConfig().uploadIntervalTime}"
        )
        return cache.getAppConfig().uploadIntervalTime
    }

    override fun getEventRule(eventGroup: String, eventId: String): EventSwitchResult {
        // The rule key is group and id joined by "_". bitMapConfig 2 (binary 10) gives
        // useUploadSwitch false and enable true. An unknown key yields a default
        // EventSwitchResult.
        return AppTrackStore.instance.getStore(appId).getEventRules().getEventRuleMap()[eventGroup + "_" + eventId]
            ?.run {
                val control = bitMapConfig and 1 != 0L
                val upload = bitMapConfig shr 1 and 1 != 0L
                EventSwitchResult(useUploadSwitch = control, enable = upload)
            } ?: EventSwitchResult()
    }

    override fun getBalanceHeadSwitch2(): Long {
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] getBalanceHeaderSwitch: ${cache.getAppConfig().balanceHeadSwitch}"
        )
        return cache.getAppConfig().balanceHeadSwitch
    }

    override fun getBalanceSwitch2(): Boolean {
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] getBalanceSwitch: ${cache.getAppConfig().balanceSwitch}"
        )
        return cache.getAppConfig().balanceSwitch
    }

    override fun isTestDevice(): Boolean {
        return testDevice
    }

    /**
     * Returns the cache's rule map, which is filled by the event-rule callback; getEventRule reads
     * the store instead.
     */
    override fun getEventRuleMap(): MutableMap<String, EventRuleEntity> {
        return cache.getEventRules()
    }

    override fun setCallback(callback: TimeListener) {
        this.callback = callback
    }

    /**
     * Order is region global config, region cloud config, then business config. Null entries are
     * skipped, so the list holds 0 to 3 pairs, and before init only the first can appear.
     */
    override fun getProductVersion(): List<Pair<String, Int>> {
        TrackExt.logger.info("RemoteConfigManager", "appId=[$appId] ===getProductVersion===")
        return mutableListOf<Pair<String, Int>>().apply {
            RegionConfig.getGlobalConfig()?.let {
                add(it)
            }
            globalConfig?.getCloudConfig()?.let {
                add(it)
            }
            appConfigManager?.getCloudConfig()?.let {
                add(it)
            }
        }
    }

    /**
     * Returns the randomized value computed in calcHashUploadTime, not a raw config field.
     */
    override fun getHashUploadIntervalTime(): Long {
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] getHashUploadIntervalTime: $hashUploadTime"
        )
        return hashUploadTime
    }

    override fun getBalanceFlushIntervalTime2(): Long {
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] getBalanceFlushIntervalTime: ${cache.getAppConfig().balanceFlushIntervalTime}"
        )
        return cache.getAppConfig().balanceFlushIntervalTime
    }

    override fun getDisableNetConnectedFlush2(): Boolean {
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] getDisableNetConnectedFlush: ${cache.getAppConfig().disableNetConnectedFlush}"
        )
        return cache.getAppConfig().disableNetConnectedFlush
    }

    override fun getEnableFlush2(): Boolean {
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] getEnableFlush: ${cache.getAppConfig().enableFlush}")
        return cache.getAppConfig().enableFlush
    }

    /**
     * Only the business config's pair, unlike getProductVersion, which also includes the region
     * configs.
     */
    override fun getProductConfig(): Pair<String, Int>? {
        return appConfigManager?.getCloudConfig()
    }

    override fun notifyUpdate(productId: String, version: Int) {
        TrackExt.logger.info("RemoteConfigManager", "appId=[$appId] ===notifyUpdate===")
        // The update is pushed to all three config sources; the last two are skipped if init has
        // not run.
        RegionConfig.notifyUpdate(productId, version)
        globalConfig?.refreshConfig(productId, version)
        appConfigManager?.refreshConfig(productId, version)
    }


    override fun getEventMap(): MutableMap<String, BlackEventEntity> {
        return cache.getEventBlacks()
    }

    override fun getHashKey(): String {
        return cache.getTechDomain()
    }

    override fun getDccEventRule(eventGroup: String, eventId: String): EventSwitchResult {
        // Reads the prefs value mirrored by syncBitMapConfig. A missing key reads as 0, giving
        // both flags false; a value of 3 gives both true.
        return PrefsHelper.getPrefs(appId).getLong(eventGroup + "_" + eventId + "_dcc", 0)
            .run {
                val control = this and 1 != 0L
                val upload = this shr 1 and 1 != 0L
                EventSwitchResult(control, upload)
            }
    }

    override fun getUploadIntervalCount2(): Int {
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] getUploadIntervalCount: ${cache.getAppConfig().uploadIntervalCount}"
        )
        return cache.getAppConfig().uploadIntervalCount
    }

    override fun isEnableHLog(): Boolean {
        TrackExt.logger.info(
            "RemoteConfigManager", "appId=[$appId] isEnableHLog: ${cache.getAppConfig().enableHLog}"
        )
        return cache.getAppConfig().enableHLog
    }

    /**
     * Comes from the flexible config, which is set by subscribeFlexibleConfig rather than by the
     * main app config.
     */
    override fun isEnableUploadTrack(): Boolean {
        TrackExt.logger.info(
            "RemoteConfigManager",
            "appId=[$appId] enableUploadTrack: ${cache.getAppConfigFlexible().enableUploadTrack}"
        )
        return cache.getAppConfigFlexible().enableUploadTrack
    }

    companion object
}
