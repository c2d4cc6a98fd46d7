/*
 * Reports a permission outcome through two calls, allowed or denied, each carrying a
 * PermissionResult.
 */
package permissions;

import common.PermissionResult;

public interface PermissionCallback {
    void onAllowed(PermissionResult result);

    void onDenied(PermissionResult result);
}
