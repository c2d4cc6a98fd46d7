// Stand-in for the vendor framework's resource table as seen by the app: its app name string is
// the app's own.
package com.heytap.reflect;

public final class R {

    public static final class string {
        public static final int app_name = com.coloros.calculator.R.string.app_name;
    }
}
