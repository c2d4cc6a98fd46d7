/*
 * Drives the download and install of one dynamic feature module through Play Core's
 * SplitInstallManager and reflects its progress in dialogs, toasts and a background service. Each
 * new instance shuts down the previous one held in PluginHelpManager, registers itself as the
 * state listener and publishes itself there. install() starts a user-driven request and
 * wifiUpdatePlugin() starts a silent one. Their status updates reach onStateUpdate, which routes
 * them to the progress dialog, PluginService, failure dialogs or the completion toast. The flags
 * clicked and downloadDialogHidden decide whether any UI is shown, and onDestroy unregisters the
 * listener and saves the hidden flag for the next instance.
 */
package com.android.calculator2.plugin

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.icu.util.MeasureUnit
import android.os.Bundle
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.android.calculator2.CalculatorApplication
import com.android.calculator2.activity.SettingActivity
import com.android.calculator2.service.PluginService
import com.coloros.calculator.R
import com.garberex.appcompat.snackbar.COUISnackBar
import com.google.android.play.core.splitinstall.SplitInstallException
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.oms.split.full.core.Oms
import feature.FeatureLocale
import app.feature.PluginHelpManager
import app.feature.PluginInstallListener
import app.feature.VoiceDialogManager
import sound.OsmUtils
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.calculator.util.ActivityStack
import app.calculator.util.CalculatorUtils
import app.calculator.util.ClickThrottle
import app.calculator.util.LogUtils
import app.calculator.util.NetworkUtils

/**
 * 说明: 进行插件的下载/安装相关的组件类
 */
class PluginHelp : SplitInstallStateUpdatedListener {

    /**
     * When true, onStateUpdate ignores every update, and uninstall and wifiUpdatePlugin return at
     * once.
     */
    var disabled: Boolean = false
    /**
     * Told (true, false) after a first-time install completes and (false, true) when startInstall
     * fails; held weakly, so get() may yield null and every call is null-safe.
     */
    var settingImp: WeakReference<PluginInstallListener>? = null

    /**
     * Created lazily by currentActivity once an activity is on the stack; until then every dialog
     * call is a null-safe no-op.
     */
    private var dialog: VoiceDialogManager? = null
    private var downloading: Boolean = false
    /**
     * True while pending or downloading progress is shown and cleared on downloaded or installing;
     * passed to showDownloadFailDialog.
     */
    private var downloadVisible: Boolean = false
    /**
     * When true at completion, onInstalled skips the dismiss-and-toast path; showing progress or
     * finishing an install clears it.
     */
    private var initInstall: Boolean = false
    /**
     * Set by onInstalled; afterwards startBackGroundDownload sends 110 as progress instead of
     * downloadProgress.
     */
    private var isInstalled: Boolean = false
    /**
     * Set when a wifiUpdatePlugin request is accepted; while set, install() returns before issuing
     * its own request, and resetWifiInstall clears it on failure, cancel or completion.
     */
    private var wifiMode: Boolean = false
    /**
     * Run by hideAction after the user hides the progress dialog; supplied through bindHideBlock.
     */
    private var hideBlock: (() -> Unit)? = null
    /**
     * Last percentage shown in the dialog, 0 to 100, forwarded to PluginService by
     * startBackGroundDownload.
     */
    private var downloadProgress: Int = 0
    private val tag: String = "PluginHelp"
    /**
     * splitInstallManager 是 Google 官方管理插件安装行为的实体类
     *
     */
    private var splitInstallManager: SplitInstallManager? =
        SplitInstallManagerFactory.create(CalculatorApplication.getAppContext())
    /**
     * -1 means no session is known: onStateUpdate then adopts the first session it hears about,
     * install's success listener overwrites it, status 7 resets it, and cancelInstall refuses to
     * act while it is -1.
     */
    private var sessionId: Int = -1
    /**
     * True when the user started the install; volatile so writes from listener callbacks are
     * visible to the main-thread coroutines that read it, and it is always written together with
     * CalculatorApplication.setInitialized.
     */
    @Volatile
    private var clicked: Boolean = CalculatorApplication.isInitialized()
    /**
     * Status 8 opens the confirmation screen only when this throttle's shouldAcceptClick allows
     * it, so repeated updates are filtered through it.
     */
    private var flexibleHelper: ClickThrottle = ClickThrottle()
    private val cancelAction: () -> Unit = {
        cancelInstall()
    }
    /**
     * Marking the dialog hidden sends later downloading updates to startBackGroundDownload instead
     * of the dialog.
     */
    private val hideAction: () -> Unit = {
        downloadDialogHidden = true
        hideBlock?.invoke()
    }
    /**
     * Retry path: clearing both flags lets install() pass its two early returns and issue a fresh
     * request.
     */
    private val installAction: () -> Unit = {
        downloadDialogHidden = false
        PluginHelpManager.isInstalling = false
        install()
    }
    /**
     * Set by install(); startBackGroundDownload only starts the service while it is true.
     */
    private var canInstall: Boolean = true

