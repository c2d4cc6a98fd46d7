// Stand-in for the vendor security service client: the app asks it, by method name, to bring up
// the unlock screen before it opens a page that must not show over the lock screen.
package security;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

public class SecurityServiceClient {
    private static final String TAG = "SecurityServiceClient";
    private static final String METHOD_UNLOCK = "unlockOrShowSecurity";

    /**
     * Runs a service method. The unlock request reports whether the keyguard is up; on this host
     * there is no system UI to raise it, so a locked device stays locked. Unknown methods fail
     * like a missing remote method.
     */
    public void invoke(String method) throws RemoteException {
        if (!METHOD_UNLOCK.equals(method)) {
            throw new RemoteException("unknown security service method: " + method);
        }
        Context context = currentApplication();
        if (context == null) {
            throw new RemoteException("security service not reachable without a context");
        }
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        boolean locked = keyguardManager != null && keyguardManager.isKeyguardLocked();
        Log.d(TAG, "unlockOrShowSecurity, keyguard locked = " + locked);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
