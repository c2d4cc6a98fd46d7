/*
 * Foreground service that reports a plugin module's split-install progress through notifications.
 * The startAction extra selects start or cancel. Starting posts an initial notification, goes
 * foreground, registers a state listener and replays the state last recorded by PluginHelpManager.
 * Later session states post notification updates to the main-thread handler. A success or failure
 * state posts a final notification and stops the service, and cancel aborts the tracked session.
 * The first session id seen is pinned, and states from other sessions are ignored.
 */
package com.android.calculator2.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.coloros.calculator.R
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import androidx.core.app.NotificationCompat
import app.feature.PluginHelpManager
import app.calculator.util.LogUtils

class PluginService : Service() {
    /**
     * Set once handleStart has run. It blocks a second start, and updateDownloadNotification does
     * nothing until it is set.
     */
    private var started = false
    /**
     * Set by DOWNLOADING or PENDING and cleared only by DOWNLOADED; it picks which strings the
     * failure notification uses.
     */
    private var downloading = false
    private val notificationManager: NotificationManager by lazy {
        this.createNotificationManager()
    }

    private val notificationBuilder: NotificationCompat.Builder by lazy {
        this.createNotificationBuilder()
    }

    private val splitInstallManager: SplitInstallManager by lazy {
        this.createSplitInstallManager()
    }
    /**
     * Stays at -1 until a state is handled, so cancelInstall can tell whether any session is
     * known.
     */
    private var sessionId = -1
    /**
     * Notification updates are posted here, so they run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The listener assumes a non-null state; a null one would throw at the !!.
     */
    private var stateListener: SplitInstallStateUpdatedListener =
        SplitInstallStateUpdatedListener { state: SplitInstallSessionState? ->
            this.handleSessionState(state!!)
        }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun createSplitInstallManager(): SplitInstallManager {
        return SplitInstallManagerFactory.create(applicationContext)
    }

