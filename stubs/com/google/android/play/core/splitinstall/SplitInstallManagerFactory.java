// Stand-in for Play Core's split install manager factory.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class SplitInstallManagerFactory {

    public static SplitInstallManager create(Context context) {
        return new SplitInstallManagerImpl(context);
    }
}
