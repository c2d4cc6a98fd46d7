/*
 * Application subclass that keeps its base context in a static field so other code can reach it.
 * On creation it posts startup work to the shared handler thread. On fold-feature devices with a
 * companion package installed, that work reports a launch time to an external content provider. In
 * the main process it refreshes unit and exchange-rate data when allowed, starts a background
 * thread for language and page-tracking setup, and loads the saved launch state. It also pushes
 * and removes every activity on ActivityStack through lifecycle callbacks. When the memory trim
 * level reaches complete, it releases SQLite memory.
 */
package com.android.calculator2;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.dataload.DataLoadEngine;

import app.feature.PluginHelpManager;

import app.calculator.util.ActivityStack;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.FeatureFlags;
import app.calculator.util.HandlerThreadManager;
import app.calculator.util.LogUtils;
import app.calculator.util.NetworkUtils;

import com.oplus.oms.split.full.core.Oms;

import app.tracker.PageTracker;

public class CalculatorApplication extends Application {
    private static final String TAG = "CalculatorApplication";
    /**
     * Stays 0 until the task posted from onCreate runs loadLaunchStateFromPrefs on the handler
     * thread. The field is a plain static, so that write is not synchronized with readers on other
     * threads.
     */
    public static int launchState;
    /**
     * Set in attachBaseContext to the base context, not to the Application object. It is null
     * before that call. getAppContext and getContext both return it.
     */
    public static Context appContext;
    /**
     * Only changed through setInitialized; nothing in this class sets it.
     */
    public static boolean initialized = false;
    /**
     * Provider authority called by recordLaunchTime.
     */
    public static final Uri outwardUri = Uri.parse("content://com.oplus.bracketspace.outward.provider/");

    public static Context getAppContext() {
        return appContext;
    }


    public static Context getContext() {
        return appContext;
    }

    public static int getLaunchState() {
        return launchState;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setLaunchState(int state) {
        launchState = state;
    }

    public static void setInitialized(boolean init) {
        initialized = init;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        setAppContext(base);
        if (FeatureFlags.getDomesticState()) {
            PluginHelpManager.INSTANCE.attachBaseContext(base, "breeno");
        }
        LogUtils.debug("CalculatorApplication", "attachBaseContext end");
    }

    @Override
    public Resources getResources() {
        Oms.onApplicationGetResources(super.getResources());
        return super.getResources();
    }

    public final String currentProcessName() {
        return Application.getProcessName();
    }

    /**
     * True only when getPackageInfo returns without NameNotFoundException. Flags 0 request no
     * extra package details.
     */
    public final boolean hasPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(packageName, 0);
            LogUtils.debug(TAG, "hasPackage: " + packageInfo.toString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.debug(TAG, "hasPackage: error exception ");
        }
        if (packageInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts a new unnamed thread on every call. The language code it fetches is not used here.
     */
    public final void startBackgroundInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CalculatorUtils.getLanguageCode(CalculatorApplication.getAppContext());
                PageTracker.init(getAppContext());
            }
        }).start();
    }

    /**
     * Reads a private preferences file. A missing key yields 2.
     */
    public final void loadLaunchStateFromPrefs() {
        SharedPreferences preferences = getSharedPreferences(
                "SP_NAME_EXPR", Context.MODE_PRIVATE);
        setLaunchState(preferences.getInt("SP_KEY_STATE", 2));
    }

    /**
     * Matches either the configured app package or the literal calculator package.
     * TextUtils.equals also counts two nulls as equal.
     */
    public final boolean isMainProcess() {
        String processName = currentProcessName();
        LogUtils.debug(TAG, "processName " + processName);
        return TextUtils.equals(FeatureFlags.getAppPackage(), processName)
                ||
                TextUtils.equals("com.android.calculator2", processName);
    }

    /**
     * The message id is the package name plus "_01", e.g. "com.android.calculator2_01".
     */
    public void recordLaunchTime() {
        ContentResolver resolver = getContentResolver();
        Bundle extra = new Bundle();
        String messageId = getPackageName() + "_" + "01";
        extra.putString("message_id", messageId);
        extra.putString("package_name", getPackageName());
        try {
            Bundle callResult = resolver.call(outwardUri, "METHOD_UPDATE_LAUNCH_TIME", null, extra);
            // A null Bundle makes this throw. Like any failure of the provider call, it is caught
            // and only logged, and the returned int is not used.
            callResult.getInt("call_result");
        } catch (Exception e) {
            LogUtils.debug(TAG, "recordLaunchTime IllegalArgumentException");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (CalculatorUtils.isScreenFoldFeature()
                        && hasPackageInstalled("com.oplus.bracketspace")) {
                    recordLaunchTime();
                }
                // True only when a privacy dialog is still pending and the domestic flag is set.
                // Network data loads are skipped in that case, in the empty region, or when
                // offline.
                boolean needShowPrivacyDialog = CalculatorUtils.shouldShowPrivacyDialog
                        (CalculatorApplication.this.getApplicationContext()) && FeatureFlags.getDomesticState();
                if (isMainProcess()) {
                    if (!needShowPrivacyDialog
                            && !FeatureFlags.getEmptyRegionState()
                            && NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        DataLoadEngine.checkUnitConvert(getApplicationContext());
                        DataLoadEngine.checkExchangeRate(getApplicationContext());
                    }
                    // These two calls run in the main process whatever the privacy, region and
                    // network checks decided.
                    CalculatorApplication.this.startBackgroundInit();
                    CalculatorApplication.this.loadLaunchStateFromPrefs();
                }
            }
        });
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // 在Activity创建时加入Activity堆栈
                ActivityStack.getInstance().push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // do nothing
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // do nothing
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // do nothing
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // do nothing
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // do nothing
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // 在Activity销毁时从堆栈中移除Activity
                ActivityStack.getInstance().remove(activity);
            }
        });
        if (FeatureFlags.getDomesticState()) {
            PluginHelpManager.INSTANCE.onCreate(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtils.debug("CalculatorApplication", "onTrimMemory level:" + level);
        super.onTrimMemory(level);
        if (level >= TRIM_MEMORY_COMPLETE) {
            // 释放SQLite占用的非必需内存
            SQLiteDatabase.releaseMemory();
        }

    }
}