    /**
     * 说明: 下载弹窗隐藏
     */
    private var downloadDialogHidden: Boolean = false
    /**
     * Tearing down the previous instance first leaves one registered listener; the hidden flag
     * restored here is the one that onDestroy saved.
     */
    init {
        PluginHelpManager.pluginHelp?.onDestroy()
        splitInstallManager?.registerListener(this)
        PluginHelpManager.pluginHelp = this
        downloadDialogHidden = PluginHelpManager.isFeatureEnabled
    }

    /**
     * Keeps only updates for this helper's session, stores the state in
     * PluginHelpManager.installState and acts on the status code.
     */
    override fun onStateUpdate(splitInstallSessionState: SplitInstallSessionState) {
        // The first update adopts its session when none is known, for example one started by
        // initInstall, which never sets sessionId.
        if (sessionId == -1) {
            sessionId = splitInstallSessionState.sessionId()
        }
        LogUtils.debug(
            tag, "onStateUpdate mSessionId: " + sessionId
                    + " sessionId " + splitInstallSessionState.sessionId()
                    + " stata:" + splitInstallSessionState.status() + " isClick:" + clicked
                    + " isDownLoadDialogHide:" + downloadDialogHidden + " INSTALLING:"
                    + PluginHelpManager.isInstalling
        )
        // Updates from any other session are dropped here, before any state is stored.
        if (disabled || sessionId != splitInstallSessionState.sessionId()) {
            return
        }
        // getContext also creates the dialog; with no current activity the update is neither
        // stored nor shown.
        val context = getContext()
        if (context == null) {
            return
        }

        PluginHelpManager.installState = splitInstallSessionState
        when (splitInstallSessionState.status()) {
            // pending
            1 -> {
                // Only user-started installs show the empty pending dialog; silent ones stay
                // quiet.
                if (!clicked) {
                    return
                }
                downloadVisible = true
                showDownloadProgress(splitInstallSessionState, true)
            }

            // downloading
            2 -> {
                // A hidden dialog or a silent install moves progress to the notification service
                // instead.
                if (clicked && !downloadDialogHidden) {
                    downloadVisible = true
                    showDownloadProgress(splitInstallSessionState, false)
                } else {
                    startBackGroundDownload()
                }
            }

            // downloaded
            3 -> {
                downloadVisible = false
            }

            // installing
            4 -> {
                showDownloadComplete()
            }

            // installed
            5 -> {
                onInstalled(splitInstallSessionState)
            }

            // failed
            6 -> {
                // Flags are reset so the next install() is not blocked by its isInstalling check;
                // the dialogs are handled on the main dispatcher.
                downloadDialogHidden = false
                PluginHelpManager.isInstalling = false
                CoroutineScope(Dispatchers.Main).launch {
                    dialog?.dismissProgressDialog()
                    dialog?.clearProgressDialog()
                    onStartInstallFail(
                        splitInstallSessionState.totalBytesToDownload(),
                        splitInstallSessionState.errorCode()
                    )
                }
                resetWifiInstall()
            }

            // canceled
            7 -> {
                // Forgetting the session lets the next update adopt a new one; cancelInstall
                // refuses until then.
                sessionId = -1
                downloadDialogHidden = false
                PluginHelpManager.isInstalling = false
                dialog?.dismissProgressDialog()
                dialog?.clearProgressDialog()
                resetWifiInstall()
            }

            // requires user confirmation
            8 -> {
                if (flexibleHelper.shouldAcceptClick()) {
                    startUserConfirmation(splitInstallSessionState)
                }
            }
        }
    }

