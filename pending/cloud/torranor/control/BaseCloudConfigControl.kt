/*
 * Builds and drives a cloud-config controller (CloudConfigCtrl) for one product id and region,
 * with subclasses supplying the service provider and the list of service types. The control
 * property creates the controller lazily on first access, so the abstract hooks run only after the
 * subclass is fully constructed. checkUpdate limits calls to control.s() to one per two-minute
 * window, measured with elapsedRealtime in lastCheckTime. refreshConfig forwards an index to the
 * controller only for a matching product id.
 */
package cloud.torranor.control

import android.content.Context
import android.os.SystemClock
import app.core.DeviceInfo
import app.core.TrackExt
import app.network.Environment2
import app.remoteconfig.CloudConfigHelper
import app.remoteconfig.CloudHttpInterceptor
import app.state.AppContextHolder
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

/**
 * @Description 封装cc sdk控制器
 *
 */
abstract class BaseCloudConfigControl(
    timeout: Long,
    productId: String,
    region: String,
    testMode: Boolean = false
) {

    private val productId = productId
    private val region = region
    val testMode = testMode

    /**
     * Lazy, so createServiceProvider and getServiceTypes are not called from the base constructor,
     * before subclass fields such as table names have been assigned.
     */
    val control: CloudConfigCtrl by lazy {
        newCloudConfigCtrl(
            productId = this.productId,
            interceptor = CloudHttpInterceptor(timeout),
            provider = createServiceProvider(),
            region = this.region,
            serviceTypes = *getServiceTypes().toTypedArray()
        )
    }

    /**
     * Holds the elapsedRealtime in milliseconds of the last check that got past the throttle;
     * starting at 0, the first call goes through once the device has been up more than two
     * minutes.
     */
    var lastCheckTime = 0L;

    /**
     * The context defaults to the application context; the service types are spread into the
     * builder together with the provider.
     */
    fun newCloudConfigCtrl(
        context: Context = AppContextHolder.getContext(),
        productId: String,
        interceptor: CloudHttpInterceptor,
        provider: l6.e_2,
        region: String,
        vararg serviceTypes: Class<*>
    ): CloudConfigCtrl {
        val builder = CloudConfigCtrl.Builder()
            .a(getEnvironmentType())
            .h(d6.a_2.LEVEL_VERBOSE)
            .g(CloudConfigHelper())
            .k(productId)
            .b(i6.c_2())
            .e(provider, *serviceTypes)

        // The ROM version becomes conditionVersion, and the OS version is sent under C_OS_VERSION,
        // with an empty string when it is null.
        val romVersion = DeviceInfo.getRomVersion()
        val configuredBuilder = builder.l(
            q6.a_2(
                region = region,
                dynamicParams = mapOf(
                    Pair(
                        "C_OS_VERSION",
                        DeviceInfo.getOsVersion() ?: ""
                    )
                ),
                conditionVersion = romVersion
            )
        ).o(
            v6.a_2(3, 30L)
        ).j(object : y6.b_2 {
            // An override rather than a captured value, so the current log setting is read each
            // time this is called.
            override fun a(): Boolean {
                return AppContextHolder.isLogEnabled()
            }
        })
            .f(testMode)
            .setVersion(30419)

        if (AppContextHolder.isDebugMode()) {
            configuredBuilder.m()
        }

        // The interceptor built with the timeout is added last, then the controller is built with
        // the context.
        return configuredBuilder.n(interceptor).c(context)

    }

    //region 控制器工程信息
    abstract fun createServiceProvider(): l6.e_2
    abstract fun getServiceTypes(): List<Class<*>>
    //endregion

    fun getCloudConfig(): Pair<String, Int> {
        return control.c0()
    }

    /**
     * 检测更新
     */
    fun checkUpdate(): Boolean {
        // For example, a last check at 100000 ms and now 200000 gives 100000, which is not above
        // 120000, so it returns false; at 230000 the gap is 130000 and it proceeds.
        val time = SystemClock.elapsedRealtime()
        // at most one update check every two minutes
        val isTimeToUpdate = Math.abs(time - lastCheckTime) > 1000 * 60 * 2
        TrackExt.getLogger().log(
            "BaseControl",
            "[${productId}] [${this@BaseCloudConfigControl.javaClass.simpleName}] checkUpdate lastCheckTime=${lastCheckTime}, interval =${Math.abs(
                time - lastCheckTime
            )}, isTimeToUpdate=${isTimeToUpdate}"
        )

        if (isTimeToUpdate) {
            // Set before the request, so a failed attempt also starts a new two-minute window.
            lastCheckTime = time

            val success = control.s()

            if (success) {
                TrackExt.getLogger().log(
                    "BaseControl",
                    "[${productId}] [${this@BaseCloudConfigControl.javaClass.simpleName}] checkUpdate productId of [${productId}], checkUpdate success!"
                )
                return true
            } else {
                TrackExt.getLogger().log(
                    "BaseControl",
                    "[${productId}] [${this@BaseCloudConfigControl.javaClass.simpleName}] checkUpdate productId of [${productId}], checkUpdate fail!"
                )
            }

        }

        // Reached both when throttled and after a failure, so callers see false in either case.
        return false
    }

    /**
     * Requests that name a different product id are ignored.
     */
    fun refreshConfig(productId: String, configIndex: Int) {
        if (this.productId == productId) {
            control.W(configIndex)
        }
    }

    fun getEnvironmentType(): i6.e_2 {
        // Only TEST maps to f; every other environment maps to e.
        return when (AppContextHolder.getEnvironment()) {
            Environment2.TEST -> i6.e_2.f
            else -> i6.e_2.e
        }
    }

    companion object
}
