// Stand-in for Play Core's split install manager: requests modules, cancels requests, shows the
// confirmation screen a session asks for, and reports every session state change to the
// registered listeners (on the main thread).
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

/**
 * This stub declares only listener, install, cancel and confirmation calls; Play Core's manager
 * also has getSessionState, getSessionStates, getInstalledModules and deferred calls.
 */
public interface SplitInstallManager {

    void registerListener(SplitInstallStateUpdatedListener listener);

    void unregisterListener(SplitInstallStateUpdatedListener listener);

    /** Starts installing the request's modules; the task gives the session id. */
    Task<Integer> startInstall(SplitInstallRequest request);

    Task<Void> cancelInstall(int sessionId);

    /** Shows the session's confirmation screen; false when it asks for none. */
    boolean startConfirmationDialogForResult(SplitInstallSessionState sessionState, Activity activity, int requestCode)
            throws IntentSender.SendIntentException;
}
