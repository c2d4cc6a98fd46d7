// Stand-in for the vendor OS framework's build information. A phone without the vendor OS has no
// vendor OS version or vendor SDK level, so every version reads 0.
package com.oplus.os;

public class OplusBuild {

    public static int getOplusOSVERSION() {
        return 0;
    }

    public static class VERSION {
        public static final int SDK_VERSION = 0;
        public static final int SDK_SUB_VERSION = 0;
    }
}
