/*
 * Shows and tracks the dialogs of a voice plugin download: a consent dialog with a network
 * checkbox, a progress dialog, a download-failure dialog and a low-space dialog. Each show method
 * first gets a host Activity through getCurrentActivity, which prefers one set by setActivity and
 * otherwise takes the top of ActivityStack; the method returns early when there is none. The
 * failure, size and security dialogs are held by weak references, so a dialog that still exists is
 * shown again instead of being rebuilt. The progress dialog is held strongly until
 * clearProgressDialog is called. Button callbacks pass the user's choice back to the caller.
 */
package app.feature

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.icu.util.MeasureUnit
import feature.FeatureLocale
import androidx.appcompat.app.AlertDialog
import com.android.calculator2.CalculatorApplication
import com.coloros.calculator.R
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.dialog.COUISecurityAlertDialogBuilder
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import java.lang.ref.WeakReference
import app.calculator.util.ActivityStack
import app.calculator.util.CalculatorUtils
import app.calculator.util.ZoomTransparencySettings
import sound.OsmUtils

class VoiceDialogManager {
    /**
     * A strong reference, so showProgressDialog and showProgressDialogIfHidden reuse one dialog
     * across calls until clearProgressDialog drops it.
     */
    private var progressDialog: AlertDialog? = null
    private var activity: Activity? = null
    /**
     * Weak references let a dialog be collected with its Activity; when get() returns null, the
     * next show call builds a new dialog.
     */
    private var securityDialog: WeakReference<AlertDialog>? = null
    private var downloadFailDialog: WeakReference<AlertDialog>? = null
    private var sizeDialog: WeakReference<AlertDialog>? = null

    fun setActivity(a1: Activity?) {
        activity = a1
    }

    fun dismissSecurityDialog() {
        securityDialog?.get()?.takeIf { it.isShowing }?.dismiss()
    }

    fun showDownloadFailDialog(
        showDownloadFailed: Boolean,
        onCancel: () -> Unit,
        onSureRetry: () -> Unit,
    ) {
        val a1 = getCurrentActivity() ?: return
        if (a1.isFinishing) return
        val dialogRef = downloadFailDialog
        // A failure dialog that still exists is only shown again, and its title is not recomputed
        // even if the flags differ.
        if (dialogRef?.get() == null) {
            // showDownloadFailed takes priority; otherwise the title depends on whether a plugin
            // download is already recorded, which gives the update-failed text, or not, which
            // gives the download-failed text.
            val title = when {
                showDownloadFailed -> a1.getString(R.string.download_failed)
                ZoomTransparencySettings.hasPluginDownload(a1) -> a1.getString(R.string.voice_sdk_update_fails)
                else -> a1.getString(R.string.voice_sdk_download_fails)
            }
            val builder = COUIAlertDialogBuilder(a1)
            builder.setCancelable(false)
            builder.setTitle(title)
            builder.setPositiveButton(R.string.voice_install_again) { _, _ ->
                onSureRetry.invoke()
            }
            builder.setNegativeButton(R.string.actionbar_cancel) { _, _ ->
                onCancel.invoke()
            }
            downloadFailDialog = WeakReference(builder.show())
        } else {
            val dialog = downloadFailDialog?.get()
            if (dialog != null && !dialog.isShowing) {
                dialog.show()
            }
        }
    }

    /**
     * An Activity set through setActivity is returned without an isFinishing check; only the
     * ActivityStack fallback is tested and turns into null while finishing.
     */
    fun getCurrentActivity(): Activity? {
        if (activity == null) {
            val stack = ActivityStack.getInstance().getCurrentActivity()
            return if (stack.isFinishing) null else stack
        }
        return activity
    }

    fun getDownloadFailDialog(): WeakReference<AlertDialog>? = downloadFailDialog

    /**
     * Applies the checkbox's current state right away and again on every click, so the stored
     * network permission always matches the box.
     */
    fun bindCheckBox(dialog: AlertDialog) {
        val checkBox = dialog.findViewById<COUICheckBox>(R.id.coui_security_alert_dialog_checkbox)
        if (checkBox != null) {
            updateCheckBoxDescription(checkBox)
        }
        if (checkBox != null) {
            checkBox.setOnClickListener { updateCheckBoxDescription(checkBox) }
        }
    }

    fun updateCheckBoxDescription(box: COUICheckBox) {
        // Each call stores the checkbox state as the network-allowed setting before updating the
        // accessibility description.
        PluginHelpManager.setNetworkAllowed(CalculatorApplication.getAppContext(), box.isChecked)
        if (box.isChecked) {
            box.contentDescription = CalculatorApplication.getContext().resources.getString(R.string.voice_plugin_update_wlan_check_true)
        } else {
            box.contentDescription = CalculatorApplication.getContext().resources.getString(R.string.voice_plugin_update_wlan_check_false)
        }
    }

