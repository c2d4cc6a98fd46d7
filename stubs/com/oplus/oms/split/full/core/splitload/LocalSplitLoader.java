// Stand-in for the split framework's module loader. The modules the app declares in its
// ComponentInfo (a "<module>_APPLICATION" field naming the module's Application class) are the
// modules that exist; their code ships inside this stand-in, so loading one means making its
// Application once and handing out the app's own class loader. Which modules are installed, and
// at which version, is kept in the app's private preferences, so it survives a restart.
package com.oplus.oms.split.full.core.splitload;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import com.oplus.oms.split.full.core.extension.ComponentInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import split.SplitLoader;

public final class LocalSplitLoader implements SplitLoader {

    private static final String TAG = "LocalSplitLoader";
    private static final String PREFS = "oms_split_modules";

    /**
     * Download size reported for a module. The stand-in modules come with the app, so there is no
     * package whose size could be read; the stand-in reports this size for every module.
     */
    public static final long MODULE_SIZE_BYTES = 12L * 1024 * 1024;

    private static final LocalSplitLoader INSTANCE = new LocalSplitLoader();

    private final Map<String, Application> loaded = new HashMap<>();
    private int logLevel = Log.INFO;

    public static LocalSplitLoader getInstance() {
        return INSTANCE;
    }

    /** Whether the app declares the module. */
    public boolean isAvailable(String moduleName) {
        return applicationClassName(moduleName) != null;
    }

    public long getModuleSize(String moduleName) {
        return MODULE_SIZE_BYTES;
    }

    public boolean isInstalled(Context context, String moduleName) {
        return prefs(context).contains(moduleName);
    }

    public void install(Context context, String moduleName, int versionCode) {
        prefs(context).edit().putInt(moduleName, versionCode).apply();
        log("installed " + moduleName + " " + versionCode);
    }

    public synchronized void uninstall(Context context, String moduleName) {
        prefs(context).edit().remove(moduleName).apply();
        loaded.remove(moduleName);
        log("uninstalled " + moduleName);
    }

    @Override
    public boolean checkInstalled(Context context, List list) {
        for (Object name : list) {
            if (!isInstalled(context, String.valueOf(name))) {
                return false;
            }
        }
        return true;
    }

    /** The installed version of the module, or -1 when it is not installed. */
    @Override
    public int getSplitVersionCode(Context context, String moduleName) {
        return prefs(context).getInt(moduleName, -1);
    }

    /** The module's class loader once it is loaded, else null. */
    @Override
    public synchronized ClassLoader loadClassLoader(String moduleName) {
        return loaded.containsKey(moduleName) ? LocalSplitLoader.class.getClassLoader() : null;
    }

    /** Starts an installed module: makes its Application and runs its onCreate, once. */
    @Override
    public synchronized void loadSplit(Context context, String moduleName) {
        if (loaded.containsKey(moduleName) || !isInstalled(context, moduleName)) {
            return;
        }
        String className = applicationClassName(moduleName);
        if (className == null) {
            return;
        }
        try {
            Application application = (Application) Class.forName(className).getDeclaredConstructor().newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(application, context.getApplicationContext() != null ? context.getApplicationContext() : context);
            application.onCreate();
            loaded.put(moduleName, application);
            log("loaded " + moduleName);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "cannot load " + moduleName + ": " + e);
        }
    }

    @Override
    public void setLogLevel(int level) {
        logLevel = level;
    }

    private void log(String message) {
        if (logLevel <= Log.INFO) {
            Log.i(TAG, message);
        }
    }

    private static String applicationClassName(String moduleName) {
        try {
            Object value = ComponentInfo.class.getField(moduleName + "_APPLICATION").get(null);
            return value instanceof String ? (String) value : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