    /**
     * Works only from an Activity: in SettingActivity with flexible windows supported, it launches
     * the resolution intent sender with flexible-window extras whose position is 2 in
     * left-to-right layouts and 1 in right-to-left; otherwise it uses the manager's own
     * confirmation dialog, both with request code 100.
     */
    fun startUserConfirmation(
        splitInstallSessionState: SplitInstallSessionState
    ) {
        val context: Context = getContext() ?: return
        if (context is Activity) {
            val currentActivity: Activity = context
            if (CalculatorUtils.isFlexFlexibleWindowSupported()
                && currentActivity is SettingActivity
            ) {
                val options = ActivityOptions.makeBasic()
                val extraBundle = Bundle()
                extraBundle.putBoolean("androidx.activity.StartFlexibleActivity", true)
                extraBundle.putBoolean("androidx.activity.FlexibleDescendant", false)
                extraBundle.putInt(
                    "androidx.activity.FlexiblePosition",
                    if (!CalculatorUtils.isRtl()) 2 else 1
                )
                currentActivity.startIntentSenderForResult(
                    splitInstallSessionState.resolutionIntent()?.intentSender,
                    100,
                    null, 0, 0, 0,
                    FlexibleWindowManager.getInstance().setExtraBundle(options, extraBundle)
                )
            } else {
                splitInstallManager?.startConfirmationDialogForResult(splitInstallSessionState, currentActivity, 100)
            }
            LogUtils.debug(
                tag, "install module start confirm activity, session: " + splitInstallSessionState.sessionId()
            )
            return
        }
        LogUtils.debug(
            tag, "install module start confirm activity context must be a Activity, session: "
                    + splitInstallSessionState.sessionId()
        )
    }

    fun resetWifiInstall() {
        if (wifiMode) {
            wifiMode = false
        }
    }

    /**
     * isInitializing shows empty text at 0 percent; otherwise it builds a size-and-time message
     * from the session's byte counts.
     */
    fun showDownloadProgress(
        splitInstallSessionState: SplitInstallSessionState,
        isInitializing: Boolean
    ) {
        val context: Context = getContext() ?: return
        initInstall = false
        downloading = true
        // Flags are checked again inside the coroutine because cancel or hide may change them
        // before it runs.
        CoroutineScope(Dispatchers.Main).launch {
            if (!clicked) {
                return@launch
            }
            if (downloadDialogHidden) {
                dialog?.dismissProgressDialog()
                return@launch
            }
            if (context is Activity) {
                if (context.isFinishing) {
                    return@launch
                }
                var progressText: String = ""
                if (isInitializing) {
                    dialog?.showProgressDialog(progressText, 0, cancelAction, hideAction)
                } else {
                    val completedBytes: Long = splitInstallSessionState.bytesDownloaded()
                    val totalBytes: Long = splitInstallSessionState.totalBytesToDownload()
                    // Integer math truncates: 30 MiB of 120 MiB gives 3000/120 = 25 percent, and
                    // 1.9 MiB downloaded shows as 1 MB.
                    val progressValue: Int = ((100 * completedBytes) / totalBytes).toInt()
                    val downloadedMb: Long = completedBytes / (1024 * 1024)
                    val locale: Locale = FeatureLocale.get()
                    val downloadedMbText: String = OsmUtils.string(
                        locale, MeasureUnit.MEGABYTE, downloadedMb
                    )
                    // Example: 90 MiB remaining shows 90 MB left and 90 / 2 = 45 seconds; under 2
                    // MiB left shows 0 seconds.
                    val remainingBytes: Long = totalBytes - completedBytes
                    val remainingMbText: String = OsmUtils.string(
                        locale, MeasureUnit.MEGABYTE, remainingBytes / (1024 * 1024)
                    )
                    // estimated at 2 MB per second
                    val approximateRemainingSeconds: Long = remainingBytes / (2L * 1024L * 1024L)
                    val remainingTimeText: String = OsmUtils.string(
                        locale,
                        MeasureUnit.SECOND,
                        approximateRemainingSeconds
                    )
                    val progressMessage: String? = context.getString(
                        R.string.voice_downloading_size_time_new,
                        downloadedMbText,
                        remainingMbText,
                        remainingTimeText
                    )
                    if (progressMessage != null) {
                        progressText = progressMessage
                    }
                    downloadProgress = progressValue
                    dialog?.showProgressDialog(progressText, progressValue, cancelAction, hideAction)
                }
            }
        }
    }

