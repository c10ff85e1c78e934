/*
 * Thin wrappers over the default SharedPreferences that read and write single values by key. Each
 * method catches every exception, prints it and returns a fallback: 0 for numeric reads, defValue
 * for strings and false for writes. Writes use commit, so they finish synchronously and report
 * success. Doubles have no native preference type and are stored as their raw long bits, so a key
 * written by putDouble must be read back with getDouble.
 */
package com.cyratro.sdk.util;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferenceStore {

    /**
     * Shared key names for location values saved through these methods; the type each key holds is
     * decided by its callers.
     */
    public static final String LOCATION_CHANGE_KEY = "location_change";
    public static final String LOCATION_LATITUDE_KEY = "location_latitude";
    public static final String LOCATION_LONGITUDE_KEY = "location_longitude";
    public static final String LOCATION_ACCURACY_KEY = "location_accuracy";

    public static long getLong(Context context, String key) {

        long value = 0;
        try {
            // A key holding a value that is not a long makes getLong throw ClassCastException,
            // which is caught and yields 0.
            value = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    public static String getString(Context context, String key, String defValue) {

        String result = defValue;

        try {
            result = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static boolean putDouble(Context context, String key, double value) {

        boolean result = false;

        try {
            // doubleToRawLongBits keeps the exact bit pattern, so getDouble restores the same
            // value. For example, 1.5 reads back as 1.5 through getDouble, while getLong on that
            // key returns the bits rather than the number.
            result = PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static boolean putFloat(Context context, String key, float value) {

        boolean result = false;

        try {
            result = PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static boolean putLong(Context context, String key, long value) {

        boolean result = false;

        try {
            result = PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static double getDouble(Context context, String key) {

        double value = 0;

        try {
            // A missing key yields the bits of 0.0, which convert back to 0.0. A key written by
            // putFloat throws here and is caught, which also gives 0.
            long l = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, Double.doubleToLongBits(0));
            value = Double.longBitsToDouble(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    public static boolean putString(Context context, String key, String value) {

        boolean result = false;

        try {
            result = PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static float getFloat(Context context, String key) {

        float value = 0;

        try {
            value = PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, 0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;

    }
}
