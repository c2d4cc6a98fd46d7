/*
 * Holds process-wide plugin state and sets up split-install (Oms) for on-demand plugin download.
 * attachBaseContext builds the downloader, response parser and update manager and hands Oms a
 * configuration. onCreate then forwards application creation to Oms, following the Application
 * lifecycle order. Both steps catch and only log any exception. Readiness checks combine the
 * active network type with stored flags in ZoomTransparencySettings. The other helpers write those
 * flags, lazily create a PluginHelp or open a phone-manager cleanup screen.
 */
package app.feature

import android.app.Application
import android.content.Context
import android.content.Intent
import com.android.calculator2.CalculatorApplication
import com.android.calculator2.plugin.PluginConfirmActivity
import com.android.calculator2.plugin.PluginHelp
import com.coloros.calculator.R
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.oplus.ocs.oms.downloader.OmsDownloader
import com.oplus.ocs.oms.downloader.SplitUpdateManager
import com.oplus.oms.split.full.core.Oms
import com.oplus.oms.split.full.core.SplitConfiguration
import app.download.CombineDownloader
import app.download.CombineResponseParser
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils
import app.calculator.util.NetworkUtils
import app.calculator.util.ZoomTransparencySettings

object PluginHelpManager {
    /**
     * These flags live in a shared object and are read and written without synchronization.
     */
    var attached: Boolean = false
    var isFeatureEnabled = false
    var isEnabled = true
    var isInstalling = false
    var pluginName = "breeno"
    var pluginHelp: PluginHelp? = null
    var installState : SplitInstallSessionState ?= null

    /**
     * True only when the network type is 0, the stored network flag is set and attached is false;
     * the flag is read through the application context, not the one passed in.
     */
    fun isPluginReady(context: Context): Boolean {
        if (isSupported(context)) {
            val appContext = CalculatorApplication.getAppContext()
            if (isPluginActive(appContext) && !attached) {
                return true
            }
        }
        return false
    }

    fun isSupported(context: Context): Boolean {
        return NetworkUtils.getActiveNetworkType(context) == 0
    }

    fun isPluginInstalled(context: Context): Boolean {
        return ZoomTransparencySettings.hasPluginDownload(context)
    }

    fun isPluginActive(context: Context): Boolean {
        return ZoomTransparencySettings.isLoadingNetworkWifi(context)
    }

    fun ensurePluginHelp(): PluginHelp {
        return pluginHelp ?: PluginHelp().also { pluginHelp = it }
    }

    fun attachBaseContext(base: Context, name: String) {
        // An empty name keeps the current pluginName, which starts as "breeno".
        if (name.isNotEmpty()) {
            pluginName = name
        }
        val preferences = base.getSharedPreferences("plugin_version", Context.MODE_PRIVATE)
        val versionNum =  preferences.getInt("plugin_version_name", 0)
        LogUtils.debug("PluginHelpManager", "versionNum old = $versionNum")
        // A stored version below 1000, including the default 0 when none is saved, gives an update
        // interval of 0 hours; for example, 1200 gives 12.
        val timeByHours = if (versionNum < 1000) 0 else 12
        // If building or handing over the configuration throws, the error is logged and attach
        // carries on without Oms set up.
        runCatching {
            val downloader = CombineDownloader(2)
            val parser = CombineResponseParser()
            val updateManager = SplitUpdateManager(base, downloader, parser)
            // The downloader and the update manager refer to each other, so the link is made only
            // after both exist.
            downloader.setUpdateManager(updateManager)
            val omsDownloader = OmsDownloader(0L, true)
            val splitConfiguration: SplitConfiguration = SplitConfiguration.newBuilder()
                .obtainUserConfirmationClass(PluginConfirmActivity::class.java)
                .downloader(omsDownloader)
                .updateManager(updateManager)
                .netWorkingType(1)
                .queryStartUp(false)
                .splitLoadMode(1)
                .workProcesses(null)
                .localFirst(false)
                .updateTimeByHours(timeByHours)
                .customProvider(null)
                .build()
            Oms.onAttachBaseContext(base, splitConfiguration)
        }.onFailure {
            LogUtils.error("PluginHelpManager", "attachBaseContext error is ${it.message}")
        }
    }

    fun onCreate(application: Application) {
        runCatching {
            LogUtils.debug("PluginHelpManager", "onCreate")
            Oms.onApplicationCreate(application)
        }.onFailure {
            LogUtils.error("PluginHelpManager", "onCreate error is ${it.message}")
        }
    }

    fun setNetworkAllowed(context: Context, isAllowed: Boolean) {
        // Writes the flag that isPluginActive reads.
        ZoomTransparencySettings.setLoadingNetworkWifi(context, isAllowed)
    }

    fun openClearMain(context: Context) {
        runCatching {
            val intent = Intent().apply {
                setPackage("com.coloros.phonemanager")
                // Only the action depends on ROM support; the target package is the same either
                // way.
                setAction(if (CalculatorUtils.isRomSupported()) "oplus.intent.action.CLEAR_MAIN_ACTIVITY" else "com.oppo.cleandroid.ui.ClearMainActivity")
            }
            // Checks that some activity resolves the intent before starting it, so an unresolvable
            // target shows the toast instead of throwing.
            val resolveInfos = context.packageManager.queryIntentActivities(intent, 0)
            if (resolveInfos.isNotEmpty()) {
                context.startActivity(intent)
                // runCatching is inline, so this returns from openClearMain itself.
                return
            } else {
                CalculatorUtils.makeStyledToast(
                    context,
                    context.getString(R.string.start_other_app_fails)
                ).show()
            }
        }.onFailure {
            // Any exception from resolving or starting shows the same toast and is logged.
            CalculatorUtils.makeStyledToast(context, context.getString(R.string.start_other_app_fails))
                .show()
            LogUtils.error("PluginHelpManager", "openClearMain fail ${it.message}")
        }
    }

    fun setPrivacyAgreed(context: Context, isAgreed: Boolean) {
        // Writes the flag that isPluginInstalled reads.
        ZoomTransparencySettings.setPluginDownload(context, isAgreed)
    }
}
