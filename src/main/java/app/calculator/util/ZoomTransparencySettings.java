/*
 * Static accessors for zoom-transparency and other settings, stored in two private
 * SharedPreferences files, "open_zoom_transparency" and "setting_preference". Every method accepts
 * a null context and then returns a fixed value or skips the write. Setters use apply, so the
 * in-memory value changes at once and the disk write happens later.
 */
package app.calculator.util;

import android.app.Activity;
import android.content.Context;

public abstract class ZoomTransparencySettings {
    /**
     * Linear mapping: size 0 gives 0.6 and size 100 gives 1.0; there is no clamping, so sizes
     * above 100 give more than 1.0.
     */
    public static float sizeToAlpha(int i) {
        return (i / 250.0f) + 0.6f;
    }

    /**
     * Reads the same key as isZoomTransparencyOpen; both default to false.
     */
    public static boolean isZoomTransparencyEnabled(Context context) {
        return context != null && context.getSharedPreferences("open_zoom_transparency", 0).getBoolean("open_zoom_transparency_key", false);
    }

    public static int getZoomTransparencySize(Context context) {
        // A null context yields 1, whereas a missing stored value yields 100.
        if (context == null) {
            return 1;
        }
        return context.getSharedPreferences("open_zoom_transparency", 0).getInt("zoom_transparency_size", 100);
    }

    public static boolean hasPluginDownload(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("setting_preference", 0).getBoolean("has_Plugin_Download", false);
    }

    public static boolean isFirstUpgradeZoom(Context context) {
        // Stays true until clearFirstUpgradeZoom stores false.
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("setting_preference", 0).getBoolean("first_int_upgrade_zoom", true);
    }

    public static boolean isLoadingNetworkWifi(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("setting_preference", 0).getBoolean("loading_network_wifi", false);
    }

    public static boolean needZoomTransparencyIcon(Context context) {
        // True only for an Activity with the feature on, outside multi-window mode, and in the
        // folded state CalculatorUtils reports for its orientation.
        if ((context instanceof Activity) && isZoomTransparencyOpen((Activity) context) && !((Activity) context).isInMultiWindowMode()) {
            if (CalculatorUtils.isFoldedWithOrientation(context, CalculatorUtils.isFoldedLandscape(context))) {
                LogUtils.debug("SettingUtils", "isNeedZoomTransparencyIcon");
                return true;
            }
        }
        return false;
    }

    public static boolean isVoicePreferenceOn(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("setting_preference", 0).getBoolean("open_voice_preference", false);
    }

    public static boolean isZoomTransparencyOpen(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("open_zoom_transparency", 0).getBoolean("open_zoom_transparency_key", false);
    }

    public static void setZoomTransparencySize(Context context, int i) {
        // The size is stored as given, with no range check.
        if (context == null) {
            return;
        }
        context.getSharedPreferences("open_zoom_transparency", 0).edit().putInt("zoom_transparency_size", i).apply();
    }

    public static void clearFirstUpgradeZoom(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("setting_preference", 0).edit().putBoolean("first_int_upgrade_zoom", false).apply();
    }

    public static void setLoadingNetworkWifi(Context context, boolean z) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("setting_preference", 0).edit().putBoolean("loading_network_wifi", z).apply();
    }

    public static void setVoicePreference(Context context, boolean z) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("setting_preference", 0).edit().putBoolean("open_voice_preference", z).apply();
    }

    public static void setZoomTransparencyEnabled(Context context, boolean z) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("open_zoom_transparency", 0).edit().putBoolean("open_zoom_transparency_key", z).apply();
    }

    public static void setPluginDownload(Context context, boolean z) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("setting_preference", 0).edit().putBoolean("has_Plugin_Download", z).apply();
    }
}
