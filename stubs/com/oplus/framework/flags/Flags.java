// Stand-in for the vendor OS framework's feature flags. A phone without the vendor OS has none
// of its features switched on.
package com.oplus.framework.flags;

public class Flags {

    public static boolean coloros1600ConfidentialOdc() {
        return false;
    }
}
