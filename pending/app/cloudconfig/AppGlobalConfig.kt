/*
 * Holds the app's cloud-delivered global settings: an AppConfigEntity kept within NetworkLimits
 * bounds, a flexible config, the business and technical domains, the area host list, and the event
 * rule and blacklist maps keyed by "eventType_eventId". Each update method builds a complete new
 * map or list and then swaps it into the property, so the map that was there before is never
 * modified. Empty rule or blacklist input leaves the previous map in place. updateAreaHosts
 * derives the two domains from host tags before storing the whole list.
 */
package app.cloudconfig

import app.core.Logger2
import app.core.TrackExt
import app.network.NetworkLimits
import com.heytap.nearx.cloudconfig.AreaHostEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import java.util.concurrent.ConcurrentHashMap

class AppGlobalConfig {
    var appConfig: AppConfigEntity = AppConfigEntity()
        set(value) {
            // Clamping happens in the setter, so every assignment passes through the range checks;
            // the default from the initializer goes straight to the backing field and is not
            // clamped.
            field = clampAppConfig(value)
        }
    var appConfigFlexible: AppConfigFlexibleEntity = AppConfigFlexibleEntity()
    var bizDomain: String = ""
    var techDomain: String = ""
    var areaHosts: List<AreaHostEntity> = listOf()
    var eventRules: Map<String, EventRuleEntity> = mapOf()
    var eventBlacks: Map<String, EventBlackEntity> = mapOf()



    /**
     * Mutates the passed entity in place and returns that same object, so the caller's instance is
     * changed too. Each field is capped at its maximum, then raised to its minimum: with bounds of
     * 10 and 100, 500 becomes 100 and 5 becomes 10.
     */
    fun clampAppConfig(appConfig: AppConfigEntity): AppConfigEntity {
        if (appConfig.uploadIntervalCount > NetworkLimits.maxUploadCount) {
            appConfig.uploadIntervalCount = NetworkLimits.maxUploadCount
        }
        if (appConfig.uploadIntervalCount < NetworkLimits.minUploadCount) {
            appConfig.uploadIntervalCount = NetworkLimits.minUploadCount
        }

        if (appConfig.uploadIntervalTime > NetworkLimits.maxUploadTime) {
            appConfig.uploadIntervalTime = NetworkLimits.maxUploadTime
        }
        if (appConfig.uploadIntervalTime < NetworkLimits.minUploadTime) {
            appConfig.uploadIntervalTime = NetworkLimits.minUploadTime
        }

        // Both ends of the hash window share the maxHashTime and minHashTime bounds and are
        // clamped independently of each other.
        if (appConfig.hashTimeFrom > NetworkLimits.maxHashTime) {
            appConfig.hashTimeFrom = NetworkLimits.maxHashTime
        }
        if (appConfig.hashTimeFrom < NetworkLimits.minHashTime) {
            appConfig.hashTimeFrom = NetworkLimits.minHashTime
        }

        if (appConfig.hashTimeUntil > NetworkLimits.maxHashTime) {
            appConfig.hashTimeUntil = NetworkLimits.maxHashTime
        }
        if (appConfig.hashTimeUntil < NetworkLimits.minHashTime) {
            appConfig.hashTimeUntil = NetworkLimits.minHashTime
        }

        if (appConfig.hashUploadIntervalCount > NetworkLimits.maxHashCount) {
            appConfig.hashUploadIntervalCount = NetworkLimits.maxHashCount
        }
        if (appConfig.hashUploadIntervalCount < NetworkLimits.minHashCount) {
            appConfig.hashUploadIntervalCount = NetworkLimits.minHashCount
        }

        if (appConfig.balanceIntervalTime > NetworkLimits.maxBalanceInterval) {
            appConfig.balanceIntervalTime = NetworkLimits.maxBalanceInterval
        }
        if (appConfig.balanceIntervalTime < NetworkLimits.minBalanceInterval) {
            appConfig.balanceIntervalTime = NetworkLimits.minBalanceInterval
        }

        if (appConfig.balanceFlushIntervalTime > NetworkLimits.maxFlushInterval) {
            appConfig.balanceFlushIntervalTime = NetworkLimits.maxFlushInterval
        }
        if (appConfig.balanceFlushIntervalTime < NetworkLimits.minFlushInterval) {
            appConfig.balanceFlushIntervalTime = NetworkLimits.minFlushInterval
        }

        return appConfig
    }

    /**
     * An empty list returns early, so the current blacklist cannot be cleared through this method.
     */
    fun updateEventBlacks(blackEventList: List<EventBlackEntity>) {
        if (blackEventList.isEmpty()) {
            return
        }
        ConcurrentHashMap<String, EventBlackEntity>()
            .also {
                for (item in blackEventList) {
                    // eventType "a" with eventId "b" gives key "a_b"; a later item with the same
                    // key replaces the earlier one.
                    val key = item.eventType + "_" + item.eventId
                    it[key] = item
                }
            }
            .let {
                // The map is published only after it is fully filled, so readers never see a
                // half-built blacklist.
                eventBlacks = it
            }
    }


    /**
     * Same rules as updateEventBlacks: empty input keeps the old map, keys are
     * "eventType_eventId", and the last duplicate wins.
     */
    fun updateEventRules(eventRuleList: List<EventRuleEntity>) {
        if (eventRuleList.isEmpty()) {
            return
        }
        ConcurrentHashMap<String, EventRuleEntity>()
            .also {
                for (item in eventRuleList) {
                    val key = item.eventType + "_" + item.eventId
                    it[key] = item
                }
            }
            .let {
                eventRules = it
            }
    }


    /**
     * Later hosts with the same tag overwrite earlier domains. Untagged or unknown hosts are only
     * logged but still stay in areaHosts. An empty list clears areaHosts and leaves both domains
     * unchanged.
     */
    fun updateAreaHosts(areaHosts: List<AreaHostEntity>) {
        for (h in areaHosts) {
            when(h.tag) {
                "TECH" -> techDomain = h.host
                "BIZ" -> bizDomain = h.host
                else -> { Logger2.e(TrackExt.logger, "AppGlobalCloudConfig", "globalDomain tag not in [BIZ,TECH]") }

            }
        }

        this.areaHosts = areaHosts
    }

    companion object

}
