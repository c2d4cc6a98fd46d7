package permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.util.ObjectsCompat;

public abstract class PermissionChecker {

    /**
     * Checks whether a given package in a UID and PID has a given permission
     * and whether the app op that corresponds to this permission is allowed.
     *
     * @param context this context
     * @param permission The permission name to check.
     * @param pid process id
     * @param uid uid
     * @param packageName If null, the first package of the uid is used.
     * @return 0 if granted, -1 if the permission is denied,
     *         or -2 if the app op is not allowed.
     */
    public static int checkPermissionAndOp(Context context, String permission, int pid,
                                           int uid, String packageName) {
        // A runtime denial wins outright; the app op is not consulted.
        if (context.checkPermission(permission, pid, uid)
                == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no matching app op is granted on the runtime check alone.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            // With no package for the uid there is nothing to check the op against, so it counts
            // as denied.
            if (packageNames == null || packageNames.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }
        int resolvedUid = android.os.Process.myUid();
        String thisPackage = context.getPackageName();
        // Only this process's own uid with its own package name uses checkOrNoteProxyOp; every
        // other caller goes through noteProxyOpNoThrow.
        int resolvedMode = resolvedUid == uid && ObjectsCompat.equals(thisPackage, packageName) ?
                AppOpsManagerCompat.checkOrNoteProxyOp(context, uid, op , packageName):
        AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
        // Any mode other than MODE_ALLOWED yields -2, not -1.
        return resolvedMode != AppOpsManager.MODE_ALLOWED ?
                -2 : PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks whether the calling process has a given permission and whether the
     * app op that corresponds to this permission is allowed.
     *
     * @param context this context
     * @param permission The permission name to check.
     */
    public static int checkSelfPermission(Context context, String permission) {
        // The package is passed in, so the first-package-of-uid lookup is skipped.
        return checkPermissionAndOp(context, permission, Process.myPid(),
                Process.myUid(), context.getPackageName());
    }

}
