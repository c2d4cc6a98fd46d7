// Stand-in for the vendor compat library's activity manager access: the system-wide
// configuration (the device locale rather than any per-app override).
package com.oplus.compat.app;

import android.content.res.Configuration;
import android.content.res.Resources;

public class ActivityManagerNative {

    public static Configuration getConfiguration() {
        return new Configuration(Resources.getSystem().getConfiguration());
    }
}
