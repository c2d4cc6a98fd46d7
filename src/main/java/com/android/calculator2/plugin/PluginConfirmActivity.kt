/*
 * Runs a plugin download confirmation on top of a confirmation-dialog base class. onCreate checks
 * lock state, plugin support and network, and restores the checkbox and error state. It then
 * reopens the download-fail dialog, confirms at once when the plugin is ready, or shows a security
 * dialog. Answers end in onUserConfirm or onUserCancel, which set userAnswered, clear errorFailed
 * and finish. onDestroy resets PluginHelpManager.isInstalling when no answer was given.
 */
package com.android.calculator2.plugin

import android.content.res.Configuration
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.atlas.DebugLog
import com.oplus.oms.split.full.core.ObtainUserConfirmationDialog
import app.feature.DeviceUtils
import app.feature.PluginHelpManager
import app.feature.VoiceDialogManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils
import app.calculator.util.NetworkUtils
import app.calculator.util.StatusBarHelper

class PluginConfirmActivity : ObtainUserConfirmationDialog() {
    companion object {
        private const val EXTRA_USER_CHECK_BOX = "user_check_box"
        private const val EXTRA_ERROR_FAILED = "error_failed"
        private const val LOG_TAG = "PluginConfirmActivity"
    }

    /**
     * Set by either answer; onDestroy reads it to decide whether the install flag still needs
     * resetting.
     */
    private var userAnswered = false
    /**
     * True while the download-fail dialog is the current step; saved and restored so a recreated
     * activity reopens that dialog instead of the security dialog.
     */
    private var errorFailed = false
    private val viewModel by lazy { VoiceDialogManager() }

    init {
        LogUtils.debug(LOG_TAG, "PluginConfirmActivity")
    }

    override fun checkInternParametersIllegal(): Boolean {
        return super.checkInternParametersIllegal()
    }

    /**
     * Passing 0 and 0 removes the exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    // 覆盖父类获取当前需要下载的总字节数方法
    override fun getRealTotalBytesNeedToDownload(): Long {
        return super.getRealTotalBytesNeedToDownload()
    }

    /**
     * Rerun on each configuration change so the status bar and inset handling are applied again.
     */
    private fun setupWindowInsets() {
        StatusBarHelper.setupStatusBar(this)
        // Consume all window insets
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, _ ->
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * The first argument is true when the plugin is not installed. Retrying while still offline
     * dismisses the dialog and launches a new call to this method on the main dispatcher, so the
     * dialog keeps reappearing until the network returns or the user cancels.
     */
    private fun showAgreementDialog() {
        errorFailed = true
        viewModel.showDownloadFailDialog(!PluginHelpManager.isPluginInstalled(this),
                {
                    viewModel.getDownloadFailDialog()?.get()?.dismiss()
                    onUserCancel()
                }, {
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        viewModel.getDownloadFailDialog()?.get()?.dismiss()
                        CoroutineScope(Dispatchers.Main).launch {
                            showAgreementDialog()
                        }
                    } else {
                        onUserConfirm()
                    }
                })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupWindowInsets()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.debug(LOG_TAG, "onCreate")
        super.onCreate(savedInstanceState)

        if (CalculatorUtils.isDeviceLocked(this)) {
            setShowWhenLocked(true)
            LogUtils.debug(LOG_TAG, "setShowWhenLocked")
        }
        viewModel.setActivity(this)
        val hasNetWork = NetworkUtils.isNetworkAvailable(this)
        val isSupport = DeviceUtils.isPluginSupported(this)
        if (!isSupport || !hasNetWork) {
            LogUtils.debug(LOG_TAG, "finish hasNetWork = $hasNetWork")
            finish()
        }
        COUIThemeOverlay.getInstance().applyThemeOverlays(this)

        // Defaults to unchecked on a fresh start. The value is pushed to DeviceUtils so
        // onSaveInstanceState can read it back.
        var isCheckboxChecked = false
        savedInstanceState?.run {
            isCheckboxChecked = getBoolean(EXTRA_USER_CHECK_BOX, false)
            errorFailed = getBoolean(EXTRA_ERROR_FAILED, false)
        }
        DeviceUtils.setCheckBoxChecked(isCheckboxChecked)

        setupWindowInsets()
        // The restored error step is checked before plugin readiness, so a recreated activity
        // returns to the fail dialog.
        if (errorFailed) {
            showAgreementDialog()
            return
        } else if (PluginHelpManager.isPluginReady(this)) {
            onUserConfirm()
            finish()
            return
        }

        // Only one security dialog is shown; if one is already showing, this activity finishes
        // instead. On confirm, the checkbox value is stored as the network permission. A missing
        // network then leads to the fail dialog; otherwise the flow goes to onUserConfirm.
        if (!viewModel.isSecurityDialogShowing()) {
            viewModel.showSecurityDialog(PluginHelpManager.isSupported(this),
                PluginHelpManager.isPluginInstalled(this), !isCheckboxChecked,
                realTotalBytesNeedToDownload) { isConfirmed, checkBox ->
                if (isConfirmed) {
                    PluginHelpManager.setNetworkAllowed(this, checkBox)
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        showAgreementDialog()
                    } else {
                        onUserConfirm()
                    }
                } else {
                    onUserCancel()
                }
            }
        } else {
            this.finish()
        }
    }

    override fun onDestroy() {
        LogUtils.debug(LOG_TAG, "onDestroy")
        if (!userAnswered) {
            PluginHelpManager.isInstalling = false
        }
        window?.decorView?.let {
            it.setOnApplyWindowInsetsListener(null)
        }
        viewModel.dismissSecurityDialog()
        viewModel.setActivity(null)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putBoolean(EXTRA_USER_CHECK_BOX, DeviceUtils.isCheckBoxChecked())
            putBoolean(EXTRA_ERROR_FAILED, errorFailed)
        }
    }

    override fun onUserCancel() {
        LogUtils.debug(LOG_TAG, "onUserCancel")
        PluginHelpManager.isInstalling = false
        userAnswered = true
        errorFailed = false
        // runCatching logs any failure of the base handler, so finish still runs.
        runCatching { super.onUserCancel() }.onFailure {
            DebugLog.e(LOG_TAG, "onUserCancel is error ${it.message}")
        }
        finish()
    }

    override fun onUserConfirm() {
        userAnswered = true
        // Guarded like onUserCancel; errorFailed is cleared only after the base handler returns or
        // fails.
        runCatching { super.onUserConfirm() }.onFailure {
            DebugLog.e(LOG_TAG, "onUserConfirm is error ${it.message}")
        }
        errorFailed = false
        finish()
    }

}
