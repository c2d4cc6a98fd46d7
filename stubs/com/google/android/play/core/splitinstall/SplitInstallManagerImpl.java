// Stand-in for Play Core's split install manager implementation: hands requests to the split
// framework stand-in's install service (SplitInstallSupervisor) and turns the session records
// it reports into SplitInstallSessionState, dispatched to the app's listeners on the main thread.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;
import com.oplus.oms.split.full.core.splitinstall.OplusSplitInstallException;
import com.oplus.oms.split.full.core.splitinstall.OplusSplitInstallSessionState;
import com.oplus.oms.split.full.core.splitinstall.SplitInstallStateListener;
import com.oplus.oms.split.full.core.splitinstall.SplitInstallSupervisor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import split.install.SessionStatusListener;
import split.install.SplitInstallSessionState2;

final class SplitInstallManagerImpl implements SplitInstallManager, SplitInstallStateListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplitInstallSupervisor supervisor;
    private final List<SplitInstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    private final SessionStatusListener statusListener = new SessionStatusListener() {
        @Override
        public void onSessionUpdated(int sessionId, SplitInstallSessionState2 state) {
            dispatchState(SplitInstallSessionState.model(SplitInstallSessionState2.toBundle(state)));
        }

        @Override
        public void onSessionModules(int sessionId, List sessionModules) {
        }
    };

    SplitInstallManagerImpl(Context context) {
        supervisor = SplitInstallSupervisor.get(context);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /** Tells the app's listeners; the install service reports on the main thread. */
    @Override
    public void dispatchState(OplusSplitInstallSessionState state) {
        if (!(state instanceof SplitInstallSessionState)) {
            return;
        }
        for (SplitInstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate((SplitInstallSessionState) state);
        }
    }

    @Override
    public synchronized void registerListener(SplitInstallStateUpdatedListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            supervisor.addStatusListener(statusListener);
        }
    }

    @Override
    public synchronized void unregisterListener(SplitInstallStateUpdatedListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            supervisor.removeStatusListener(statusListener);
        }
    }

    @Override
    public Task<Integer> startInstall(SplitInstallRequest request) {
        Task<Integer> task = new Task<>();
        try {
            // The supervisor is called on the caller's thread and the task is completed before it
            // is returned, unlike Play Core, whose install task completes later.
            task.setResult(supervisor.startInstall(request.getModuleNames()));
        } catch (OplusSplitInstallException e) {
            task.setException(new SplitInstallException(e.getErrorCode()));
        }
        return task;
    }

    @Override
    public Task<Void> cancelInstall(int sessionId) {
        Task<Void> task = new Task<>();
        try {
            supervisor.cancelInstall(sessionId);
            task.setResult(null);
        } catch (OplusSplitInstallException e) {
            task.setException(new SplitInstallException(e.getErrorCode()));
        }
        return task;
    }

    @Override
    public boolean startConfirmationDialogForResult(SplitInstallSessionState sessionState, Activity activity,
                                                    int requestCode) throws IntentSender.SendIntentException {
        PendingIntent intent = sessionState.resolutionIntent();
        // Only a null intent returns false here; Play Core also returns false when the session's
        // status is not REQUIRES_USER_CONFIRMATION.
        if (intent == null) {
            return false;
        }
        activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, null, 0, 0, 0);
        return true;
    }
}
