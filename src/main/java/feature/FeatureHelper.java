/*
 * A single process-wide instance keeps the package manager taken at first use. hasFeature asks the
 * package manager first and falls back to a reflective call only when the system does not list the
 * name. Empty or null names are always absent. Nothing is cached, so the reflective lookup runs
 * again on every miss.
 */
package feature;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Device feature lookup by name. A name is present when the package manager lists it as a system
 * feature or, on builds that have one, the vendor feature configuration reports it.
 */
public final class FeatureHelper {
    private static volatile FeatureHelper sInstance;
    private final PackageManager packageManager;

    private FeatureHelper(Context context) {
        // The application context's package manager is kept, so the singleton holds no reference
        // to the activity or service passed in first.
        packageManager = context.getApplicationContext() != null
                ? context.getApplicationContext().getPackageManager() : context.getPackageManager();
    }

    public static FeatureHelper getInstance(Context context) {
        // Double-checked locking on a volatile field: only the first caller's context is used, and
        // later contexts are ignored.
        if (sInstance == null) {
            synchronized (FeatureHelper.class) {
                if (sInstance == null) {
                    sInstance = new FeatureHelper(context);
                }
            }
        }
        return sInstance;
    }

    public boolean hasFeature(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (packageManager != null && packageManager.hasSystemFeature(name)) {
            return true;
        }
        return hasVendorFeature(name);
    }

    /**
     * The vendor configuration is looked up by reflection, so builds without it simply report
     * false.
     */
    private static boolean hasVendorFeature(String name) {
        try {
            Class<?> clazz = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            // getInstance is invoked as a static method with a null receiver. A missing class or
            // method, or any exception it throws, lands in the catch and reads as false.
            Object manager = clazz.getMethod("getInstance").invoke(null);
            Method hasFeature = clazz.getDeclaredMethod("hasFeature", String.class);
            Object result = hasFeature.invoke(manager, name);
            // Only a Boolean true counts; null or any other return type is false.
            return result instanceof Boolean && (Boolean) result;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }
}
