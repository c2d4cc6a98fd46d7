// Stand-in for Play Core's split install exception: a request the install service refused, with
// its error code.
package com.google.android.play.core.splitinstall;

import com.oplus.oms.split.full.core.splitinstall.OplusSplitInstallException;

public class SplitInstallException extends OplusSplitInstallException {

    public SplitInstallException(int errorCode) {
        super(errorCode);
    }
}
