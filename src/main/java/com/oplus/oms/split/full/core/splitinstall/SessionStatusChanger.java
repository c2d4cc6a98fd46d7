/*
 * Posts status changes for one install session onto the host's handler, where a StateUpdateTask
 * builds each new state through the factory and passes it to the host. The completed flag is set
 * by markCompleted or by a timeout. scheduleTimeout runs onTimeout 8000 ms later, which posts
 * status 6 with extra code -100 only if the session is still not completed, then marks it
 * completed so it fires once.
 */
package com.oplus.oms.split.full.core.splitinstall;

import util.Logger2;

public class SessionStatusChanger {

    public final SplitInstallStateListener host;

    public final OplusSplitInstallSessionStateFactory factory;

    public final OplusSplitInstallSessionState state;

    /**
     * Read only by onTimeout; once true, a pending timeout posts nothing, so markCompleted must
     * run before the 8000 ms delay ends to suppress it.
     */
    public boolean completed = false;

    public SessionStatusChanger(SplitInstallStateListener host, OplusSplitInstallSessionStateFactory factory, OplusSplitInstallSessionState state) {
        this.host = host;
        this.factory = factory;
        this.state = state;
    }

    public void markCompleted() {
        this.completed = true;
    }

    public void postStatus(int status) {
        host.getHandler().post(new StateUpdateTask(this, factory, status));
    }

    public void postStatusWithExtra(int status, int errorCode) {
        host.getHandler().post(new StateUpdateTask(this, factory, status, errorCode));
    }

    public OplusSplitInstallSessionState getState() {
        return state;
    }

    public final void onTimeout(final OplusSplitInstallSessionState state) {
        if (!completed) {
            Logger2.info("SplitSessionStatusChanger", "session load timeout, sessionId: %d", state.sessionId());
            postStatusWithExtra(6, -100);
            this.completed = true;
        }
    }

    public void scheduleTimeout(final OplusSplitInstallSessionState state) {
        host.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout(state);
            }
        }, 8000L);
    }

}
