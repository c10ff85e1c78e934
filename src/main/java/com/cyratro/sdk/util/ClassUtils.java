/*
 * Static helpers for a permission check against the calling process or the app itself, a test of
 * whether a class loads by name, and the integer codes for connection kinds.
 */
package com.cyratro.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ClassUtils {

    /**
     * Kinds of connection. Each value less one indexes {@linkplain ConnectionTypeSwitchMap#connectionTypeSwitchMap}.
     */
    public static final class ConnectionType {
        /**
         * UNKNOWN (1) and NO_CONNECTION (2) land on slots 0 and 1, which ConnectionTypeSwitchMap
         * leaves at 0. CELLULAR_4G (6) is also that array's length, so a code above 6 would need a
         * longer array.
         */
        public static final int UNKNOWN = 1;
        public static final int NO_CONNECTION = 2;
        public static final int WIFI = 3;
        public static final int CELLULAR_2G = 4;
        public static final int CELLULAR_3G = 5;
        public static final int CELLULAR_4G = 6;
    }

    private ClassUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
