/*
 * Holds one ActivityResultLauncher, registered by whichever attach method ran last, and one
 * pending action. launchNotifyPermission runs the action directly when isGranted is true.
 * Otherwise it stores the action and launches the POST_NOTIFICATIONS request. onPermissionResult
 * then takes the stored action, clears it and runs it only on a grant. A request made before any
 * attach call is logged and dropped.
 */
package app.calculator.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Gate for work that reports through notifications, such as the voice plug-in's background
 * download: the work runs once POST_NOTIFICATIONS is granted, asking the user first where the
 * platform requires it (Android 13 and later). Attach it while the host is being created, because
 * the permission request has to be registered before the host starts.
 */
public class NotifyPermissionHelper {
    private static final String TAG = "NotifyPermissionHelper";
    private ActivityResultLauncher<String> launcher;
    private ComponentActivity activity;
    private Fragment fragment;
    /**
     * The work waiting for the user's answer; a newer request replaces it.
     */
    private Function0<Unit> pendingAction;

    public void attachActivity(ComponentActivity activity) {
        this.activity = activity;
        this.launcher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), this::onPermissionResult);
    }

    public void attachFragment(Fragment fragment) {
        this.fragment = fragment;
        this.launcher = fragment.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), this::onPermissionResult);
    }

    /**
     * Runs action at once when notifications may be posted; otherwise asks for the permission and
     * runs it only if the user grants it.
     */
    public void launchNotifyPermission(Function0<Unit> action) {
        if (action == null) {
            return;
        }
        if (isGranted()) {
            action.invoke();
            return;
        }
        if (launcher == null) {
            LogUtils.warning(TAG, "launchNotifyPermission before attach, request dropped");
            return;
        }
        pendingAction = action;
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    private boolean isGranted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 posting notifications needs no runtime permission, so the action
            // always runs at once.
            return true;
        }
        Context context = getContext();
        // With no context, as with a fragment that is not attached, the permission counts as not
        // granted and a request is launched.
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    private Context getContext() {
        if (activity != null) {
            // The activity is used when both an activity and a fragment were attached.
            return activity;
        }
        return fragment != null ? fragment.getContext() : null;
    }

    private void onPermissionResult(Boolean granted) {
        Function0<Unit> action = pendingAction;
        // Cleared before invoking, so a denied or repeated result cannot run the same action
        // twice.
        pendingAction = null;
        LogUtils.debug(TAG, "POST_NOTIFICATIONS granted = " + granted);
        // granted may be null; Boolean.TRUE.equals treats null as denied.
        if (action != null && Boolean.TRUE.equals(granted)) {
            action.invoke();
        }
    }
}