    /**
     * Dismissing keeps the reference, so showProgressDialogIfHidden or a later showProgressDialog
     * can show the same dialog again.
     */
    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    /**
     * A new progress dialog is only built after this call has cleared the old reference.
     */
    fun clearProgressDialog() {
        progressDialog = null
    }

    fun isSecurityDialogShowing(): Boolean {
        return securityDialog?.get()?.isShowing ?: false
    }

    fun showProgressDialogIfHidden() {
        val dialog = progressDialog
        // Reshows only when the dialog's context wraps an Activity that is not finishing.
        val host = dialog?.context?.let { findActivity(it) }
        if (dialog != null && host != null && !host.isFinishing) {
            dialog.show()
        }
    }

    /**
     * Walks the baseContext chain of nested wrappers and returns null when no Activity is found.
     */
    private fun findActivity(context: Context): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /**
     * The size is divided as whole numbers, for example 5,500,000 bytes / 1,048,576 gives 5 MB.
     * The message is built before the branch so a reused dialog gets the current size.
     */
    fun showSizeDialog(sizeBytes: Long, onCancel: () -> Unit, onSureRetry: () -> Unit) {
        val a1 = getCurrentActivity() ?: return
        val message = a1.getString(
            R.string.voice_install_faile_title_reson_new,
            OsmUtils.string(FeatureLocale.get(), MeasureUnit.MEGABYTE, sizeBytes / (1024 * 1024))
        )
        if (sizeDialog?.get() == null) {
            val builder = COUIAlertDialogBuilder(a1)
            builder.setCancelable(false)
            builder.setTitle(R.string.voice_install_faile_title_size)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.voice_install_free_up_space) { _, _ ->
                onSureRetry.invoke()
            }
            builder.setNegativeButton(R.string.actionbar_cancel) { _, _ ->
                onCancel.invoke()
            }
            sizeDialog = WeakReference(builder.show())
        } else {
            val dialog = sizeDialog?.get()
            // A dialog that is already showing keeps its old message; only a hidden one is updated
            // and shown.
            if (dialog == null || !dialog.isShowing) {
                dialog?.setMessage(message)
                dialog?.show()
            }
        }
    }

    /**
     * Picks one of four message strings; buildSecurityDialog passes its isDownload flag as
     * isFirstInstall.
     */
    fun getContentTimeResId(isFirstInstall: Boolean, isUpdate: Boolean): Int {
        if (isFirstInstall) {
            return if (isUpdate) {
                R.string.voice_plugin_update_content_time_new
            } else {
                R.string.voice_download_dialog_content_time_new
            }
        }
        return if (isUpdate) {
            R.string.voice_plugin_update_for_network_content_time_new
        } else {
            R.string.voice_install_content_time_new
        }
    }

    fun getWifiHintResId(isWifi: Boolean): Int {
        return if (isWifi) R.string.voice_wlan_load else R.string.voice_user_information_dialog_wifi
    }

    fun showSecurityDialog(
        isDownload: Boolean,
        isPluginUpdate: Boolean,
        isChecked: Boolean,
        sizeBytes: Long,
        onCancelOrSure: (Boolean, Boolean) -> Unit
    ) {
        // Any earlier security dialog is dismissed first, so this manager shows at most one at a
        // time.
        dismissSecurityDialog()
        val a1 = getCurrentActivity() ?: return
        if (a1.isFinishing) return
        // In a non-normal window or folded state the dialog is built at once. Otherwise it is
        // posted to the decor view, so it runs after the work already queued on the main thread.
        // If the window is null, nothing is shown.
        if (!CalculatorUtils.isNormalWindow(a1) || CalculatorUtils.isFolded(a1)) {
            showSecurityDialogNow(a1, isDownload, isPluginUpdate, isChecked, sizeBytes, onCancelOrSure)
        } else {
            a1.window?.decorView?.post {
                showSecurityDialogNow(a1, isDownload, isPluginUpdate, isChecked, sizeBytes, onCancelOrSure)
            }
        }
    }

    fun showSecurityDialogNow(
        a1: Activity,
        isDownload: Boolean,
        isPluginUpdate: Boolean,
        isChecked: Boolean,
        sizeBytes: Long,
        onCancelOrSure: (Boolean, Boolean) -> Unit
    ) {
        val dialog = buildSecurityDialog(a1, isDownload, isPluginUpdate, isChecked, sizeBytes, onCancelOrSure)
        // Stored before the checkbox is bound, so isSecurityDialogShowing and
        // dismissSecurityDialog can reach this dialog.
        securityDialog = WeakReference(dialog)
        bindCheckBox(dialog)
    }

    fun buildSecurityDialog(
        a1: Activity,
        isDownload: Boolean,
        isPluginUpdate: Boolean,
        isChecked: Boolean,
        sizeBytes: Long,
        onCancelOrSure: (Boolean, Boolean) -> Unit
    ): AlertDialog {
        val builder = COUISecurityAlertDialogBuilder(a1)
        builder.setCancelable(true)
        builder.setTitle(if (isPluginUpdate) R.string.voice_plugin_update else R.string.voice_download_dialog_title)
        
        // 格式化文件大小和时间
        val locale = FeatureLocale.get()
        // For 10,485,760 bytes this gives 10 MB and 5 seconds; any size under 2 MiB gives 0
        // seconds.
        val sizeMB = sizeBytes / (1024 * 1024)
        val timeSeconds = sizeBytes / (2 * 1024 * 1024) // 假设2MB/s
        
        // 格式化消息内容
        val message = a1.resources.getString(
            getContentTimeResId(isDownload, isPluginUpdate),
            OsmUtils.string(locale, MeasureUnit.MEGABYTE, sizeMB),
            OsmUtils.stringWithValue(locale, MeasureUnit.SECOND, timeSeconds)
        )
        
        builder.setMessage(message)
        builder.setChecked(isChecked)
        builder.setCheckBoxString(a1.resources.getString(getWifiHintResId(isPluginUpdate)))
        builder.setHasCheckBox(true)
        builder.setShowStatementText(false)
        
        // The confirm callback gets true and the checkbox state read back from the dialog, or
        // false if the checkbox view is not found.
        builder.setPositiveButton(
            if (isPluginUpdate) R.string.voice_plugin_update_button else R.string.voice_download_dialog_button_load
        ) { di, _ ->
            onCancelOrSure.invoke(true, (di as? AlertDialog)?.findViewById<COUICheckBox>(R.id.coui_security_alert_dialog_checkbox)?.isChecked ?: false)
        }
        
        // Declining reports false with the checkbox state and, when no plugin download is
        // recorded, also turns the voice preference off.
        builder.setNegativeButton(R.string.voice_download_dialog_button_no) { di, _ ->
            onCancelOrSure.invoke(false, (di as? AlertDialog)?.findViewById<COUICheckBox>(R.id.coui_security_alert_dialog_checkbox)?.isChecked ?: false)
            if (!ZoomTransparencySettings.hasPluginDownload(a1)) {
                ZoomTransparencySettings.setVoicePreference(a1, false)
            }
        }
        
        // Cancelling, by back press or touching outside since the dialog is cancelable, always
        // reports false for both values and ignores the checkbox.
        builder.setOnCancelListener {
            onCancelOrSure.invoke(false, false)
            if (!ZoomTransparencySettings.hasPluginDownload(a1)) {
                ZoomTransparencySettings.setVoicePreference(a1, false)
            }
        }
        
        return builder.show()
    }
    /**
     * The first call builds the dialog. Later calls only update the progress and title and show
     * the dialog again when it is hidden.
     */
    fun showProgressDialog(hint: String, progress: Int, onCancel: (() -> Unit)?, onBackground: (() -> Unit)?) {
        if (progressDialog == null) {
            val a1 = getCurrentActivity() ?: return
            if (a1.isFinishing) return
            val builder = COUIAlertDialogBuilder(a1, R.style.COUIAlertDialog_Progress_Cancelable)
            builder.setCancelable(false)
            builder.setTitle(R.string.voice_downloading_dialog_title)
            builder.setNegativeButton(R.string.actionbar_cancel) { _, _ ->
                onCancel?.invoke()
            }
            builder.setPositiveButton(R.string.voice_background_downloading_dialog) { _, _ ->
                onBackground?.invoke()
            }
            progressDialog = builder.show()
        }
        
        val progressBar = progressDialog?.findViewById<COUIHorizontalProgressBar>(R.id.progress)
        // At exactly 100 the title changes to installing and the positive button gets the
        // background-install label. The negative button's own click listener is replaced, so from
        // then on Cancel only dismisses and onCancel is not called.
        if (progress == 100) {
            progressDialog?.setTitle(R.string.voice_install_dialog_title)
            val negativeButton = progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
            val positiveButton = progressDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton?.text = CalculatorApplication.getContext().resources.getString(R.string.voice_background_install_dialog)
            negativeButton?.setOnClickListener {
                progressDialog?.dismiss()
            }
        }
        progressBar?.setProgress(progress)
        // Shows the dialog again after a dismissProgressDialog call, for example when progress
        // resumes.
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    companion object

}
