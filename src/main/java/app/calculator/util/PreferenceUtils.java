/*
 * Typed wrappers over SharedPreferences files, opened from the application context with mode 0.
 * savePreference builds an editor holding one typed put, chosen by the value's runtime class, and
 * then applies it. The getters choose the matching typed get from the class of the default value,
 * and fall back to that default when the file cannot be obtained. Integer, String, Long, Float and
 * Boolean are handled.
 */
package app.calculator.util;

import android.content.SharedPreferences;

import com.android.calculator2.CalculatorApplication;

public abstract class PreferenceUtils {
    public static void savePreference(String fileName, String key, Object value) {
        SharedPreferences.Editor editor = createPreferenceEditor(fileName, key, value);
        if (editor == null) {
            return;
        }
        editor.apply();
    }

    public static boolean getBooleanPreference(String fileName, String key, boolean defaultValue) {
        // The cast holds because a Boolean default makes getPreferenceValue return a Boolean. If
        // the key stores a different type, SharedPreferences.getBoolean throws ClassCastException.
        return ((Boolean) getPreferenceValue(fileName, key, Boolean.valueOf(defaultValue))).booleanValue();
    }

    public static int getIntPreference(String fileName, String key, int defaultValue) {
        return ((Integer) getPreferenceValue(fileName, key, Integer.valueOf(defaultValue))).intValue();
    }

    public static SharedPreferences getPreferences(String fileName, int mode) {
        return CalculatorApplication.getContext().getSharedPreferences(fileName, mode);
    }

    /**
     * A value of any other type, such as a Double or null, puts nothing, yet the editor is still
     * returned and savePreference applies an empty edit.
     */
    public static SharedPreferences.Editor createPreferenceEditor(String fileName, String key, Object value) {
        SharedPreferences preferences = getPreferences(fileName, 0);
        if (preferences == null) {
            return null;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return null;
        }
        if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        }
        return editor;
    }

    /**
     * A default of any other type is returned unchanged without reading the file.
     */
    public static Object getPreferenceValue(String fileName, String key, Object defaultValue) {
        SharedPreferences preferences = getPreferences(fileName, 0);
        if (preferences == null) {
            return defaultValue;
        }
        if (defaultValue instanceof Integer) {
            return Integer.valueOf(preferences.getInt(key, ((Integer) defaultValue).intValue()));
        }
        if (defaultValue instanceof String) {
            return preferences.getString(key, (String) defaultValue);
        }
        if (defaultValue instanceof Long) {
            return Long.valueOf(preferences.getLong(key, ((Long) defaultValue).longValue()));
        }
        if (defaultValue instanceof Float) {
            return Float.valueOf(preferences.getFloat(key, ((Float) defaultValue).floatValue()));
        }
        return defaultValue instanceof Boolean ? Boolean.valueOf(preferences.getBoolean(key, ((Boolean) defaultValue).booleanValue())) : defaultValue;
    }
}
