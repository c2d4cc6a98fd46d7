/*
 * Builds session states of type S from a Bundle, or derives a new state from an existing one with
 * a new status and optional error code.
 */
package com.oplus.oms.split.full.core.splitinstall;

import android.os.Bundle;

public interface OplusSplitInstallSessionStateFactory<S extends OplusSplitInstallSessionState> {

    S create(Bundle state);

    S newState(S s, int status);

    S newState(S s, int status, int errorCode);

}