    /**
     * Raises the stored plugin_version_name to at least 1000 and leaves higher values untouched,
     * then finishes the user-visible path if there is one.
     */
    fun onInstalled(splitInstallSessionState: SplitInstallSessionState) {
        this.isInstalled = true
        val pluginVersionPref: SharedPreferences = CalculatorApplication.getAppContext().getSharedPreferences(
            "plugin_version", Context.MODE_PRIVATE
        )
        val versionNumber = pluginVersionPref.getInt("plugin_version_name", 0)
        LogUtils.debug(tag, "versionNum new = $versionNumber")
        if (versionNumber < 1000) {
            val editor: SharedPreferences.Editor = pluginVersionPref.edit()
            editor.putInt("plugin_version_name", 1000)
            editor.apply()
        }
        // The user path requires a user-started install that is not an init install; silent
        // completions only reset the wifi and init flags.
        if (!initInstall && clicked) {
            downloadDialogHidden = false
            dialog?.dismissProgressDialog()
            dialog?.clearProgressDialog()
            PluginHelpManager.isInstalling = false
            val context: Context? = getContext()
            if (context != null) {
                // isPluginInstalled chooses the update or the first-download message, and only the
                // download case notifies settingImp.
                if (PluginHelpManager.isPluginInstalled(context)) {
                    CalculatorUtils.makeStyledToast(context, context.getString(R.string.voice_sdk_update_success))
                        .show()
                } else {
                    CalculatorUtils.makeStyledToast(context, context.getString(R.string.voice_sdk_download_success))
                        .show()
                    settingImp?.get()?.onPluginInstallSuccess(true, false)
                }
                PluginHelpManager.setPrivacyAgreed(context, true)
            }
            resetWifiInstall()
            return
        }
        resetWifiInstall()
        initInstall = false
    }

    /**
     * Shows the dialog at 100 percent during installing, unless the install is silent, the dialog
     * is hidden or PluginHelpManager already reports the plugin ready.
     */
    fun showDownloadComplete() {
        val context: Context = getContext() ?: return
        if (!clicked || downloadDialogHidden || PluginHelpManager.isPluginReady(context)
        ) {
            return
        }
        downloadVisible = false
        if (context is Activity) {
            if (context.isFinishing) {
                return
            }
            val progress: Int = 100
            downloadProgress = progress
            dialog?.showProgressDialog("", progress, cancelAction, hideAction)
        }
    }

    fun bindHideBlock(block: () -> Unit) {
        this.hideBlock = block
    }

    /**
     * Requests the module only when PluginHelpManager says it is already installed; it leaves
     * clicked unset, so its updates stay silent.
     */
    fun initInstall() {
        val context: Context = CalculatorApplication.getAppContext()
        if (!PluginHelpManager.isPluginInstalled(context)) {
            LogUtils.debug(tag, "not Installed")
            return
        }
        val moduleRequest: SplitInstallRequest.Builder =
            SplitInstallRequest.newBuilder()
        moduleRequest.addModule(PluginHelpManager.pluginName)
        splitInstallManager?.startInstall(moduleRequest.build())
    }

