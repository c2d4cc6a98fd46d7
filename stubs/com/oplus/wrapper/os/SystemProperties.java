// Stand-in for the vendor OS framework's wrapper of system properties: reads Android's own
// android.os.SystemProperties (a hidden class, so through reflection). A value set there, for
// example with setprop or a test's shadow, is what this returns; unset keys give "".
package com.oplus.wrapper.os;

import java.lang.reflect.Method;

public class SystemProperties {

    public static String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value != null ? (String) value : "";
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }
}
