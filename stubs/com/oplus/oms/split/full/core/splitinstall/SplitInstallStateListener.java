// Stand-in for the split framework's state listener host: the handler session updates are posted
// to, and the place they are dispatched to the app's listeners.
package com.oplus.oms.split.full.core.splitinstall;

import android.os.Handler;

public interface SplitInstallStateListener {

    Handler getHandler();

    void dispatchState(OplusSplitInstallSessionState state);
}
