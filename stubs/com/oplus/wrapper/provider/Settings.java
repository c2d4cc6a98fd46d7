// Stand-in for the vendor OS framework's wrapper of settings: writes Android's own
// android.provider.Settings tables. The per-user call is hidden in Android, so it is reached
// through reflection; where it is missing, the caller's user is written with the public call.
package com.oplus.wrapper.provider;

import android.content.ContentResolver;
import android.os.Process;

import java.lang.reflect.Method;

public class Settings {

    public static class System {

        public static boolean putIntForUser(ContentResolver resolver, String name, int value, int userId) {
            try {
                Method method = android.provider.Settings.System.class.getMethod("putIntForUser",
                        ContentResolver.class, String.class, int.class, int.class);
                return (Boolean) method.invoke(null, resolver, name, value, userId);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                // Android gives each user a block of 100000 uids.
                if (userId != Process.myUid() / 100000) {
                    return false;
                }
                return android.provider.Settings.System.putInt(resolver, name, value);
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                return false;
            }
        }
    }
}
