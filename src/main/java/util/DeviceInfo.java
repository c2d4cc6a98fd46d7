/*
 * Static answers about the device for the plugin update check: the brand comes from Build, the
 * language tag from the default Locale and the region from FeatureFlags, while getUrl logs a
 * warning and returns null for every type.
 */
package util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import app.calculator.util.FeatureFlags;

/**
 * Device facts posted to the split download service with a plugin update check.
 */
public class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * The context is not read; the value comes from Build.BRAND alone.
     */
    public static String getBrand(Context context) {
        return Build.BRAND;
    }

    /**
     * The default locale as a language tag, for example "en-US".
     */
    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * The region code from the system properties FeatureFlags reads; empty when none is set.
     */
    public static String getRegion() {
        return FeatureFlags.getRegionCodeState();
    }

    /**
     * The combined download URL for the given service type. No split download service address
     * exists in this build for any type, so the answer is null, which makes CombineDownloader skip
     * the request.
     */
    public static String getUrl(int type) {
        // Runs on every call, so each skipped request leaves one log line with its type.
        Logger2.warn("DeviceInfo", "no split download service address for type " + type);
        return null;
    }
}
