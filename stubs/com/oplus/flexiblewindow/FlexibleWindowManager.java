// Stand-in for the vendor OS framework's flexible window manager (zoom / pocket studio windows).
// It answers as a phone without flexible windows: nothing is suitable, supported or toggled, and
// an activity is in a flexible window only while the zoom window stand-in shows its package.
package com.oplus.flexiblewindow;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

public class FlexibleWindowManager {

    /** Window state of an activity: a normal full window. */
    public static final int STATE_NORMAL = 0;
    /** Window state of an activity: shown in a zoom window. */
    public static final int STATE_ZOOM = 1;

    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    public static boolean isFlexibleActivitySuitable(Configuration configuration) {
        return false;
    }

    public boolean isSupportPocketStudio(Activity activity) {
        return false;
    }

    public boolean isInPocketStudio(int displayId) {
        return false;
    }

    public int getFlexibleWindowState(Activity activity) {
        OplusZoomWindowInfo info = OplusZoomWindowManager.getInstance().getCurrentZoomWindowState();
        if (activity != null && info.windowType == 1 && activity.getPackageName().equals(info.zoomPkg)) {
            return STATE_ZOOM;
        }
        return STATE_NORMAL;
    }

    /** No flexible windows here, so the task is never moved into one. */
    public boolean toggleFlexibleWindow(Activity activity, int taskId, boolean animate, boolean fromUser) {
        return false;
    }

    /**
     * The launch options as a Bundle with the flexible-window extras added; a phone without
     * flexible windows ignores those keys when starting the activity.
     */
    public Bundle setExtraBundle(ActivityOptions options, Bundle extras) {
        Bundle bundle = options != null ? options.toBundle() : new Bundle();
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (extras != null) {
            bundle.putAll(extras);
        }
        return bundle;
    }
}
