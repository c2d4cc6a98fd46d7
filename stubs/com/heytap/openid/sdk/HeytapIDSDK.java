// Stand-in for the vendor's open-id SDK. A phone without the vendor id service has no device id
// to hand out: init completes at once and every id is the empty string.
package com.heytap.openid.sdk;

import android.content.Context;

public class HeytapIDSDK {

    /** Set once init has run. */
    public static volatile boolean hasInit = false;

    public static void init(Context context) {
        hasInit = true;
    }

    /** The device id, or "" when none is available. */
    public static String getDUID(Context context) {
        return "";
    }
}
