// Stand-in for Play Core's split install state listener: told each state change of the app's
// install sessions.
package com.google.android.play.core.splitinstall;

import com.oplus.oms.split.full.core.listener.OplusStateUpdatedListener;

public interface SplitInstallStateUpdatedListener extends OplusStateUpdatedListener<SplitInstallSessionState> {
}
