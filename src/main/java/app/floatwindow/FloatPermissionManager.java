package app.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.calculator.util.LogUtils;

/**
 * FloatPermissionManager used to check overlay permission.
 */
public class FloatPermissionManager {

    private static final String TAG = "FloatPermissionManager";

    /**
     * volatile is required for double-checked locking, so that no thread sees a partly constructed
     * instance.
     */
    public static volatile FloatPermissionManager instance;

    /**
     * Singleton pattern
     *
     * @return instance
     */
    public static FloatPermissionManager getInstance() {
        if (instance == null) {
            synchronized (FloatPermissionManager.class) {
                if (instance == null) {
                    instance = new FloatPermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * If float window permission is not granted yet, request it.
     *
     * @param context context
     * @return true if the permission is already granted, false if it had to be requested
     */
    public boolean ensurePermission(Context context) {
        if (hasPermission(context)) {
            return true;
        }
        requestPermission(context);
        return false;
    }


    /**
     * Opens the system overlay-permission screen for this package. NEW_TASK is needed because the
     * context may not be an Activity. It does not wait for the user, so hasPermission must be
     * checked again later.
     */
    public final void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Check if float window permission has been granted.
     *
     * @param context context.
     *
     * @return true if permission is granted, false if not.
     */
    public boolean hasPermission(Context context) {
        // Settings.canDrawOverlays requires API 23.
        boolean isGranted = Settings.canDrawOverlays(context);
        LogUtils.debug(TAG, "PermissionCheck result = " + isGranted);
        return isGranted;
    }
}