    private fun createNotificationBuilder(): NotificationCompat.Builder {
        return NotificationCompat.Builder(this, appName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing queued callbacks keeps pending notification updates from running after
        // destruction.
        splitInstallManager?.unregisterListener(stateListener)
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent yields null, which matches neither constant, so the service stops itself.
        val startAction = intent?.getIntExtra("startAction", -1)
        if (startAction == START_INSTALL) {
            handleStart(intent)
        } else if (startAction == START_CANCEL_INSTALL) {
            cancelInstall()
        } else {
            stopSelf()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun handleStart(intent: Intent?) {
        // Start requests after the first are ignored, so the listener is registered only once.
        if (started) {
            return;
        }
        val progress = intent!!.getIntExtra("progress", 0);

        // 110 means the module is already installed
        if (progress == 110) {
            showSuccessNotification()
        } else {
            showDownloadNotification(progress);
        }
        // Goes foreground under DOWNLOAD_NOTIFICATION_ID; later progress updates reuse this id and
        // the shared builder.
        startForeground(DOWNLOAD_NOTIFICATION_ID, notificationBuilder.build(), 1);
        splitInstallManager?.registerListener(stateListener);
        started = true;
        // With no recorded state, the service waits for listener callbacks. Otherwise the recorded
        // state is processed at once so the notification catches up.
        val installState = PluginHelpManager.installState ?: return
        handleSessionState(installState);
    }

    private fun handleSessionState(installState: SplitInstallSessionState) {
        // The first state fixes the session: if it has id 5, later states with id 7 are dropped.
        if (sessionId == -1) {
            sessionId = installState.sessionId();
        }
        if (sessionId != installState.sessionId()) {
            return
        }
        when (installState.status()) {
            // DOWNLOADED only clears the flag; the notification changes on later INSTALLING or
            // INSTALLED states.
            SplitInstallSessionStatus.DOWNLOADED -> {
                LogUtils.debug(TAG, " state DOWNLOADED")
                downloading = false;
            }

            SplitInstallSessionStatus.DOWNLOADING,
            SplitInstallSessionStatus.PENDING,
                -> {
                downloading = true
                handler.post { updateDownloadNotification(installState) };
            }

            SplitInstallSessionStatus.INSTALLING -> {
                handler.post { updateDownloadNotification(installState) };
            }

            SplitInstallSessionStatus.INSTALLED -> {
                handler.post { showSuccessNotification(); }
            }

            SplitInstallSessionStatus.FAILED -> {
                LogUtils.error(TAG, "ERROR state FAILED with " + installState.errorCode());
                handler.post {
                    showFailureNotification(installState.totalBytesToDownload(), installState.errorCode());
                };
            }

            // Cancellation stops the service without posting a final notification.
            SplitInstallSessionStatus.CANCELED -> {
                LogUtils.error(TAG, "state CANCELED ");
                stopSelf();
            }

            // Nothing changes and the service keeps waiting for further states.
            SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> {
                LogUtils.error(TAG, "ERROR state REQUIRES_USER_CONFIRMATION");
            }

            else -> {}
        }
    }

    private val appName: String
        get() {
            return resources.getString(com.heytap.reflect.R.string.app_name);
        }

    private fun showDownloadNotification(progress: Int) {
        // The app name serves as both the channel id and the channel name.
        val channelId = appName;
        val cancelIntent = createCancelIntent();
        // Configures the shared builder that startForeground and updateDownloadNotification reuse.
        // The cancel action sends START_CANCEL_INSTALL back to this service.
        notificationBuilder.setContentTitle(getString(R.string.voice_download_dialog_title))
            .setContentText(getString(R.string.voice_downloading_dialog_title))
            .setContentIntent(createActivityIntent())
            .setSmallIcon(R.drawable.calculator_icon_new_max).setAutoCancel(true).setProgress(100, progress, false)
            .addAction(
                R.drawable.calculator_icon_new_max,
                resources.getString(R.string.actionbar_cancel),
                cancelIntent
            );
        notificationManager?.createNotificationChannel(
            NotificationChannel(
                channelId, channelId,
                NotificationManager.IMPORTANCE_HIGH
            )
        );
    }

    private fun updateDownloadNotification(installState: SplitInstallSessionState?) {
        // Updates posted before start are dropped.
        if (!started) {
            return
        }
        val size = installState!!.totalBytesToDownload()
        // Byte percentage computed in Long before narrowing: 3,000,000 of 12,000,000 bytes gives
        // 25. A zero or negative total gives 0.
        val progress: Int = if (size > 0) (installState.bytesDownloaded() * 100 / size).toInt() else 0
        // At 100 percent the title and text switch from the downloading strings to the install
        // strings.
        if (progress == 100) {
            notificationBuilder.setContentTitle(getString(R.string.voice_notification_content))
                .setContentText(getString(R.string.voice_install_dialog_title))
        }
        notificationBuilder.setContentIntent(createActivityIntent());
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notificationBuilder.build());
    }

    private fun cancelInstall() {
        // With no session seen there is nothing to cancel, and the service keeps running.
        if (sessionId == -1) {
            LogUtils.debug(
                TAG,
                "can't cancel module '" + PluginHelpManager.pluginName + "', sessionId: " + sessionId
            );
            return;
        }
        splitInstallManager?.cancelInstall(sessionId);
        LogUtils.debug(
            TAG,
            "cancel module '" + PluginHelpManager.pluginName + "', sessionId: " + sessionId
        );
        // cancelAll also removes any earlier success or failure notification, not just the
        // progress one.
        notificationManager?.cancelAll()
        stopSelf()
    }

    private fun showSuccessNotification() {
        val channelId = appName;
        val activityIntent = createActivityIntent()
        // A separate builder under SUCCESS_NOTIFICATION_ID leaves the shared download builder
        // unchanged.
        val builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(getString(R.string.voice_notification_content)).setContentIntent(activityIntent)
            .setSmallIcon(R.drawable.calculator_icon_new_max)
            .setContentText(getString(R.string.voice_sdk_download_success))
            .setAutoCancel(true).addAction(
                R.drawable.calculator_icon_new_max,
                resources.getString(R.string.voice_notification_open), activityIntent
            )
        notificationManager.createNotificationChannel(

            NotificationChannel(
                channelId, channelId,
                NotificationManager.IMPORTANCE_HIGH
            )
        );
        notificationManager.notify(SUCCESS_NOTIFICATION_ID, builder.build());
        this.stopSelf()
    }

    private fun showFailureNotification(size: Long, code: Int) {
        var title: String
        val text: String
        // Whether the last state was downloading decides which pair of strings the failure
        // notification shows.
        if (downloading) {
            title = getString(R.string.voice_download_dialog_title)
            text = getString(R.string.download_failed);
        } else {
            title = getString(R.string.voice_notification_content);
            text = getString(R.string.voice_sdk_download_fails);
        }
        val channelId = appName;
        // The total size and error code reach the settings screen as intent extras.
        val activityIntent = createActivityIntent(size, code)
        val builder = NotificationCompat.Builder(this, channelId).setContentTitle(title).setContentIntent(activityIntent)
            .setSmallIcon(R.drawable.calculator_icon_new_max).setContentText(text).setAutoCancel(true)
            .addAction(
                R.drawable.calculator_icon_new_max,
                resources.getString(R.string.voice_notification_open), activityIntent
            );
        notificationManager.createNotificationChannel(
            NotificationChannel(
                channelId, channelId,
                NotificationManager.IMPORTANCE_HIGH
            )
        );
        // Clearing everything first removes the progress notification before the failure
        // notification is posted.
        notificationManager?.cancelAll()
        notificationManager?.notify(FAILED_NOTIFICATION_ID, builder.build());
        this.stopSelf()
    }

    /**
     * Both arguments are optional, and their extras are added only when given. Source is always
     * self.
     */
    private fun createActivityIntent(size: Long? = null, code: Int? = null): PendingIntent {
        val activityIntent = Intent("oplus.intent.action.CALCULATOR_SETTING")
        activityIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        )
        val bundle = Bundle()
        bundle.putString("source", "self")
        if (code != null) {
            bundle.putInt("errorCode", code)
        }
        if (size != null) {
            bundle.putLong("fileSize", size)
        }
        activityIntent.putExtras(bundle)
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call replace the extras of the same
        // pending intent, so the latest error code and size win. FLAG_ONE_SHOT lets it fire once.
        return PendingIntent.getActivity(
            this@PluginService, 0, activityIntent,
            (PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT) or PendingIntent.FLAG_IMMUTABLE
        )!!
    }

    private fun createCancelIntent(): PendingIntent {
        // Targets this service, so a tap arrives in onStartCommand as a cancel request.
        val cancelIntent = Intent(this, PluginService::class.java);
        val bundle = Bundle()
        bundle.putInt("startAction", START_CANCEL_INSTALL)
        cancelIntent.putExtras(bundle)
        return PendingIntent.getService(
            this, 0, cancelIntent,
            (PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT) or PendingIntent.FLAG_IMMUTABLE
        )!!
    }

    private fun createNotificationManager(): NotificationManager {
        return getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    companion object {
        private const val TAG = "PluginService"
        private const val SUCCESS_NOTIFICATION_ID = 1002;
        private const val FAILED_NOTIFICATION_ID = 1003;
        private const val DOWNLOAD_NOTIFICATION_ID = 1001;
        /**
         * These startAction values are read in onStartCommand; any other value, including the
         * default -1, stops the service.
         */
        private const val START_INSTALL = 1;
        private const val START_CANCEL_INSTALL = 2;
    }
}
