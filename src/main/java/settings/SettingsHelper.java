/*
 * getBooleanForUser reads through getStringForUser with a null default, so a missing, empty or
 * unreadable setting is false. Values are trimmed before comparison: " TRUE " is on, while "2" or
 * "yes" is off.
 */
package settings;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Reads the app's switches from the system settings table of the current user.
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    /**
     * A setting counts as on only when it holds 1 or "true"; a missing setting is off.
     */
    public static boolean getBooleanForUser(ContentResolver resolver, String name) {
        String value = getStringForUser(resolver, name, null);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim());
    }

    /**
     * Returns defaultValue when the setting is missing or the table cannot be read.
     */
    public static String getStringForUser(ContentResolver resolver, String name, String defaultValue) {
        // With no resolver or an empty name, the lookup is skipped.
        if (resolver == null || TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        try {
            String value = Settings.System.getString(resolver, name);
            return value != null ? value : defaultValue;
        } catch (SecurityException e) {
            return defaultValue;
        }
    }
}