    /**
     * Order matters: a hidden dialog is re-shown instead of starting anything, an install in
     * progress is left alone, and only then is the request marked as user-driven and sent.
     */
    fun install() {
        LogUtils.debug(tag, "  Install()  ")
        canInstall = true
        if (downloadDialogHidden) {
            LogUtils.debug(tag, "  isDownLoadDialogHide")
            dialog?.showProgressDialogIfHidden()
            downloadDialogHidden = false
            return
        }
        if (PluginHelpManager.isInstalling) {
            LogUtils.debug(tag, "Installing")
            return
        }
        // Set before the request so the first pending update already shows the dialog.
        clicked = true
        CalculatorApplication.setInitialized(true)
        PluginHelpManager.attached = true
        // A silent request is already running; with clicked now true its later updates show UI
        // instead of a second request being started.
        if (wifiMode) {
            LogUtils.debug(tag, "wifiInstall")
            return
        }
        val requestInstall: SplitInstallRequest.Builder =
            SplitInstallRequest.newBuilder()
        requestInstall.addModule(PluginHelpManager.pluginName)
        // Failure clears isInstalling and tells settingImp only for SplitInstallException; success
        // marks installing and records the session so onStateUpdate accepts its updates.
        splitInstallManager?.startInstall(requestInstall.build())?.addOnFailureListener { exception ->
            PluginHelpManager.isInstalling = false
            if (exception is SplitInstallException) {
                val installFailure: SplitInstallException = exception
                LogUtils.debug(tag,
                    "click startInstall Failure is " + installFailure.errorCode + " " + installFailure.message)
                val settingActivityImp: PluginInstallListener? = settingImp?.get()
                settingActivityImp?.onPluginInstallSuccess(false, true)
            }
        }?.addOnSuccessListener { sessionId ->
            PluginHelpManager.isInstalling = true
            setSessionId(sessionId, CalculatorApplication.getAppContext())
        }
    }

    fun isInitInstall(): Boolean {
        return initInstall
    }

    fun setInitInstall(initInstall: Boolean) {
        this.initInstall = initInstall
    }

    /**
     * Clearing clicked first stops pending progress coroutines from showing; the other flags are
     * reset when the status 7 update arrives.
     */
    fun cancelInstall() {
        if (sessionId == -1) {
            LogUtils.debug(
                tag, "can't cancel module '" + PluginHelpManager.pluginName
                        + "', sessionId: " + sessionId
            )
            return
        }
        clicked = false
        CalculatorApplication.setInitialized(false)
        splitInstallManager?.cancelInstall(sessionId)
    }

    /**
     * Saves the hidden flag for the next instance's init and stops receiving updates.
     */
    fun onDestroy() {
        PluginHelpManager.isFeatureEnabled = downloadDialogHidden
        splitInstallManager?.unregisterListener(this)
    }

    /**
     * Shown only for user-started installs and a live activity: error -10 offers the size dialog
     * whose retry opens the clear screen, and other errors offer a retry that checks the network.
     */
    fun onStartInstallFail(totalSize: Long, errorCode: Int) {
        LogUtils.debug(tag, "start install module " + PluginHelpManager.pluginName
                    + " task error: " + errorCode + " isClick:" + clicked)
        if (!clicked) {
            return
        }
        val context: Context = getContext() ?: return
        if (context is Activity) {
            if ((context as Activity).isFinishing) {
                LogUtils.debug(tag, "statusInstalling activity finish")
                return
            }
            // not enough storage for the module
            if (errorCode == -10) {
                dialog?.showSizeDialog(totalSize, { unitResult() }, { onRetryInstall(context) })
            } else {
                dialog?.showDownloadFailDialog(downloadVisible, { noOp() }, { retryIfNetwork(context, this) })
            }
        }
    }

    /**
     * Returns the top activity, so callers get null when no activity is on the stack.
     */
    fun getContext(): Context? {
        return  currentActivity()
    }

    /**
     * The snackbar's action opens the wireless settings through openSettings.
     */
    fun showNotNetwork() {
        val activity: Activity = currentActivity() ?: return
        val noNetworkText: String = activity.getString(R.string.no_network_connect)
        val settingsText: String = activity.getString(R.string.setting)
        val snackBar: COUISnackBar = COUISnackBar.make(activity.getWindow().getDecorView(), noNetworkText, 5000)
        snackBar.setOnAction(settingsText) { view -> openSettings(activity, this, view) }
        snackBar.show()
    }

