/*
 * Runnable that builds a session's next state from the changer's stored state through the factory
 * and hands it to the changer's host via dispatchState.
 */
package com.oplus.oms.split.full.core.splitinstall;

public final class StateUpdateTask implements Runnable {

    public final SessionStatusChanger statusChanger;
    public final int status;
    public final int extraCode;
    public final OplusSplitInstallSessionStateFactory factory;

    public StateUpdateTask(SessionStatusChanger statusChanger, OplusSplitInstallSessionStateFactory factory, int status) {
        this(statusChanger, factory, status, 0);
    }

    public StateUpdateTask(SessionStatusChanger statusChanger, OplusSplitInstallSessionStateFactory factory, int status, int extraCode) {
        this.statusChanger = statusChanger;
        this.factory = factory;
        this.status = status;
        this.extraCode = extraCode;
    }

    @Override
    public void run() {
        // An extra code of 0 counts as none and selects the two-argument newState, so a real error
        // code of 0 cannot be passed on.
        if (extraCode != 0) {
            statusChanger.host.dispatchState(factory.newState(statusChanger.state, status, extraCode));
        } else {
            statusChanger.host.dispatchState(factory.newState(statusChanger.state, status));
        }
    }

}
