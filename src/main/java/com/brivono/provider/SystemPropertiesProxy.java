/*
 * All three public getters route through call(), which loads the class, looks up the named static
 * method with a (String, type) signature and invokes it with the key and default. The one-argument
 * get passes an empty default.
 */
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
        return (String) call(context, "get", String.class, key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        // The reflected getBoolean returns a boxed Boolean, and the failure path returns the boxed
        // def, so the unboxing cast always receives a Boolean.
        return (Boolean) call(context, "getBoolean", boolean.class, key, def);
    }

    private static Object call(Context context, String method, Class<?> type, String key, Object def) {
        try {
            return context.getClassLoader().loadClass("android.os.SystemProperties")
                    .getMethod(method, String.class, type).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
