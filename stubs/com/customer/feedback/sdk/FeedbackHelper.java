// Stand-in for the vendor's help-and-feedback SDK entry point. It keeps the settings the app
// hands it (device id, network consent, data region, theme colour, orientation) and opens the
// feedback screen: the app's own activity that extends FeedbackActivity when the app declares
// one, else FeedbackActivity itself. Nothing is uploaded.
package com.customer.feedback.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.customer.feedback.sdk.activity.FeedbackActivity;

public class FeedbackHelper {

    /** Told whether the user allowed the feedback screen to use the network. */
    public interface NetworkStatusListener {
        void returnNetworkStatus(boolean result);
    }

    private static volatile FeedbackHelper instance;

    private static volatile String id;
    private static volatile boolean networkUserAgree;
    private static volatile int dataSavedCountry;
    private static volatile int themeColor;

    private volatile NetworkStatusListener networkStatusListener;
    private volatile int orientationType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private FeedbackHelper() {
    }

    public static FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedbackHelper.class) {
                if (instance == null) {
                    instance = new FeedbackHelper();
                }
            }
        }
        return instance;
    }

    /** The helper made by getInstance, or null before that. */
    public static FeedbackHelper peekInstance() {
        return instance;
    }

    public static void setId(String deviceId) {
        id = deviceId;
    }

    public static String getId() {
        return id;
    }

    public static void setNetworkUserAgree(boolean agree) {
        networkUserAgree = agree;
    }

    public static boolean isNetworkUserAgree() {
        return networkUserAgree;
    }

    public static void setDataSavedCountry(int country) {
        dataSavedCountry = country;
    }

    public static void setThemeColor(int color) {
        themeColor = color;
    }

    public static int getThemeColor() {
        return themeColor;
    }

    public void setNetworkStatusListener(NetworkStatusListener listener) {
        networkStatusListener = listener;
    }

    public NetworkStatusListener getNetworkStatusListener() {
        return networkStatusListener;
    }

    /** A requested orientation (ActivityInfo.SCREEN_ORIENTATION_*) for the feedback screen. */
    public void setCommonOrientationType(int orientation) {
        orientationType = orientation;
    }

    public int getCommonOrientationType() {
        return orientationType;
    }

    public void openFeedback(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, findFeedbackActivity(activity)));
        activity.startActivity(intent);
    }

    /** The first activity the app declares that extends FeedbackActivity, else FeedbackActivity. */
    private static String findFeedbackActivity(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activityInfo : info.activities) {
                    try {
                        Class<?> clazz = Class.forName(activityInfo.name, false, context.getClassLoader());
                        if (clazz != FeedbackActivity.class && FeedbackActivity.class.isAssignableFrom(clazz)) {
                            return activityInfo.name;
                        }
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // Not one of the app's own classes.
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // Own package; cannot happen.
        }
        return FeedbackActivity.class.getName();
    }
}
