/*
 * Specializes the base controller for a fixed product id and the global region, reading one table.
 * isTest only picks the table name, and the base testMode stays at its default of false.
 */
package cloud.torranor.control

import app.core.TrackExt
import app.state.AppContextHolder
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity

/**
 * @Description 全球cc sdk控制器
 *
 */
class GlobalConfigControl(
    timeout: Long,
    isTest: Boolean
) :
    BaseCloudConfigControl(
        timeout = timeout,
        productId = "50351",
        region = AppContextHolder.getGlobalRegion()
    ) {

    /**
     * The test build reads the _test table; otherwise the plain table is used.
     */
    private val globalConfigTable =
        if (isTest) "TrackGlobalConfig3_test" else "TrackGlobalConfig3"
    private var globalConfigSubscription: t6.a_2? = null

    override fun createServiceProvider(): l6.e_2 = object : l6.e_2 {
        // Returns the single table for any requested class.
        override fun a(service: Class<*>): Pair<String, Int> {
            return Pair(globalConfigTable, 1)
        }

    }

    override fun getServiceTypes(): List<Class<*>> = listOf(GlobalConfigEntity::class.java)

    /**
     * Keeps the handle in globalConfigSubscription and logs errors with the message only.
     */
    fun subscribeGlobalConfig(subscriber: (List<GlobalConfigEntity>) -> Unit) {
        globalConfigSubscription = control
            .D(globalConfigTable)
            .b(emptyList())
            .d(GlobalConfigEntity::class.java)
            .l(t6.g_2.f.b())
            .i(
                subscriber
            ) { throwable ->
                TrackExt.getLogger().log(
                    "GlobalConfigControl",
                    "subscribe error: ${throwable?.message}"
                )
            }
    }

    companion object
}
