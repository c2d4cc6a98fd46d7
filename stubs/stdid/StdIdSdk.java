// Stand-in for the vendor's standard-id SDK used by the analytics code. A phone without the
// vendor id service does not support it, and every id is the empty string.
package stdid;

import android.content.Context;

public class StdIdSdk {

    public static void init(Context context) {
    }

    public static boolean isSupported() {
        return false;
    }

    public static String getDuid(Context context) {
        return "";
    }

    public static boolean getOuidStatus(Context context) {
        return false;
    }

    public static String getOuid(Context context) {
        return "";
    }

    public static void release(Context context) {
    }
}
