package com.oplus.oms.split.full.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;

import com.oplus.oms.split.full.core.listener.OplusStateUpdatedListener;
import com.oplus.oms.split.full.core.tasks.OplusTask;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * S is the caller's own session state type. The factory passed to
 * OplusSplitInstallManagerFactory.create builds every instance, so listeners and session tasks all
 * see that type. Most operations run asynchronously and return an OplusTask. Only the
 * installed-module query, the installed-language query and the confirmation dialog answer
 * directly.
 */
public interface OplusSplitInstallManager<S extends OplusSplitInstallSessionState> {

    /**
     * Registers a listener to be invoked with a given module install {@link OplusSplitInstallSessionState}.
     * This listener will be invoked again whenever the state of the module install changes.
     *
     * @param listener the listener
     */
    void registerListener(OplusStateUpdatedListener<S> listener);

    /**
     * Unregisters a listener registered using {@link #registerListener}. This will stop further
     * updates to be sent to that listener.
     *
     * @param listener the listener
     */
    void unregisterListener(OplusStateUpdatedListener<S> listener);

    /**
     * Returns the names of all modules that have been installed.
     */
    Set<String> getInstalledModules();

    /**
     * Returns the names of languages for which splits are currently installed.
     */
    Set<String> getInstalledLanguages();

    /**
     * Starts installing the requested modules.
     */
    OplusTask<Integer> startInstall(OplusSplitInstallRequest request);

    /**
     * Returns a {@link OplusTask} that can be used to track the status of the request indicated by the
     * passed in {@code sessionId}.
     */
    OplusTask<S> getSessionState(int sessionId);

    /**
     * Returns a {@link OplusTask} that can be used to track the status of all install sessions.
     */
    OplusTask<List<S>> getSessionStates();

    /**
     * Starts the confirmation dialog for pending user confirmation.
     */
    boolean startConfirmationDialogForResult(S session, Activity activity, int requestCode) throws IntentSender.SendIntentException;

    /**
     * Cancels an ongoing session that installs a module.
     */
    OplusTask<Void> cancelInstall(int sessionId);

    /**
     * Defers installation of modules.
     */
    OplusTask<Void> deferredInstall(List<String> moduleNames);

    /**
     * Defers uninstallation of modules.
     */
    OplusTask<Void> deferredUninstall(List<String> moduleNames);

    /**
     * Defers installation of additional languages.
     */
    OplusTask<Void> deferredLanguageInstall(List<Locale> locales);

    /**
     * Defers uninstallation of languages for which resources are installed.
     */
    OplusTask<Void> deferredLanguageUninstall(List<Locale> locales);


}
