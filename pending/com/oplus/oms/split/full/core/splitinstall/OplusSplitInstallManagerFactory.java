/*
 * Builds a split install manager from the application context of the given context and a session
 * state factory.
 */
package com.oplus.oms.split.full.core.splitinstall;

import android.content.Context;

public class OplusSplitInstallManagerFactory {

    public static <S extends OplusSplitInstallSessionState> OplusSplitInstallManager<S> create(Context context, OplusSplitInstallSessionStateFactory<S> factory) {
        return new SplitInstallManagerImpl(context.getApplicationContext(), factory);
    }
}
