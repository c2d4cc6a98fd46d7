/*
 * Specializes the base controller for one business id, deriving the product id and four table
 * names from that id. For example, id 1001 in test mode gives product id "compass_1001_test",
 * while the table names never carry a test suffix. The provider maps each entity class to its
 * table. Each subscribe method builds a chain on control for one table and stores the returned
 * handle in its own field.
 */
package cloud.torranor.control

import app.core.TrackExt
import app.state.AppContextHolder
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

/**
 *
 *
 * @Description 业务相关的cc sdk控制器
 *
 */
class BusinessConfigControl(businessId: Long, isTest: Boolean) : BaseCloudConfigControl(
    timeout = businessId,
    productId = String.format(
        if (isTest) {
            "compass_%s_test"
        } else {
            "compass_%s"
        }, businessId
    ),
    region = AppContextHolder.getAppRegion(),
    testMode = isTest
) {

    val businessId = businessId

    // For example, id 1001 gives BUSINESS_1001_CONFIG; these are set at construction, before the
    // lazy control can ask the provider for them.
    private val appConfigTable = "BUSINESS_%s_CONFIG".format(businessId)
    private val flexibleConfigTable = "BUSINESS_%s_CONFIG_FLEXIBLE".format(businessId)
    private val banListTable = "BUSINESS_%s_BanList_V3".format(businessId)
    private val eventRuleTable = "BUSINESS_%s_EventRule_V3".format(businessId)

    // Each field keeps only the latest handle, so subscribing again replaces the stored one.
    private var appConfigSubscription: t6.a_2? = null
    private var flexibleConfigSubscription: t6.a_2? = null
    private var blackListSubscription: t6.a_2? = null
    private var eventRuleSubscription: t6.a_2? = null

    override fun createServiceProvider(): l6.e_2 =
        object : l6.e_2 {
            // The second element of the pair is 1 in every branch.
            override fun a(service: Class<*>): Pair<String, Int> {
                return when (service) {
                    EventRuleEntity::class.java -> Pair(eventRuleTable, 1)
                    AppConfigEntity::class.java -> Pair(appConfigTable, 1)
                    AppConfigFlexibleEntity::class.java -> Pair(flexibleConfigTable, 1)
                    EventBlackEntity::class.java -> Pair(banListTable, 1)
                    else -> Pair("", 1)
                }
            }
        }

    // The order here is the order in which the classes are spread into the builder's vararg.
    override fun getServiceTypes(): List<Class<*>> = listOf(
        EventRuleEntity::class.java,
        AppConfigEntity::class.java,
        EventBlackEntity::class.java,
    )

    // Subscribes to a single entity via c, unlike the list subscriptions that use d; the error
    // lambda only logs the message, and the caller's subscriber is not told about failures by this
    // code.
    fun subscribeAppConfig(subscriber: (AppConfigEntity) -> Unit) {
        appConfigSubscription = control
            .D(appConfigTable)
            .b(AppConfigEntity())
            .c(AppConfigEntity::class.java)
            .l(t6.g_2.f.b())
            .i(
                subscriber
            ) { throwable ->
                TrackExt.getLogger().log(
                    "AppConfigControl",
                    "appConfig subscribe error: ${throwable?.message}"
                )
            }
    }

    fun subscribeFlexibleConfig(subscriber: (AppConfigFlexibleEntity) -> Unit) {
        flexibleConfigSubscription = control
            .D(flexibleConfigTable)
            .b(AppConfigFlexibleEntity())
            .c(AppConfigFlexibleEntity::class.java)
            .l(t6.g_2.f.b())
            .i(
                subscriber
            ) { throwable ->
                TrackExt.getLogger().log(
                    "AppConfigControl",
                    "appFlexibleConfig subscribe error: ${throwable?.message}"
                )
            }
    }

    // A list subscription that starts from an empty list; errors are logged the same way as for
    // the app config.
    fun subscribeBlackList(subscriber: (List<EventBlackEntity>) -> Unit) {
        blackListSubscription = control
            .D(banListTable)
            .b(emptyList())
            .d(EventBlackEntity::class.java)
            .l(t6.g_2.f.b())
            .i(
                subscriber
            ) { throwable ->
                TrackExt.getLogger().log(
                    "AppConfigControl",
                    "blackEntity subscribe error: ${throwable?.message}"
                )
            }
    }

    // Unlike the other three, this takes a caller-supplied error handler, so failures reach the
    // caller instead of only being logged.
    fun subscribeEventRule(
        subscriber: (List<EventRuleEntity>) -> Unit,
        error: (Throwable) -> Unit
    ) {
        eventRuleSubscription = control
            .D(eventRuleTable)
            .b(emptyList())
            .d(EventRuleEntity::class.java)
            .l(t6.g_2.f.b())
            .i(
                subscriber, error
            )
    }

    companion object
}
