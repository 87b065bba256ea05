/*
 * Wraps android.util.Log behind integer levels and two entry points. releaseLog always writes,
 * while qaLog writes only when the debug system property, read through SystemPropertiesProxy, is
 * true. Both go through log, which uses the level only to choose Log.d, v, w, i or e, never to
 * filter messages. When throwables are passed, only the first one is attached. The property is
 * read on the first qaLog call and cached for the rest of the process.
 */
package com.brivono.provider;

import android.util.Log;

/* Convenience class for controlling logging based on debug properties and
 log level */

public class Logger {

    // Level
    public static final int DEBUG = 0;
    public static final int VERBOSE = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int ERROR = 4;

    /* cached value of the debug property, read once */
    private static Boolean debugProp = null;

    /**
     * logs only when the property "bst.debug.bstfakegps" is set to true
     */
    public static void qaLog(int level, String tag, String msg, Throwable... throwables) {
        // The property check comes first, so qaLog with an unsupported level throws only when
        // debug logging is on.
        if (!isDebugPropSet())
            return;
        log(level, tag, msg, throwables);
    }


    /**
     * logs always
     */
    public static void releaseLog(int level, String tag, String msg, Throwable... throwables) {
        log(level, tag, msg, throwables);
    }


    /**
     * Any level other than the five constants throws IllegalArgumentException instead of being
     * dropped, so callers must pass one of them.
     */
    private static void log(int level, String tag, String msg, Throwable... throwables) {
        // Calling without throwables yields an empty varargs array, and an explicit null array is
        // handled the same way; both take the two-argument Log calls.
        if (throwables != null && throwables.length > 0) {
            switch (level) {
                case DEBUG:
                    Log.d(tag, msg, throwables[0]);
                    break;
                case VERBOSE:
                    Log.v(tag, msg, throwables[0]);
                    break;
                case WARNING:
                    Log.w(tag, msg, throwables[0]);
                    break;
                case INFO:
                    Log.i(tag, msg, throwables[0]);
                    break;
                case ERROR:
                    Log.e(tag, msg, throwables[0]);
                    break;
                default:
                    throw new IllegalArgumentException("Logger.Level =" + level + " not supported");
            }
        } else {
            switch (level) {
                case DEBUG:
                    Log.d(tag, msg);
                    break;
                case VERBOSE:
                    Log.v(tag, msg);
                    break;
                case WARNING:
                    Log.w(tag, msg);
                    break;
                case INFO:
                    Log.i(tag, msg);
                    break;
                case ERROR:
                    Log.e(tag, msg);
                    break;
                default:
                    throw new IllegalArgumentException("Logger.Level =" + level + " not supported");
            }
        }
    }


    /**
     * Not synchronized, so concurrent first calls may each read the property; later calls return
     * the cached Boolean without reading it again.
     */
    private static boolean isDebugPropSet() {
        if (debugProp == null) {
            debugProp = SystemPropertiesProxy.getBoolean(MainApplication.getContext(), "bst.debug.bstfakegps", false);
        }
        return debugProp;
    }
}
