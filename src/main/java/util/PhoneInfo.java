/*
 * Gives the device model string from Build.MODEL for the update check.
 */
package util;

import android.os.Build;

/**
 * The phone model posted with a plugin update check.
 */
public class PhoneInfo {
    private PhoneInfo() {
    }

    public static String getMobile() {
        return Build.MODEL;
    }
}
