package com.oplus.oms.split.full.core.listener;

/**
 * Receives each state change of the sessions the owning install manager monitors.
 */
public interface OplusStateUpdatedListener<State> {

    /**
     * Called whenever a split install's status changes while monitoring the currently ongoing
     * installs for your app.
     */
    void onStateUpdate(State status);
}
