// Stand-in for the split framework's update manager. It answers what is installed: a module's
// update info carries its installed version code, and there is none for a module that is not
// installed. There is no module update server on this phone, so the request builder and response
// parser the app gives it (for the update server's combined query) are kept but never used.
package com.oplus.ocs.oms.downloader;

import android.content.Context;

import com.oplus.oms.split.full.core.splitload.LocalSplitLoader;
import com.oplus.oms.split.full.splitdownload.ISplitUpdateManager;
import com.oplus.oms.split.full.splitdownload.SplitUpdateInfo;

import callback.PairBuilder;

public class SplitUpdateManager implements ISplitUpdateManager {

    private final Context context;
    private final PairBuilder requestBuilder;
    private final Object responseParser;

    public SplitUpdateManager(Context context, PairBuilder requestBuilder, Object responseParser) {
        this.context = context;
        this.requestBuilder = requestBuilder;
        this.responseParser = responseParser;
    }

    @Override
    public SplitUpdateInfo getSplitUpdateInfo(String moduleName) {
        int versionCode = LocalSplitLoader.getInstance().getSplitVersionCode(context, moduleName);
        return versionCode == -1 ? null : new SplitUpdateInfo(moduleName, versionCode);
    }
}
