/*
 * Plain checks plus one flag that lives for the whole process. isPluginSupported combines
 * FeatureFlags' domestic and light-OS states with an API level of at least 30. createPluginHelp
 * uses that check as its gate and returns a PluginHelp carrying the initInstall mark.
 * afterPluginHelpCreated acts on whatever PluginHelpManager.pluginHelp holds at the time of the
 * call, and does nothing when it is null.
 */
package app.feature

import android.content.Context
import android.os.Build
import app.calculator.util.FeatureFlags
import app.calculator.util.LogUtils
import com.android.calculator2.plugin.PluginHelp

/**
 * Entry points of the voice broadcast plug-in for screens that host it: whether this device can
 * take the plug-in, creating the screen's PluginHelp, and the state of the "WLAN only" box of the
 * download confirmation.
 */
object DeviceUtils {
    private const val TAG = "DeviceUtils"

    /**
     * Value of the confirmation page's "WLAN only" box, kept across the page's recreation.
     */
    private var checkBoxChecked = false

    /**
     * The plug-in is a split module of domestic builds; light OS builds and platforms before
     * split install support (Android 11) cannot take it.
     */
    @JvmStatic
    fun isPluginSupported(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        return FeatureFlags.domesticState && !FeatureFlags.lightOsState &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * Returns null where the plug-in is not supported. initInstall marks a host that should
     * re-request an already installed plug-in as soon as it is created, see
     * afterPluginHelpCreated.
     */
    @JvmStatic
    fun createPluginHelp(context: Context, initInstall: Boolean): PluginHelp? {
        if (!isPluginSupported(context)) {
            LogUtils.debug(TAG, "createPluginHelp: plug-in not supported")
            return null
        }
        val pluginHelp = PluginHelp()
        pluginHelp.setInitInstall(initInstall)
        return pluginHelp
    }

    /**
     * Runs the deferred re-request of the newest PluginHelp created with initInstall.
     */
    @JvmStatic
    fun afterPluginHelpCreated() {
        val pluginHelp = PluginHelpManager.pluginHelp ?: return
        if (pluginHelp.isInitInstall()) {
            pluginHelp.initInstall()
        }
    }

    @JvmStatic
    fun isCheckBoxChecked(): Boolean {
        return checkBoxChecked
    }

    @JvmStatic
    fun setCheckBoxChecked(checked: Boolean) {
        checkBoxChecked = checked
    }
}
