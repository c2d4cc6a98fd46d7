/*
 * Static wrappers around hidden or permission-bound platform calls that log failures and return
 * fallback values instead of throwing. The property getters catch Throwable, so a missing hidden
 * class or method, which raises an Error rather than an Exception, also ends in the default.
 * getSimMcc first asks SubscriptionManager for the slot's active subscription; for slot 0 only, it
 * then falls back to the SIM operator string.
 */
package app.calculator.util;

import android.content.Context;
import android.os.Process;
import android.os.SystemProperties;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.calculator2.CalculatorApplication;

/**
 * Access to platform values that have no public SDK call: system properties, the current user
 * id, the display's initial density and the MCC of a SIM slot.
 */
public final class CompatUtils {
    private static final String TAG = "CompatUtils";
    /**
     * Uids of one user span this range, so uid / range is the user id.
     */
    private static final int PER_USER_RANGE = 100000;

    private CompatUtils() {
    }

    /**
     * Returns "" for a missing property or when properties cannot be read.
     */
    public static String getSystemProperty(String key) {
        try {
            String value = SystemProperties.get(key);
            return value != null ? value : "";
        } catch (Throwable e) {
            LogUtils.error(TAG, "getSystemProperty " + key + " failed: " + e);
            return "";
        }
    }

    public static int getIntSystemProperty(String key, int defaultValue) {
        try {
            return SystemProperties.getInt(key, defaultValue);
        } catch (Throwable e) {
            LogUtils.error(TAG, "getIntSystemProperty " + key + " failed: " + e);
            return defaultValue;
        }
    }

    public static int getUserId() {
        // Integer division drops the app part of the uid. Example: uid 1010123 / 100000 gives user
        // 10.
        return Process.myUid() / PER_USER_RANGE;
    }

    /**
     * The density the display had before any user override, in dpi.
     */
    public static int getInitialDisplayDensity() {
        return DisplayMetrics.DENSITY_DEVICE_STABLE;
    }

    /**
     * MCC of the SIM in the given slot (0 or 1), or null when the slot is empty or cannot be read.
     */
    public static String getSimMcc(int simId) {
        Context context = CalculatorApplication.getContext();
        if (context == null) {
            return null;
        }
        try {
            SubscriptionManager subscriptionManager = context.getSystemService(SubscriptionManager.class);
            if (subscriptionManager != null) {
                // This needs the phone-state permission. Without it a SecurityException is caught
                // below, and slot 0 can still try the operator fallback.
                SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(simId);
                if (info != null && !TextUtils.isEmpty(info.getMccString())) {
                    return info.getMccString();
                }
            }
        } catch (SecurityException e) {
            LogUtils.warning(TAG, "getSimMcc no phone state permission");
        }
        // The fallback applies to slot 0 only and takes the first three characters of the operator
        // code as the MCC, so "12345" yields "123". Anything shorter than three characters gives
        // null.
        if (simId == 0) {
            TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
            String operator = telephonyManager != null ? telephonyManager.getSimOperator() : null;
            if (operator != null && operator.length() >= 3) {
                return operator.substring(0, 3);
            }
        }
        return null;
    }
}