    /**
     * Starts PluginService with the current progress and startAction 1 only when notifications are
     * enabled and POST_NOTIFICATIONS is granted; otherwise it only logs.
     */
    fun startBackGroundDownload() {
        val context: Context = getContext() ?: return
        if (!canInstall) {
            return
        }
        if (NotificationManagerCompat.from(context).areNotificationsEnabled() && ContextCompat.checkSelfPermission(context,
                "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
        ) {
            val serviceIntent: Intent = Intent(context.applicationContext, PluginService::class.java)
            val extras: Bundle = Bundle()
            if (isInstalled) {
                extras.putInt("progress", 110)
            } else {
                extras.putInt("progress", downloadProgress)
            }
            extras.putInt("startAction", 1)
            serviceIntent.putExtras(extras)
            context.startService(serviceIntent)
        } else {
            LogUtils.error(tag, "startBackGroundDownload no permission")
        }
    }

    /**
     * Besides reading the activity stack, it creates the dialog manager the first time an activity
     * is found.
     */
    fun currentActivity(): Activity? {
        val activity = ActivityStack.getInstance().currentActivity
        if (dialog == null && activity != null) {
            dialog = VoiceDialogManager()
        }
        return activity
    }

    /**
     * Unloads the module through Oms unless disabled.
     */
    fun uninstall() {
        if (disabled) {
            return
        }
        Oms.unloadSplit(CalculatorApplication.getAppContext(), PluginHelpManager.pluginName)
    }

    /**
     * A plugin that is not active only arms PluginHelpManager.isEnabled and returns. An active one
     * with the flag set gets one silent request, because clicked is false and downloading updates
     * go to startBackGroundDownload, and then the flag is cleared.
     */
    fun wifiUpdatePlugin() {
        initInstall = false
        if (disabled) {
            return
        }
        val context: Context = CalculatorApplication.getAppContext()
        val ready: Boolean = PluginHelpManager.isPluginActive(context)
        if (!ready) {
            PluginHelpManager.isEnabled = true
        }
        LogUtils.debug(tag, "wifiUpdatePlugin " + ready + "   WLAN_ONCE=" + PluginHelpManager.isEnabled)
        if (!ready || !PluginHelpManager.isEnabled) {
            return
        }
        clicked = false
        PluginHelpManager.attached = false
        CalculatorApplication.setInitialized(false)
        val request: SplitInstallRequest.Builder =
            SplitInstallRequest.newBuilder()
        request.addModule(PluginHelpManager.pluginName)
        splitInstallManager?.startInstall(request.build())?.addOnFailureListener { exception ->
            wifiMode = false
            if (exception is SplitInstallException) {
                val settingActivityImp: PluginInstallListener? = settingImp?.get()
                settingActivityImp?.onPluginInstallSuccess(false, true)
                LogUtils.debug(
                    tag, "wlan startInstall Failure is "
                            + exception.errorCode + " " + exception.message
                )
            }
        }?.addOnSuccessListener { result ->
            LogUtils.debug(tag, "wlan startInstall Prepare for success")
            wifiMode = true
        }
        PluginHelpManager.isEnabled = false
    }

    /**
     * Records the session from a successful startInstall so onStateUpdate filters on it; the
     * context argument is not read.
     */
    fun setSessionId(sessionId: Int, context: Context) {
        this.sessionId = sessionId
    }

    /**
     * Callbacks handed to the failure dialogs and the snackbar.
     */
    companion object {

        /**
         * Empty callback for the size dialog's non-retry button.
         */
        fun unitResult() {

        }

        /**
         * Empty callback for the download-fail dialog's dismiss button.
         */
        fun noOp() {

        }

        fun onRetryInstall(context: Context) {
            PluginHelpManager.openClearMain(context)
        }

        /**
         * Retries through installAction when a network is available; otherwise it shows the
         * no-network snackbar.
         */
        fun retryIfNetwork(context: Context, pluginHelp: PluginHelp) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                pluginHelp.installAction()
            } else {
                pluginHelp.showNotNetwork()
            }
        }

        /**
         * Any failure to open the wireless settings is caught and logged instead of being thrown.
         */
        fun openSettings(activity: Activity, pluginHelp: PluginHelp, view: View) {
            kotlin.runCatching {
                NetworkUtils.showWirelessSettings(activity)
            }.onFailure {
                LogUtils.debug(pluginHelp.tag, "to settting app fails reason: ${it.printStackTrace()}")
            }

        }

    }

}
