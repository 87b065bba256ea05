package com.brivono.provider;

import android.content.Context;

/**
 * Reads android.os.SystemProperties, a hidden class, by reflection through the context's class
 * loader. Any failure gives the default.
 */
public class SystemPropertiesProxy {

    public static String get(Context context, String key) {
        return get(context, key, "");
    }

    public static String get(Context context, String key, String def) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (Boolean) systemProperties.getMethod("getBoolean", String.class, boolean.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
